package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.kotlinx.coroutines.CoroutineDispatcher
import cn.alravio.msh.libs.kotlinx.coroutines.CoroutineScope
import cn.alravio.msh.libs.kotlinx.coroutines.Job
import cn.alravio.msh.libs.kotlinx.coroutines.launch
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitScheduler

/**
 * Only plugin is used, and each call creates a new dispatcher.
 */
fun BukkitScheduler.asCoroutineDispatcher(plugin: Plugin): CoroutineDispatcher =
    BukkitCoroutineDispatcher(plugin)

/**
 * Each launch gets a new scope with no parent job, so only the returned Job can cancel it.
 */
fun BukkitScheduler.coroutineLaunch(plugin: Plugin, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(asCoroutineDispatcher(plugin)).launch(block = block)
