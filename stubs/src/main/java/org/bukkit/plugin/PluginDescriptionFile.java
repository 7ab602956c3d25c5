// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.plugin;

import java.io.Reader;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plugin's plugin.yml: its name, version and main class. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(Reader reader) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(reader);
        // Missing keys give null here; Bukkit rejects such a file with
        // InvalidDescriptionException.
        name = yml.getString("name");
        version = yml.getString("version");
        main = yml.getString("main");
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public String getFullName() { return name + " v" + version; }
}
