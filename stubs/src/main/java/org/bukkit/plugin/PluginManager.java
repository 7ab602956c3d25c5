// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {
    Plugin[] getPlugins();

    Plugin getPlugin(String name);

    void addPermission(Permission perm);

    void registerEvents(Listener listener, Plugin plugin);
}
