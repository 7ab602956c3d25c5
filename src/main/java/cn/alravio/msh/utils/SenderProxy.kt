/*
 * Wraps a Bukkit command sender in a dynamic proxy so that calls declared on CommandSender reach a
 * second sender while all other calls reach the original one; create builds the proxy and getReal
 * unwraps it.
 */
package cn.alravio.msh.utils

import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Player
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class SenderProxy(private val sender: CommandSender, private val message: CommandSender) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        return try {
            // Methods declared directly on CommandSender go to the message target, everything else to the real sender
            CommandSender::class.java.getDeclaredMethod(method.name, *method.parameterTypes)
            // getDeclaredMethod throws NoSuchMethodException for methods CommandSender does not
            // declare itself. Any Throwable, including one thrown by this call on message, leads
            // to the fallback below.
            if (args == null) method(message) else method(message, *args)
        } catch (t: Throwable) {
            if (args == null) method(sender) else method(sender, *args)
        }
    }

    companion object {
        @JvmStatic
        fun create(sender: CommandSender, message: CommandSender): CommandSender {
            // The proxy implements Player for players and ConsoleCommandSender for any other
            // sender.
            val inter = if (sender is Player) Player::class.java else ConsoleCommandSender::class.java
            return inter.cast(Proxy.newProxyInstance(sender::class.java.classLoader, arrayOf(inter), SenderProxy(sender, message)))
        }

        @JvmStatic
        fun getReal(sender: CommandSender) = try {
            (Proxy.getInvocationHandler(sender) as? SenderProxy)?.sender
        } catch (e: IllegalArgumentException) {
            // getInvocationHandler throws this for objects that are not proxies.
            null
        }
    }
}
