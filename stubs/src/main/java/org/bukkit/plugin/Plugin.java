// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.plugin;

import java.io.File;
import org.slf4j.Logger;

public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    Logger getSLF4JLogger();
}
