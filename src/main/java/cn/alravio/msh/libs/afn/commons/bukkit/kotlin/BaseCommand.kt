/*
 * Adapts Bukkit's Command to a simpler Kotlin contract. The final execute and tabComplete drop the
 * label or alias and pass the arguments as varargs to exec and tab, which subclasses override.
 * register adds the instance to the command map obtained through BukkitReflections.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.BukkitReflections
import org.bukkit.command.Command
import org.bukkit.command.CommandSender

/**
 * BukkitCommand 的抽象实现
 */
abstract class BaseCommand(
    name: String,
    description: String = "",
) : Command(name) {
    init {
        setDescription(description)
    }

    final override fun execute(sender: CommandSender, label: String, args: Array<out String>): Boolean {
        exec(sender, *args)
        // Reports success whatever exec did.
        return true
    }

    final override fun tabComplete(
        sender: CommandSender,
        alias: String,
        args: Array<out String>
    ): List<String> {
        return tab(sender, *args)
    }

    abstract fun exec(sender: CommandSender, vararg args: String)

    open fun tab(sender: CommandSender, vararg args: String): List<String> {
        // A new empty list by default, so subclasses that don't override tab offer no suggestions.
        return ArrayList()
    }

    /**
     * 注册命令
     *
     * @param fallbackPrefix 注册时使用的命名空间
     */
    fun register(fallbackPrefix: String): Boolean {
        // Returns the command map's own result for the registration under this prefix.
        return BukkitReflections.getCommandMap().register(fallbackPrefix, this)
    }
}
