// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The host fills the private fields before it enables the plugin. */
public abstract class JavaPlugin implements Plugin {
    /**
     * No constructor here demands Bukkit's plugin class loader, as Bukkit's JavaPlugin does.
     */
    private File file;
    private File dataFolder;
    private PluginDescriptionFile description;
    private boolean enabled;

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return description.getName(); }

    @Override
    public File getDataFolder() { return dataFolder; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    @Override
    public boolean isEnabled() { return enabled; }

    @Override
    public Logger getSLF4JLogger() { return LoggerFactory.getLogger(getName()); }
}
