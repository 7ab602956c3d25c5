/*
 * Shows login details for a command sender or a player, in the style of a finger lookup. exec
 * picks a target from the first argument: "*console" or "*root" gives the console sender, no
 * argument gives the caller, and anything else goes to BukkitResolver.resolvePlayer. It then
 * builds one message with lines for login, name, position, and "On since … from …". The later
 * fields branch on the target's runtime type. tab offers player names and the two console aliases,
 * but only for the first argument.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.BukkitResolver
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.commandSuggestion
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.message
import java.awt.Color
import java.lang.management.ManagementFactory
import java.net.InetAddress
import org.apache.commons.lang3.time.DateFormatUtils
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Player

object FingerCommand: BaseCommand("finger") {
    init {
        permission = PERM_CMD_FINGER.name
    }

    override fun exec(sender: CommandSender, vararg args: String) {
        val target = when (args.getOrNull(0)?.lowercase()) {
            "*console", "*root" -> Bukkit.getConsoleSender()
            null -> sender
            else -> BukkitResolver.resolvePlayer(args[0])
        }

        sender.sendMessage(Msh.ctx.message {
            text("Login", Color.green).text(": ", Color.gray)
            // A Player is also a CommandSender, so online players are handled by the first branch.
            if (target is CommandSender) text(target.name)
            else if (target is OfflinePlayer) text(target.name)

            line().text("Name", Color.green).text(": ", Color.gray)
            // Player must be tested before OfflinePlayer, because every Player also matches
            // OfflinePlayer and would otherwise lose its display name. An offline player without a
            // stored name prints the literal text "null".
            when (target) {
                is Player -> append(target.displayName())
                is ConsoleCommandSender -> append(target.name())
                is OfflinePlayer -> text(target.name ?: "null")
            }

            // Only an online Player has a location, so the position line is left out for every
            // other target.
            when (target) {
                is Player -> {
                    val loc = target.location
                    line().text("Position", Color.green).text(": ", Color.gray)
                        .text("${loc.world.name} ${loc.x.toInt()} ${loc.y.toInt()} ${loc.z.toInt()}")
                }
            }

            // Only an online Player supplies its own last-login time. Every other target shows the
            // time this JVM started.
            val loginTime = when (target) {
                is Player -> target.lastLogin
                else -> ManagementFactory.getRuntimeMXBean().startTime
            }

            // Only an online Player supplies its own connection address. Every other target shows
            // the local host address.
            val remoteAddr = when (target) {
                is Player -> target.address
                else -> InetAddress.getLocalHost()
            }

            line()
            .text("On since ")
            .text(DateFormatUtils.format(loginTime, "MMM dd HH:mm"))
            .text(" from ")
            .text(remoteAddr.toString())
        })
    }

    override fun tab(sender: CommandSender, vararg args: String) = commandSuggestion {
        // The permission is checked again here so that callers without PERM_CMD_FINGER get no
        // suggestions.
        if (args.size == 1 && sender.hasPermission(PERM_CMD_FINGER)) {
            players(args[0])
            add(args[0], "*console", "*root")
        }
    }
}
