/*
 * Report-building DSL in which each helper constructs a report element, fills it through the
 * block, then appends it, so elements are appended in the order their calls run.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.report.PluginInfoElement
import cn.alravio.msh.libs.afn.commons.bukkit.report.PluginListElement
import cn.alravio.msh.libs.afn.commons.bukkit.report.PluginReport

import org.bukkit.plugin.Plugin

fun pluginReport(plugin: Plugin, block: PluginReport.() -> Unit): PluginReport = PluginReport(plugin).also(block)

fun PluginReport.info(plugin: Plugin, block: PluginInfoElement.() -> Unit) {
    PluginInfoElement(plugin).also(block).also { appendElement(it) }
}

fun PluginReport.list(block: PluginListElement.() -> Unit) {
    PluginListElement().also(block).also { appendElement(it) }
}
