/*
 * Kotlin shortcuts over BukkitPluginContext that take a block with a receiver: each one creates a
 * builder or a report, runs the caller's block on it, and returns the built text, the suggestion
 * list or the report.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.BukkitPluginContext
import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder
import cn.alravio.msh.libs.afn.commons.bukkit.message.TabBuilder
import cn.alravio.msh.libs.afn.commons.bukkit.report.PluginReport

import net.kyori.adventure.text.TextComponent

import org.bukkit.command.CommandSender
import org.bukkit.plugin.Plugin

fun Plugin.createContext(): BukkitPluginContext = BukkitPluginContext(this)

fun BukkitPluginContext.message(sender: CommandSender, block: MessageBuilder.() -> Unit): TextComponent =
    message(sender).also(block).build()

/**
 * Builds the component with the sender-bound message above and then delivers it to that same
 * sender.
 */
fun BukkitPluginContext.sendMessage(sender: CommandSender, block: MessageBuilder.() -> Unit) {
    sender.sendMessage(message(sender, block))
}

fun BukkitPluginContext.message(block: MessageBuilder.() -> Unit): TextComponent =
    message().also(block).build()

/**
 * The TabBuilder is constructed directly, so the context receiver plays no part in these
 * suggestions.
 */
fun BukkitPluginContext.tab(sender: CommandSender, block: TabBuilder.() -> Unit): List<String> =
    TabBuilder(sender).also(block).build()

fun BukkitPluginContext.tab(block: TabBuilder.() -> Unit): List<String> =
    TabBuilder().also(block).build()

fun BukkitPluginContext.report(block: PluginReport.() -> Unit): PluginReport =
    createReport().also(block)
