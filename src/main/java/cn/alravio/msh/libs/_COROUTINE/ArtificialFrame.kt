package cn.alravio.msh.libs._COROUTINE

/**
 * A frame that stands for no real method: it keeps the file and line of the exception's top frame
 * and takes the label as its class name.
 */
internal fun artificialFrame(exception: Throwable, label: String): StackTraceElement =
    exception.stackTrace[0].let { StackTraceElement("_COROUTINE.$label", "_", it.fileName, it.lineNumber) }
