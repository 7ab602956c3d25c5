/*
 * Lets plugin-channel payloads be written inline: the caller's block fills a new NBukkitByteBuf,
 * which is then passed to the context's send for the target player.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.messaging.MessageChannelContext
import cn.alravio.msh.libs.afn.commons.bukkit.messaging.NBukkitByteBuf

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import org.bukkit.entity.Player

@Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
fun MessageChannelContext.send(player: Player, data: NBukkitByteBuf.() -> Unit) {
    send(player, NBukkitByteBuf().also(data))
}

/**
 * The same operation with the player as receiver, delegating to the function above.
 */
@Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
fun Player.sendPluginMessage(channel: MessageChannelContext, data: NBukkitByteBuf.() -> Unit) {
    channel.send(this, data)
}
