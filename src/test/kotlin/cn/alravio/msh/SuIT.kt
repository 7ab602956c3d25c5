/*
 * Integration tests for su and userdel on StandIn: an operator switching to root and back, a
 * player taking on another's identity, the console switching through the listener, and userdel's
 * confirmation and deletion of a player's files in each world.
 */
package cn.alravio.msh

import cn.alravio.msh.StandIn.Companion.folder
import cn.alravio.msh.StandIn.Companion.run
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SuIT {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `an operator switched to root runs commands as the console until su back`() {
        // As root, Alice runs pkg and mname, her finger shows no Position line, and userdel is
        // still refused; after su Alice, finger shows her position again.
        val out = run(dir, "join Alice", "op Alice", "@Alice su *root", "@Alice pkg list", "@Alice mname -s",
            "@Alice finger", "@Alice userdel Alice", "@Alice su Alice", "@Alice finger")
        listOf("[Alice] Switching to CONSOLE\n[Alice] Installed packages (0): \n[Alice] \n[Alice] StandIn \n" +
            "[Alice] Login: Alice\n[Alice] Name: Alice\n[Alice] On since",
            "[Alice] This command can only be used on the console\n[Alice] \n[Alice] Switching to Alice\n" +
            "[Alice] Login: Alice\n[Alice] Name: Alice\n[Alice] Position: ").forEach { assertContains(out, it) }
    }

    @Test
    fun `a player switched to another runs finger as that player, and an unknown name switches back`() {
        val out = run(dir, "join Alice", "join Bob", "op Alice", "@Bob finger", "@Alice su Bob", "@Alice finger",
            "@Alice su nobody", "@Alice finger", "@Alice su")
        val bob = Regex("\\[Bob] Position: (.*)").find(out)!!.groupValues[1]
        val positions = Regex("\\[Alice] Position: (.*)").findAll(out).map { it.groupValues[1] }.toList()
        // Switched to Bob, Alice's finger gives Bob's position; after the unknown name it must no
        // longer do so.
        assertEquals(bob, positions[0])
        assertTrue(positions[1] != bob)
        assertContains(out, "[Alice] Unknown user nobody, switching back")
        assertContains(out, "[Alice] Usage: su <username>")
    }

    @Test
    fun `the listener runs a switched console's other commands as the target, replying to the console`() {
        // Switched to Bob, the console's finger keeps Login CONSOLE but shows Bob's name and
        // position; su *console switches it back.
        val out = run(dir, "join Bob", "su Bob", "finger", "su *console", "finger")
        assertContains(out, Regex("Switching to Bob\nLogin: CONSOLE\nName: Bob\nPosition: world .*\n.*\n\nSwitching to CONSOLE\nLogin: CONSOLE\nName: CONSOLE\nOn since"))
    }

    @Test
    fun `userdel asks to confirm, then kicks, de-ops and deletes the player's files in every world`() {
        // Two players' files in world and world_nether, named by the offline-mode UUID that
        // nameUUIDFromBytes of "OfflinePlayer:name" gives.
        val files = listOf("Alice", "Bob").flatMap { name ->
            val id = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
            listOf("world", "world_nether").flatMap { listOf("$it/playerdata/$id.dat", "$it/playerdata/$id.dat_old", "$it/stats/$id.json") }
        }.map { dir.resolve(it) }
        files.forEach { Files.createDirectories(it.parent); Files.createFile(it) }
        val server = StandIn(folder(dir))
        // Bob quits first, so his deletion covers an offline player; Alice as a player is refused,
        // an unconfirmed userdel only asks, and nobody is not found.
        server.send("join Alice", "join Bob", "op Alice", "op Bob", "quit Bob", "@Alice userdel Bob confirm",
            "userdel Alice", "userdel Alice confirm", "userdel Bob confirm", "userdel nobody confirm")
        // Deletion finishes in the background, so the test waits before rejoining.
        server.await("Deletion for Bob completed")
        // Both players rejoin and try su, to show that they lost operator status.
        server.send("join Alice", "@Alice su *root", "join Bob", "@Bob su *root")
        val out = server.stop()
        // world_the_end has no data folder, so it is skipped, and Alice's deletion still
        // completes.
        listOf("[Alice] You may not run userdel", "Run \"userdel Alice confirm\" to confirm this operation",
            "Kicking player Alice\nAlice was kicked: Deleting user", "Player not found",
            "Deletion for world world completed\nDeletion for world world_nether completed\n" +
                "Cannot find data folder for world_the_end, skipping\nDeletion for Alice completed",
            "Deletion for Bob completed", "[Alice] You may not run su", "[Bob] You may not run su",
        ).forEach { assertContains(out, it) }
        files.forEach { assertFalse(Files.exists(it), "$it") }
    }
}
