/*
 * Holds a single hover event that each showText call replaces, and build yields null if showText
 * was never called.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder
import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations

import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.event.HoverEvent

class HoverBuilder {
    private var event: HoverEvent<*>? = null

    fun showText(component: TextComponent) {
        event = HoverEvent.showText(component)
    }

    /**
     * The nested message is built with a null sender, unlike sub and permission, which pass the
     * parent's sender on.
     */
    fun showText(locale: ILocalizations? = null, linePrefix: ComponentLike? = null, builder: MessageBuilder.() -> Unit)
        = showText(MessageBuilder(locale, linePrefix, null).also(builder).build())

    fun build(): HoverEvent<*>? = event
}
