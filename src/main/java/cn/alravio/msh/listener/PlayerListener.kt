/*
 * Registered once by Msh; for a sender in userMapping it cancels the original command event and
 * dispatches the line through a SenderProxy of target and sender instead.
 */
package cn.alravio.msh.listener

import cn.alravio.msh.utils.SenderProxy
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.server.ServerCommandEvent

val LISTENER_PLAYER = PlayerListener()

/**
 * Runs each command of a sender that su has switched, other than su itself, as the target it is
 * mapped to, while the replies reach the sender.
 */
class PlayerListener : Listener {
    val userMapping = HashMap<CommandSender, CommandSender>()

    @EventHandler
    fun onPlayerCommand(event: PlayerCommandPreprocessEvent) {
        // Player messages start with a slash; console commands and dispatched lines do not.
        if (redirect(event.player, event.message.removePrefix("/"))) event.isCancelled = true
    }

    @EventHandler
    fun onServerCommand(event: ServerCommandEvent) {
        if (redirect(event.sender, event.command)) event.isCancelled = true
    }

    private fun redirect(sender: CommandSender, line: String): Boolean {
        val target = userMapping[sender] ?: return false
        // su stays with the real sender so that it can switch back; only the first word counts,
        // lowercased, so "SU Bob" is let through as well.
        if (line.substringBefore(' ').lowercase() in arrayOf("su", "msh:su")) return false
        Bukkit.dispatchCommand(SenderProxy.create(target, sender), line)
        return true
    }
}
