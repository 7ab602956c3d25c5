/*
 * Builds a tab-completion suggestion list from a block, and the sender may be null.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.message.TabBuilder

import org.bukkit.command.CommandSender

fun commandSuggestion(sender: CommandSender? = null, block: TabBuilder.() -> Unit): List<String> =
    TabBuilder(sender).also(block).build()
