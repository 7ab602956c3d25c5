// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<?, ?> values;

    private YamlConfiguration(Map<?, ?> values) {
        this.values = values == null ? Map.of() : values;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(new Yaml().load(reader));
    }

    /** The top-level value of that key as text, or null. */
    public String getString(String path) {
        // Dots don't reach nested sections here, as Bukkit paths do.
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }
}
