/*
 * Top-level entry points that build an Adventure component from a block without needing a plugin
 * context. Localizations and sender default to null, and the line prefix defaults to an empty
 * component.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder
import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.TextComponent

import org.bukkit.command.CommandSender

fun message(locale: ILocalizations? = null, linePrefix: ComponentLike = Component.empty(), sender: CommandSender? = null,
    block: MessageBuilder.() -> Unit): Component = MessageBuilder(locale, linePrefix, sender)
        .also(block)
        .build()

fun message(linePrefix: ComponentLike = Component.empty(), sender: CommandSender? = null,
            block: MessageBuilder.() -> Unit): Component =
    message(null, linePrefix, sender, block)

/**
 * A plain Adventure text builder, with no localization or line prefix involved.
 */
fun component(block: TextComponent.Builder.() -> Unit): Component =
    Component.text().also(block).build()
