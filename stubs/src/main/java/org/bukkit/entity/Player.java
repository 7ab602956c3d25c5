// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender, OfflinePlayer {
    Component displayName();

    Location getLocation();

    long getLastLogin();

    InetSocketAddress getAddress();

    void kick(Component message);

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
