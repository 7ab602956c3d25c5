/*
 * Entry point: onEnable fills the companion fields with the plugin instance, a BukkitPluginContext
 * and a single-thread executor, creates the data folder, and registers the six command
 * permissions, the player listener and then the commands. The fields are lateinit, so reading one
 * before onEnable throws UninitializedPropertyAccessException.
 */
package cn.alravio.msh

import cn.alravio.msh.commands.PERM_CMD_FINGER
import cn.alravio.msh.commands.PERM_CMD_MINEFETCH
import cn.alravio.msh.commands.PERM_CMD_MNAME
import cn.alravio.msh.commands.PERM_CMD_PKG
import cn.alravio.msh.commands.PERM_CMD_SU
import cn.alravio.msh.commands.PERM_CMD_SU_ROOT
import cn.alravio.msh.commands.registerCommands
import cn.alravio.msh.libs.afn.commons.bukkit.BukkitPluginContext
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.createContext
import cn.alravio.msh.listener.LISTENER_PLAYER
import cn.alravio.msh.pkg.PackageManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class Msh : JavaPlugin() {
    override fun onEnable() {
        plugin = this
        ctx = createContext()
        // One worker thread, so queued jobs run one at a time in the order they were submitted.
        executor = Executors.newSingleThreadExecutor()
        dataFolder.mkdirs()
        listOf(PERM_CMD_FINGER, PERM_CMD_MINEFETCH, PERM_CMD_MNAME, PERM_CMD_PKG, PERM_CMD_SU, PERM_CMD_SU_ROOT)
            .forEach { Bukkit.getPluginManager().addPermission(it) }
        Bukkit.getPluginManager().registerEvents(LISTENER_PLAYER, this)
        registerCommands()
    }

    /**
     * Waits for the work that pkg and userdel have queued.
     */
    override fun onDisable() {
        executor.shutdown()
        // Long.MAX_VALUE milliseconds puts no practical limit on the wait, so disabling blocks
        // until the last queued job ends.
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
    }

    companion object {
        lateinit var plugin: Msh
        lateinit var ctx: BukkitPluginContext
        lateinit var executor: ExecutorService
        val packageManager by lazy { PackageManager() }
    }
}
