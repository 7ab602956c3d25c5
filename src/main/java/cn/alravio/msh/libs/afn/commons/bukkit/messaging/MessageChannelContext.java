/*
 * Sends a buffer's bytes to one player over the plugin's channel, which Bukkit requires to be
 * registered as outgoing for that plugin.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.messaging;

import java.io.IOException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** One plugin-message channel of a plugin. */
public class MessageChannelContext {
    private final Plugin plugin;
    private final String channel;

    public MessageChannelContext(Plugin plugin, String channel) {
        this.plugin = plugin;
        this.channel = channel;
    }

    public void send(Player player, NBukkitByteBuf data) throws IOException {
        // toByteArray copies what has been written so far.
        player.sendPluginMessage(plugin, channel, data.toByteArray());
    }
}
