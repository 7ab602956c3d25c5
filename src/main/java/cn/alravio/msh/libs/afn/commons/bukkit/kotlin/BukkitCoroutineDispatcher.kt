/*
 * Coroutine dispatcher bound to one plugin's scheduler.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin

/**
 * Runs each block on the server's main thread through its scheduler.
 */
class BukkitCoroutineDispatcher(private val plugin: Plugin) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // runTask queues the block for a following tick even when already on the main thread, and
        // a disabled plugin's tasks are refused.
        Bukkit.getScheduler().runTask(plugin, block)
    }
}
