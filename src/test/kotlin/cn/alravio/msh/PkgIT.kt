/*
 * Integration tests for pkg: publish writes loadable plugin jars into a folder served by a local
 * Registry, and the msh.modrinth.api and msh.hangar.api JVM properties point the server at it.
 * Each test runs StandIn one or more times in the same folder to install, update or build, then
 * checks the output and the plugins folder; the registry is stopped after every test.
 */
package cn.alravio.msh

import cn.alravio.msh.StandIn.Companion.folder
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Registry

class PkgIT {
    @TempDir
    lateinit var dir: Path

    private val registryDir by lazy { dir.resolve("registry") }
    private val registry by lazy { Registry.start(registryDir, 0) }
    private val api by lazy {
        val url = "http://127.0.0.1:${registry.address.port}"
        arrayOf("-Dmsh.modrinth.api=$url/modrinth", "-Dmsh.hangar.api=$url/hangar")
    }
    /**
     * folder() copies msh.jar into server/plugins on first access; server() runs in server/, the
     * parent of plugins.
     */
    private val plugins by lazy { folder(dir.resolve("server")).resolve("plugins") }

    @AfterEach
    fun stopRegistry() = registry.stop(0)

    /** Puts a loadable plugin jar into the registry folder. */
    private fun publish(slug: String, version: String, name: String, gameVersion: String = "1.21.4", file: String = "$slug-$version.jar") {
        // The layout is slug/gameVersion/version/file, such as demo/1.21.4/1.0/demo-1.0.jar, a
        // path the update output later names.
        val jar = registryDir.resolve("$slug/$gameVersion/$version/$file")
        Files.createDirectories(jar.parent)
        ZipOutputStream(Files.newOutputStream(jar)).use { zip ->
            zip.putNextEntry(ZipEntry("plugin.yml"))
            // main points at DemoPlugin so that the server can load the jar; the quotes keep a
            // version such as 1.0 a YAML string.
            zip.write("name: $name\nversion: '$version'\nmain: ${DemoPlugin::class.java.name}\n".toByteArray())
            zip.putNextEntry(ZipEntry(DemoPlugin::class.java.name.replace('.', '/') + ".class"))
            zip.write(DemoPlugin::class.java.getResourceAsStream("DemoPlugin.class")!!.readBytes())
        }
    }

    /**
     * Each call starts a fresh process on the same folder, so installed jars carry over.
     */
    private fun server() = StandIn(plugins.parent, *api)

    @Test
    fun `packages from Modrinth and Hangar install, list and update, backing up the loaded plugin`() {
        publish("demo", "1.0", "Demo")
        publish("hdemo", "2.0", "HDemo")
        // This run is Kotlin's scope function, not StandIn.run, so out is the result of stop(),
        // the block's last expression.
        var out = server().run {
            send("pkg install demo modrinth", "pkg install hdemo hangar")
            // Installs finish in the background, so the test waits for both completions before
            // listing.
            await("Installation completed", 2)
            send("pkg list", "pkg update demo", "pkg update hdemo", "tab pkg update ")
            stop()
        }
        listOf("Installed packages (2): \ndemo, hdemo\n", "Already using latest version (1.0)",
            "Already using latest version (2.0)", "\ndemo hdemo\n").forEach { assertContains(out, it) }
        assertTrue(Files.exists(plugins.resolve("demo-1.0.jar")) && Files.exists(plugins.resolve("hdemo-2.0.jar")))

        publish("demo", "1.1", "Demo")
        publish("hdemo", "2.1", "HDemo")
        out = server().run {
            send("pkg update demo", "pkg update hdemo")
            await("Package update completed", 2)
            send("pkg update demo", "pkg update hdemo")
            stop()
        }
        // Splitting gives one more piece than there are matches, so exactly two updates completed
        // and the second round found nothing newer.
        assertEquals(2, out.split("Package update completed").size - 1)
        // The server enabled 1.0 and 2.0 before updating, and those jars survive only as .BACKUP
        // copies beside the new ones.
        listOf("Enabled Demo v1.0", "Enabled HDemo v2.0", "Downloading latest version", "/demo/1.21.4/1.1/demo-1.1.jar",
            "Already using latest version (1.1)", "Already using latest version (2.1)").forEach { assertContains(out, it) }
        for (jar in listOf("demo-1.0.jar", "hdemo-2.0.jar")) {
            assertTrue(Files.exists(plugins.resolve("$jar.BACKUP")))
            assertFalse(Files.exists(plugins.resolve(jar)))
        }
        assertTrue(Files.exists(plugins.resolve("demo-1.1.jar")) && Files.exists(plugins.resolve("hdemo-2.1.jar")))

        // A release under the loaded jar's file name replaces it in place, and stays after the stop.
        publish("demo", "1.2", "Demo", file = "demo-1.1.jar")
        publish("hdemo", "2.2", "HDemo", file = "hdemo-2.1.jar")
        server().run {
            send("pkg update demo", "pkg update hdemo")
            await("Package update completed", 2)
            stop()
        }
        assertTrue(Files.exists(plugins.resolve("demo-1.1.jar")) && Files.exists(plugins.resolve("hdemo-2.1.jar")))
    }

    @Test
    fun `a build clones the repository, runs shadowJar when its wrapper lists it, and saves the whole log`() {
        val repo = Files.createDirectories(dir.resolve("repo"))
        // Written as a script: with -q it prints a task list naming shadowJar plus a line on
        // stderr; otherwise it makes app-all.jar for shadowJar and app.jar for any other task.
        repo.resolve("gradlew").writeText("""
            if [ "${'$'}1" = -q ]; then printf 'Tasks\n-----\nshadowJar - one jar\n'; echo 'a warning' >&2; exit 0; fi
            mkdir -p build/libs; echo "task ${'$'}1"
            if [ "${'$'}1" = shadowJar ]; then touch build/libs/app-all.jar; else touch build/libs/app.jar; fi
        """.trimIndent())
        // A commit puts the script into anything cloned; name and email are passed with each
        // command, so no git config is needed.
        for (command in listOf("init", "add .", "-c user.name=t -c user.email=t@t commit -m build")) {
            assertEquals(0, ProcessBuilder(listOf("git") + command.split(" ")).directory(repo.toFile()).start().waitFor())
        }
        val out = server().run {
            send("pkg install $repo build")
            await("Installation completed")
            stop()
        }
        assertContains(out, "Executing shadowJar")
        assertTrue(Files.exists(plugins.resolve("app-all.jar")))
        // Reads the first file the log folder lists; use closes the directory stream.
        val log = Files.list(plugins.resolve("Msh/BuildInstallLogs")).use { it.findFirst().get() }.readText()
        // The log holds the script's stdout and stderr alongside Msh's own lines marked "Msh> ".
        listOf("shadowJar - one jar", "a warning", "task shadowJar", "Msh> Detected artifact app-all.jar").forEach { assertContains(log, it) }
    }

    @Test
    fun `pkg reports unknown projects, unsupported versions, installed packages and wrong arguments`() {
        publish("demo", "1.0", "Demo")
        publish("old", "0.1", "Old", "1.20.1")
        val out = server().run {
            // Only demo from modrinth can install: nope is unknown to both registries, old targets
            // 1.20.1, and modrnth names no source.
            send("pkg install nope modrinth", "pkg install nope hangar", "pkg install old modrinth", "pkg install nope modrnth",
                "pkg install demo modrinth")
            await("Installation completed")
            // Re-installing demo, missing arguments, updating an unknown name, and remove, which
            // is not among the subcommands that tab offers.
            send("pkg install demo hangar", "pkg install demo", "pkg update", "pkg update nope", "pkg remove demo")
            stop()
        }
        assertEquals(1, out.split("Installation completed").size - 1)
        listOf("Failed at Fetch project info: 404 - Not Found", "Unsupported installation source", "Failed at Fetch latest version: HTTP Get 404",
            "Failed at Check version: Not marked as supports version 1.21.4", "Package already installed",
            "Usage: pkg install <name> <modrinth|hangar>", "Usage: pkg update <name>", "Package not installed by Msh",
            "pkg list                   - List installed packages").forEach { assertContains(out, it) }
    }
}
