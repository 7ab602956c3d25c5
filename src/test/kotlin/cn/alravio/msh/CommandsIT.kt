/*
 * Integration tests for the plugin's commands: each starts StandIn in a temporary folder with
 * console lines and matches the printed output, either whole or as the lines between Msh's enable
 * and disable. A line starting with @name acts as that player, whose replies the assertions expect
 * to be prefixed with [name].
 */
package cn.alravio.msh

import cn.alravio.msh.StandIn.Companion.body
import cn.alravio.msh.StandIn.Companion.run
import java.net.InetAddress
import java.nio.file.Path
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CommandsIT {
    @TempDir
    lateinit var dir: Path

    /**
     * Matches text such as "On since Tue 07 09:30 from ": three word characters, two digits, then
     * hh:mm.
     */
    private val onSince = "On since \\w{3} \\d\\d \\d\\d:\\d\\d from "

    @Test
    fun `finger tells of the sender, the console and online, offline and unknown players`() {
        val out = run(dir, "join Alice", "join Bob", "quit Bob",
            "finger", "finger *console", "finger *ROOT", "@Alice finger Alice", "finger Bob", "finger nobody")
        // Three console blocks come from plain finger, *console and *ROOT, so *root also means the
        // console and case does not matter.
        assertEquals(3, Regex("Login: CONSOLE\nName: CONSOLE\n$onSince.+\n").findAll(out).count())
        assertContains(out, Regex("\\[Alice] Login: Alice\n\\[Alice] Name: Alice\n" +
            "\\[Alice] Position: world -?\\d+ 64 -?\\d+\n\\[Alice] $onSince/127.0.0.1:\\d+\n"))
        // Bob has quit, so no Position line sits between Name and On since.
        assertContains(out, Regex("Login: Bob\nName: Bob\n$onSince"))
        assertContains(out, Regex("Login: \nName: \n$onSince"))
    }

    @Test
    fun `minefetch shows the host, the server and the machine`() {
        val lines = body(run(dir, "minefetch"))
        val header = "StandIn@" + InetAddress.getLocalHost().hostName
        assertEquals(listOf(header, "-".repeat(header.length)), lines.take(2))
        listOf("OS: ", "Server: This server is running StandIn version", "Uptime: ", "Plugins: 1 (1 enabled and 0 disabled)",
            "Shell: Msh v1.0", "CPU: ", "Memory: ").zip(lines.subList(2, 9)).forEach { (start, line) ->
            assertTrue(line.startsWith(start), line)
        }
        assertEquals(listOf("█".repeat(16), "█".repeat(16)), lines.drop(9))
    }

    @Test
    fun `mname prints the fields of its flags in their order`() {
        val arch = System.getProperty("os.arch")
        val lines = body(run(dir, "mname -s", "mname -r", "mname -m", "mname -n", "mname -v", "mname -a", "mname -s -r --nodename", "mname"))
        // Each field ends in a space; combined flags print in system, release and node order, and
        // plain mname prints an empty line.
        assertEquals(listOf("StandIn ", "1.21.4 ", "$arch ", "StandIn "), lines.take(4))
        val version = "1.0 \\(MC: 1.21.4\\) \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\d{4} "
        assertTrue(lines[4].matches(Regex(version)), lines[4])
        assertTrue(lines[5].matches(Regex("$version$arch StandIn 1.21.4 StandIn ")), lines[5])
        assertEquals(listOf("StandIn 1.21.4 StandIn ", ""), lines.drop(6))
    }

    @Test
    fun `commands answer under msh too, and pkg and su only to operators`() {
        // Bob is no operator: finger, minefetch and mname answer him under msh:, while pkg and su
        // refuse him; the console runs msh:pkg, msh:su and msh:userdel.
        val out = run(dir, "join Bob", "@Bob msh:finger", "@Bob msh:minefetch", "@Bob msh:mname -s",
            "@Bob pkg list", "@Bob msh:su Bob", "msh:pkg list", "msh:su", "msh:userdel")
        listOf("[Bob] Login: Bob", "[Bob] StandIn@", "[Bob] StandIn ", "[Bob] You may not run pkg",
            "[Bob] You may not run msh:su", "\nInstalled packages (0): ", "\nUsage: su <username>", "\nUsage: userdel [player]",
        ).forEach { assertContains(out, it) }
    }

    @Test
    fun `tab completes what each command offers`() {
        val lines = body(run(dir, "join Alice", "join Bob", "op Alice", "tab finger A", "tab finger *", "tab mname -v --r",
            "tab pkg ", "tab pkg install x ", "tab su *", "tab @Alice su B", "tab @Bob su ", "tab userdel A", "tab @Alice userdel "))
        // Suggestions keep the typed prefix ("--r" gives --release) and print without a player
        // prefix, while a refusal comes back as that player's message; su and finger order *root
        // and *console differently.
        assertEquals(listOf("Alice", "*console *root", "--release", "install list update", "modrinth hangar build",
            "*root *console", "Bob", "[Bob] You may not run su", "Alice", "[Alice] You may not run userdel"), lines.drop(2))
    }
}
