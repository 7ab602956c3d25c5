/*
 * Builds a plugin from a Git repository and copies the resulting jar into the server's plugins
 * folder. install clones the URL into a fresh timestamped cache directory and picks Gradle when a
 * gradlew script is present. installGradle then reads Gradle's task list to choose between
 * shadowJar and build, and scans build/libs for a jar. Every step writes into one shared
 * PrintWriter, whose text is saved under logDir and returned. Every external command goes through
 * execute, which streams the merged process output into that writer.
 */
package cn.alravio.msh.pkg

import cn.alravio.msh.Msh
import org.bukkit.Bukkit
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension
import kotlin.io.path.notExists
import kotlin.io.path.writeText

/**
 * Install package by compiling from source.
 * > Note: currently supports only for Gradle
 */
class CompilePackageManager {
    /**
     * Resolved on first use only, which happens inside install's guarded log-saving step, so a
     * failure to create the folder is reported there as an unsaved log.
     */
    val logDir: Path by lazy {
        Msh.plugin.dataFolder.toPath().resolve("BuildInstallLogs")
            .also {
                if (it.notExists()) {
                    it.createDirectories()
                }
            }
    }

    /**
     * Runs a command in dir, creating dir first, copies every non-empty output line into io, and
     * returns the process exit code; the call blocks until the process ends.
     */
    private fun execute(dir: File, command: Array<String>, io: PrintWriter, env: Map<String, String> = mapOf()): Int {
        if (!dir.exists())
            dir.mkdirs()

        val realCommand = mutableListOf<String>()
        when {
            // On Windows every command goes through cmd /c, whether or not its first word names a
            // file in dir.
            System.getProperty("os.name").lowercase().contains("windows") -> {
                realCommand.add("cmd")
                realCommand.add("/c")
            }
            // A script in the folder, such as gradlew, runs through sh; a program such as git runs as it is.
            File(dir, command[0]).exists() -> {
                realCommand.add("sh")
            }
        }
        realCommand.addAll(command)

        val pb = ProcessBuilder()
        pb.directory(dir)
        pb.command(realCommand)
        pb.environment().putAll(env)
        // Standard error joins standard output, so both are read to their end.
        pb.redirectErrorStream(true)
        val proc = pb.start()

        val stdout = BufferedReader(InputStreamReader(proc.inputStream))
        // Reading the stream to its end before waitFor keeps the child from stalling on a full
        // output pipe.
        stdout.forEachLine { outLine ->
            if (outLine.isNotEmpty())
                io.println(outLine)
        }
        return proc.waitFor()
    }

    /**
     * The path is relative to the process working directory, and git clone into "." needs that
     * directory to be empty, which the caller's timestamped name provides; a non-zero exit becomes
     * an IOException.
     */
    fun cloneRepo(url: String, name: String, io: PrintWriter): Path {
        val dir = Path.of("cache", "msh", name)
        val code = execute(dir.toFile(), arrayOf("git", "clone", url, "."), io)
        if (code != 0) {
            throw IOException("Process exited with $code")
        }
        return dir
    }

    fun gradleDetectShadow(dir: Path, io: PrintWriter): Boolean {
        val sw = StringWriter()
        val ps = PrintWriter(sw)
        // Output goes to a private buffer first so it can be searched, then is copied to io
        // whether or not Gradle succeeded.
        val code = execute(dir.toFile(), arrayOf("gradlew", "-q", "tasks", "--all"), ps)
        val output = sw.toString()
        io.println(output)
        if (code != 0) {
            throw IOException("Process exited with code $code")
        }
        // A plain substring test: any task list text containing shadowJar, such as a line
        // "shadowJar - Create a combined JAR", selects the shadow path.
        return output.contains("shadowJar")
    }

    /**
     * The exit code is returned, not checked; installGradle only logs it.
     */
    fun gradleBuild(dir: Path, io: PrintWriter): Int {
        return execute(dir.toFile(), arrayOf("gradlew", "build"), io)
    }

    fun gradleShadowJar(dir: Path, io: PrintWriter): Int {
        return execute(dir.toFile(), arrayOf("gradlew", "shadowJar"), io)
    }

    /**
     * Install a package
     */
    fun install(url: String,
                logListener: ((String) -> Unit)? = null,
                onFail: ((String, String?, Throwable?) -> Unit)? = null): StringWriter {
        // Everything the steps print accumulates here; the same text is written to the log file
        // and returned.
        val sw = StringWriter()
        val io = PrintWriter(sw)

        logListener?.invoke("Cloning repository")
        io.println("=== Clone Repository ===")
        // cloneRepo's IOException is not caught here, so a failed clone ends install before any
        // log file is written.
        val dir = cloneRepo(url, "BuildInstall-${System.currentTimeMillis()}", io)
        // Gradle is recognised only by a gradlew wrapper; a project with just build.gradle falls
        // through to the pom.xml check or to onFail.
        if (Files.exists(dir.resolve("gradlew"))) {
            installGradle(dir, io, logListener, onFail)
        } else if (Files.exists(dir.resolve("pom.xml"))) {
            TODO("Maven build")
        } else {
            onFail?.invoke("Detecting build tool", "No supported build tool (Gradle/Maven) detected", null)
        }

        try {
            // The file is named by the millisecond time at save, which differs from the clone
            // directory's timestamp.
            logDir.resolve("${System.currentTimeMillis()}.log").also {
                it.writeText(sw.toString())
                logListener?.invoke("Logs saved to $it")
            }
        } catch (t: Throwable) {
            logListener?.invoke("Unable to save logs")
        }

        return sw
    }

    private fun installGradle(dir: Path,
                              io: PrintWriter,
                              logListener: ((String) -> Unit)? = null,
                              onFail: ((String, String?, Throwable?) -> Unit)? = null) {
        logListener?.invoke("Detecting build or shadowJar")
        io.println("=== Detect Build Method ===")
        // Any failure while listing tasks, including a non-zero exit, stops the install after
        // onFail and a stack trace in the log.
        val shadow = try {
            gradleDetectShadow(dir, io)
        } catch (t: Throwable) {
            onFail?.invoke("Detect build method", t.message, t)
            io.println("Msh> Build method detection failed")
            t.printStackTrace(io)
            return
        }

        if (shadow) {
            logListener?.invoke("Executing shadowJar")
            io.println("=== Gradle Shadow Task ===")
            // The exit value is only logged; artifact detection runs whatever it was.
            gradleShadowJar(dir, io).also { io.println("Msh> Exit value: $it") }
        } else {
            logListener?.invoke("Executing build")
            io.println("=== Gradle Build Task ===")
            gradleBuild(dir, io).also { io.println("Msh> Exit value: $it") }
        }

        logListener?.invoke("Detecting artifacts")
        val libs = dir.resolve("build/libs")
        var artifact: Path? = null
        if (Files.exists(libs)) {
            // Example: with shadow on and entries x-1.0.jar then x-1.0-all.jar, x-1.0.jar is kept
            // first, then replaced by x-1.0-all.jar, which ends the loop; without shadow,
            // x-1.0-sources.jar is skipped and x-1.0.jar is kept. Which of several plain jars wins
            // depends on listing order.
            for (path in libs.listDirectoryEntries("*.jar")) {
                // prefer the shadow (-all) artifact if shadow is used,
                // otherwise take the last jar that is not a javadoc or sources jar
                val baseName = path.nameWithoutExtension
                io.println("Msh> ${path.name}")
                if (shadow && baseName.endsWith("-all")) {
                    artifact = path
                    break
                } else if (!(baseName.endsWith("-javadoc") || baseName.endsWith("-sources"))) {
                    artifact = path
                }
            }
        }

        // Reached when build/libs is missing or holds only javadoc or sources jars.
        if (artifact == null) {
            onFail?.invoke("Detect artifacts", "No artifact found in output directory", null)
            io.println("Msh> No artifact found")
            return
        }

        logListener?.invoke("Detected artifact ${artifact.name}, copying to plugins")
        io.println("Msh> Detected artifact ${artifact.name}")
        try {
            val target = Bukkit.getPluginsFolder().toPath().resolve(artifact.name)
            // Files.copy without options throws if a jar of the same name is already in plugins,
            // which the catch below reports as a copy failure.
            Files.copy(artifact, target)
        } catch (t: Throwable) {
            onFail?.invoke("Copy artifact", t.message, t)
            io.println("Msh> Unable to copy artifact")
            t.printStackTrace(io)
        }
    }
}
