/*
 * Prints a system summary in the style of a fetch tool. The header is the server name, then "@",
 * then the host name. Under it is a dash rule as wide as the header, followed by lines for OS,
 * server version, uptime, plugin counts, shell plugin, CPU and heap memory. Two rows of coloured
 * blocks close the message. Everything except the blocks is read fresh on each call.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.message
import java.awt.Color
import java.lang.management.ManagementFactory
import java.net.InetAddress
import net.kyori.adventure.text.Component
import org.apache.commons.lang3.time.DurationFormatUtils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

object MineFetchCommand: BaseCommand("minefetch") {
    /**
     * Built once on first access and reused after that. The row holds eight two-character blocks,
     * each in a fixed colour.
     */
    val COLOR_BLOCKS_1: Component by lazy {
        message {
            text("██", Color(0x0C0C0C))
            .text("██", Color(0xC50F1F))
            .text("██", Color(0x13A10E))
            .text("██", Color(0xC19C00))
            .text("██", Color(0x0037DA))
            .text("██", Color(0x881798))
            .text("██", Color(0x3A96DD))
            .text("██", Color(0xCCCCCC))
        }
    }
    val COLOR_BLOCKS_2: Component by lazy {
        message {
            text("██", Color(0x767676))
            .text("██", Color(0xE74856))
            .text("██", Color(0x16C60C))
            .text("██", Color(0xF9F1A5))
            .text("██", Color(0x3B78FF))
            .text("██", Color(0xB4009E))
            .text("██", Color(0x61D6D6))
            .text("██", Color(0xF2F2F2))
        }
    }

    init {
        permission = PERM_CMD_MINEFETCH.name
    }

    override fun exec(sender: CommandSender, vararg args: String) {
        sender.sendMessage(Msh.ctx.message {
            // addr is reused on the next step to hold the dash rule that underlines this header.
            var addr: String = InetAddress.getLocalHost().hostName
            text(Bukkit.getName(), Color.green).text("@", Color.white).text(addr, Color.green)

            // The rule matches the header width. For example, a 5-character server name and an
            // 8-character host name give 5 + 8 + 1 = 14 dashes, where the extra 1 covers the "@".
            addr = Array(Bukkit.getName().length + addr.length + 1) { "-" }.joinToString("")

            line().text(addr)

            line().text("OS: ", Color.green).text("${System.getProperty("os.name")} (${System.getProperty("os.version")})")
            line().text("Server: ", Color.green).text(Bukkit.getVersionMessage())
            // The two true flags drop leading and trailing zero units. For example, 90061000 ms is
            // printed as "1 day 1 hour 1 minute 1 second".
            line().text("Uptime: ", Color.green).text(DurationFormatUtils.formatDurationWords(ManagementFactory.getRuntimeMXBean().uptime, true, true))
            // Each plugin known to the plugin manager is counted exactly once, as either enabled
            // or disabled.
            var plEnabled = 0
            var plDisabled = 0
            Bukkit.getPluginManager().plugins.forEach {
                if (it.isEnabled) plEnabled++ else plDisabled++
            }
            line().text("Plugins: ", Color.green).text("${plEnabled + plDisabled} ($plEnabled enabled and $plDisabled disabled)")
            line().text("Shell: ", Color.green).text(Msh.plugin.description.fullName)
            // Falls back to "Unknown" when the PROCESSOR_IDENTIFIER environment variable is not
            // set.
            line().text("CPU: ", Color.green).text(System.getenv("PROCESSOR_IDENTIFIER") ?: "Unknown")
            val rt = Runtime.getRuntime()
            // Used memory is total minus free heap, and integer division truncates to whole MiB.
            // For example, a total of 2147483648 and a free amount of 1073741824 print "1024MiB /
            // 2048MiB".
            line().text("Memory: ", Color.green).text("${(rt.totalMemory() - rt.freeMemory()) / 1024 / 1024}MiB / ${rt.totalMemory() / 1024 / 1024}MiB")
            line().append(COLOR_BLOCKS_1)
            line().append(COLOR_BLOCKS_2)
        })
    }
}
