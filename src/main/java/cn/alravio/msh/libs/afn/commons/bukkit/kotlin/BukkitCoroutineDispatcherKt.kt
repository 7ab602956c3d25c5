/*
 * Bridges the Bukkit scheduler to coroutines. One extension wraps the plugin in a
 * BukkitCoroutineDispatcher. The other launches the block in a new CoroutineScope on that
 * dispatcher and returns the Job.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitScheduler

fun BukkitScheduler.asCoroutineDispatcher(plugin: Plugin): CoroutineDispatcher =
    BukkitCoroutineDispatcher(plugin)

fun BukkitScheduler.coroutineLaunch(plugin: Plugin, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(asCoroutineDispatcher(plugin)).launch(block = block)
