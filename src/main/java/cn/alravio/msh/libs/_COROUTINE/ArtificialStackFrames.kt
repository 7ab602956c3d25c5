/*
 * Builds synthetic stack-trace elements for coroutine creation and boundary points by passing a
 * fresh Exception and the simple name of the _CREATION or _BOUNDARY marker class to
 * artificialFrame.
 */
package cn.alravio.msh.libs._COROUTINE

internal class ArtificialStackFrames {
    fun coroutineCreation(): StackTraceElement =
        artificialFrame(
            Exception(),
            _CREATION::class.java.simpleName
        )

    fun coroutineBoundary(): StackTraceElement =
        artificialFrame(
            Exception(),
            _BOUNDARY::class.java.simpleName
        )
}
