// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getVersionMessage();

    String getMinecraftVersion();

    File getPluginsFolder();

    List<World> getWorlds();

    boolean hasWhitelist();

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
