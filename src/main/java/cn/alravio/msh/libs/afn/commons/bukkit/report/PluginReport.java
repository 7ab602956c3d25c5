/*
 * Collects elements of any type in append order for the plugin given at construction; the list
 * keeps duplicates and nulls.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.report;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** A report about a plugin: its elements in the order they were appended. */
public class PluginReport {
    private final Plugin plugin;
    private final List<Object> elements = new ArrayList<>();

    public PluginReport(Plugin plugin) {
        this.plugin = plugin;
    }

    public void appendElement(Object element) {
        elements.add(element);
    }
}
