/*
 * Deprecated per-plugin holder for a message line prefix and optional localizations, which it
 * hands to message and tab-completion builders. The block-style message passes both to the
 * top-level message function. The builder-returning overload sets sender, prefix and localizations
 * on a fresh MessageBuilder. Both tab overloads pass only the sender on.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder
import cn.alravio.msh.libs.afn.commons.bukkit.message.TabBuilder
import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.bukkit.command.CommandSender
import org.bukkit.plugin.Plugin

@Deprecated("Deprecated", ReplaceWith("BukkitPluginContext", "cn.alravio.msh.libs.afn.commons.bukkit.BukkitPluginContext"))
class BukkitKtContext(val plugin: Plugin) {
    /**
     * Starts as an empty text component, so lines get no prefix until it is set.
     */
    var messageLinePrefix: ComponentLike = Component.text().build()

    var localization: ILocalizations? = null

    fun tab(sender: CommandSender? = null, ignoreCase: Boolean = false, block: TabBuilder.() -> Unit): List<String> {
        return commandSuggestion(sender, block)
    }

    fun tab(sender: CommandSender? = null): TabBuilder {
        return TabBuilder(sender)
    }

    fun message(sender: CommandSender? = null, block: MessageBuilder.() -> Unit): Component {
        // The prefix and localization are read at call time, so assigning them later affects only
        // later messages.
        return message(localization, messageLinePrefix, sender, block)
    }

    fun message(sender: CommandSender? = null): MessageBuilder {
        return MessageBuilder().apply {
            sender(sender)
            linePrefix(messageLinePrefix)
            localizations(localization)
        }
    }
}
