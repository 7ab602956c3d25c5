/*
 * Gets the server's command map through a public getCommandMap method looked up by reflection.
 */
package cn.alravio.msh.libs.afn.commons.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandMap;

public final class BukkitReflections {
    private BukkitReflections() {}

    /** The server's command map, which its implementation holds but the API does not hand out. */
    public static CommandMap getCommandMap() {
        Server server = Bukkit.getServer();
        try {
            // getMethod finds only public methods, inherited ones included; a missing or throwing
            // method surfaces as IllegalStateException naming the server class.
            return (CommandMap) server.getClass().getMethod("getCommandMap").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No command map in " + server.getClass().getName(), e);
        }
    }
}
