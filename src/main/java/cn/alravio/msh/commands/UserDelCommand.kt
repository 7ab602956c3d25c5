/*
 * Console-only command that erases a player's saved data. exec turns away other senders, needs a
 * player name and a second word "confirm", resolves the player, kicks them if online, then queues
 * deleteAsync on Msh.executor and returns at once. deleteAsync deletes the player's data, backup
 * and stats files in each loaded world, clears the whitelist entry and operator status, and
 * reports each step to the sender. Tab completion and the permission test both admit only the
 * console.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.BukkitResolver
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.commandSuggestion
import cn.alravio.msh.utils.SenderProxy
import java.nio.file.Files
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Player

object UserDelCommand: BaseCommand("userdel") {
    override fun exec(sender: CommandSender, vararg args: String) {
        // A console sender is still refused when SenderProxy.getReal gives a non-null value for
        // it.
        if (sender !is ConsoleCommandSender || SenderProxy.getReal(sender) != null) {
            sender.sendMessage(Msh.ctx.message()
                .text("This command can only be used on the console").build())
            return
        }

        if (args.isEmpty()) {
            sender.sendMessage(Msh.ctx.message()
                .text("Usage: userdel [player]").build())
            return
        }

        val username = args[0]
        // The nullable equals treats a missing second word as false, so "userdel Steve" only
        // prints the hint, while "userdel Steve CONFIRM" goes ahead.
        val confirm = args.getOrNull(1).equals("confirm", ignoreCase = true)

        if (!confirm) {
            sender.sendMessage(Msh.ctx.message()
                .text("Run \"userdel $username confirm\" to confirm this operation").build())
            return
        }

        // An unknown name ends the command here, before any kick or deletion.
        val player = BukkitResolver.resolvePlayer(username) ?: run {
            sender.sendMessage(Msh.ctx.message()
                .text("Player not found").build())
            return
        }

        if (player.isOnline && player is Player) {
            sender.sendMessage(Msh.ctx.message()
                .text("Kicking player " + player.name).build())
            player.kick(Component.text("Deleting user"))
        }

        // The deletion runs after the kick and outside this call, so its results reach the sender
        // as later messages.
        Msh.executor.execute {
            deleteAsync(sender, player)
        }
    }

    private fun deleteAsync(executor: CommandSender, target: OfflinePlayer) {
        // The whitelist entry is cleared only while the whitelist is on.
        if (Bukkit.hasWhitelist()) {
            target.isWhitelisted = false
        }

        // A world without a folder is skipped with a notice, and the other worlds are still
        // processed.
        Bukkit.getWorlds().forEach { world ->
            val path = world.worldFolder.toPath()
            if (Files.notExists(path)) {
                executor.sendMessage(Msh.ctx.message()
                    .text("Cannot find data folder for ${world.name}, skipping").build())
                return@forEach
            }

            val playerDataFolder = path.resolve("playerdata")
            val dataFile = playerDataFolder.resolve("${target.uniqueId}.dat")
            // deleteIfExists treats an absent file as a no-op, so running the command again for
            // the same player does not fail on files already gone.
            Files.deleteIfExists(dataFile)

            val oldDataFile = playerDataFolder.resolve("${target.uniqueId}.dat_old")
            Files.deleteIfExists(oldDataFile)

            val statsFile = path.resolve("stats/${target.uniqueId}.json")
            Files.deleteIfExists(statsFile)

            executor.sendMessage(Msh.ctx.message()
                .text("Deletion for world ${world.name} completed").build())
        }

        if (target.isOp) {
            target.isOp = false
        }

        executor.sendMessage(Msh.ctx.message()
            .text("Deletion for ${target.name} completed").build())
    }

    override fun tab(sender: CommandSender, vararg args: String): List<String> {
        return commandSuggestion {
            // Names are offered only for the first argument and only to the console.
            if (args.size == 1 && sender is ConsoleCommandSender) {
                players(args[0])
            }
        }
    }

    override fun testPermissionSilent(target: CommandSender): Boolean {
        return target is ConsoleCommandSender
    }
}
