/*
 * Finds players by exact name; resolvePlayer tries the online lookup first.
 */
package cn.alravio.msh.libs.afn.commons.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class BukkitResolver {
    private BukkitResolver() {}

    /** The player of that name, online or known to the server while offline; else null. */
    public static OfflinePlayer resolvePlayer(String name) {
        Player online = resolvePlayerOnline(name);
        // Offline players come only from the server's cache, so a name the server has never seen
        // gives null.
        return online != null ? online : Bukkit.getOfflinePlayerIfCached(name);
    }

    /** The online player of that name, or null. */
    public static Player resolvePlayerOnline(String name) {
        return Bukkit.getPlayerExact(name);
    }
}
