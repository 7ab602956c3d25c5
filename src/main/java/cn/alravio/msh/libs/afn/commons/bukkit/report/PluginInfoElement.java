/*
 * Keeps a reference to the plugin it reports on.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.report;

import org.bukkit.plugin.Plugin;

/** A report element about one plugin. */
public class PluginInfoElement {
    private final Plugin plugin;

    public PluginInfoElement(Plugin plugin) {
        this.plugin = plugin;
    }
}
