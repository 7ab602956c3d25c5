/*
 * Prints uname-style system fields chosen by flags. Each argument is read in order and appends its
 * fields, each followed by a space. Repeated flags repeat their output, unknown arguments add
 * nothing, and no arguments send an empty message. tab suggests the full flag list against
 * whatever argument is currently being typed.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.commandSuggestion
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.message
import org.apache.commons.lang3.time.DateFormatUtils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

object MnameCommand: BaseCommand("mname") {
    init {
        permission = PERM_CMD_MNAME.name
    }

    override fun exec(sender: CommandSender, vararg args: String) {
        sender.sendMessage(Msh.ctx.message {
            args.forEach {
                // Each argument is matched against its group of aliases in turn, so the output
                // order follows the order the flags were given.
                when (it) {
                    in arrayOf("--machine", "-m", "-p") -> text(System.getProperty("os.arch")).text(" ")
                    in arrayOf("--release", "-r") -> text(Bukkit.getMinecraftVersion()).text(" ")
                    in arrayOf("--sysname", "-s") -> text(Bukkit.getName()).text(" ")
                    in arrayOf("-a", "-all") -> {
                        text(Bukkit.getVersion()).text(" ")
                        // The trailing space is part of the format pattern itself, so no separate
                        // space text is appended here.
                        text(DateFormatUtils.format(System.currentTimeMillis(), "MMM dd HH:mm:ss yyyy "))
                        text(System.getProperty("os.arch")).text(" ")
                        text(Bukkit.getServer().name).text(" ")
                        text(Bukkit.getMinecraftVersion()).text(" ")
                        text(Bukkit.getName()).text(" ")
                    }
                    in arrayOf("-n", "--nodename") -> text(Bukkit.getServer().name).text(" ")
                    "-v" -> {
                        text(Bukkit.getVersion()).text(" ")
                        text(DateFormatUtils.format(System.currentTimeMillis(), "MMM dd HH:mm:ss yyyy "))
                    }
                }
            }
        })
    }

    override fun tab(sender: CommandSender, vararg args: String) = commandSuggestion {
        val available = arrayOf("-a", "-all", "-m", "--machine", "-p", "-n",
            "--nodename", "-r", "--release", "-s", "--sysname", "-v")
        
        // Suggestions are made against the last argument, so the flags are offered at every
        // position, not only the first.
        add(args[args.size - 1], *available)
    }
}
