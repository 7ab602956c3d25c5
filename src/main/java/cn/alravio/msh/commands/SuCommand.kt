/*
 * Provides the su command, which switches whom a sender acts as by storing or removing an entry in
 * LISTENER_PLAYER.userMapping, keyed by the sender. '*root' or '*console' select the console
 * sender and need PERM_CMD_SU_ROOT; any other name is looked up among online players.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.BukkitResolver
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.commandSuggestion
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.message
import cn.alravio.msh.listener.LISTENER_PLAYER
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

object SuCommand : BaseCommand("su") {
    init {
        setPermission(PERM_CMD_SU.name)
    }

    override fun exec(sender: CommandSender, vararg args: String) {
        if (args.isEmpty()) {
            sender.sendMessage(Msh.ctx.message { text("Usage: su <username>") })
            return
        }

        // Both console aliases must match exactly, since args[0] is not lowercased here.
        val target: CommandSender? = when (args[0]) {
            "*root", "*console" -> {
                if (!sender.hasPermission(PERM_CMD_SU_ROOT)) {
                    sender.sendMessage(Msh.ctx.message().text("You have no permission to switch to console user").build())
                    return
                }
                Bukkit.getConsoleSender()
            }

            else -> BukkitResolver.resolvePlayerOnline(args[0])
        }

        sender.sendMessage(Msh.ctx.message {
            line()
            // An unknown name clears any existing mapping, so a failed switch returns the sender
            // to acting as itself.
            if (target == null) {
                text("Unknown user ${args[0]}, switching back")
                LISTENER_PLAYER.userMapping.remove(sender)
            } else {
                text("Switching to ${target.name}")
                // Switching to oneself removes the entry instead of mapping the sender to itself;
                // otherwise the new target replaces any previous one.
                if (sender == target)
                    LISTENER_PLAYER.userMapping.remove(sender)
                else
                    LISTENER_PLAYER.userMapping[sender] = target
            }
        })
    }

    /**
     * Only the first argument is completed, with player suggestions from players() plus the two
     * console aliases.
     */
    override fun tab(sender: CommandSender, vararg args: String): List<String> = commandSuggestion(sender) {
        when (args.size) {
            1 -> {
                players(args[0])
                add(args[0], "*root", "*console")
            }
        }
    }
}
