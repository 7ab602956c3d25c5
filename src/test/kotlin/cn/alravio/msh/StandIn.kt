/*
 * Starts the jar named by the server.jar property as a java process in the folder, with stderr
 * merged into stdout. A thread copies each line into a buffer that await polls and stop returns;
 * closing stdin ends the server, so every send comes before stop.
 */
package cn.alravio.msh

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.bukkit.plugin.java.JavaPlugin

/**
 * The built plugin in the stand-in server, started from a working folder: console lines go to its
 * standard input, and what it prints is kept.
 */
class StandIn(dir: Path, vararg jvmArgs: String) {
    /**
     * StringBuffer, because the reader thread appends while the test thread reads.
     */
    private val output = StringBuffer()
    private val process = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        *jvmArgs, "-jar", System.getProperty("server.jar"))
        .directory(dir.toFile()).redirectErrorStream(true).start()
    private val reader = thread { process.inputStream.bufferedReader().forEachLine { output.append(it).append('\n') } }

    fun send(vararg lines: String) = process.outputStream.run {
        write(lines.joinToString("\n", postfix = "\n").toByteArray())
        flush()
    }

    /** Waits until the output holds the text that many times. */
    fun await(text: String, times: Int = 1) {
        val end = System.currentTimeMillis() + 60_000
        // split yields one piece more than there are matches, so the loop waits for at least times
        // matches, polling every 50 ms for up to 60 seconds.
        while (output.split(text).size <= times) {
            check(System.currentTimeMillis() < end) { "No \"$text\" in:\n$output" }
            Thread.sleep(50)
        }
    }

    /** Ends the input, which stops the server, and gives all it printed. */
    fun stop(): String {
        process.outputStream.close()
        process.waitFor(2, TimeUnit.MINUTES)
        // Joining the reader puts the last lines in the buffer before it is read.
        reader.join()
        return output.toString()
    }

    companion object {
        /** Makes a working folder with the plugin in plugins/. */
        fun folder(dir: Path): Path = dir.also {
            Files.createDirectories(it.resolve("plugins"))
            // Files.copy throws if msh.jar already exists, so a folder is prepared only once.
            Files.copy(Path.of(System.getProperty("plugin.jar")), it.resolve("plugins/msh.jar"))
        }

        fun run(dir: Path, vararg lines: String): String = StandIn(folder(dir)).apply { send(*lines) }.stop()

        /** The lines printed while the plugin was enabled. */
        fun body(output: String): List<String> =
            output.substringAfter("Enabled Msh v1.0\n").substringBefore("Disabled Msh v1.0").lines().dropLast(1)
    }
}

/** A plugin that the stand-in server can load, for the packages of the pkg tests. */
class DemoPlugin : JavaPlugin()
