package cn.alravio.msh.libs.afn.commons.bukkit.report;

/** A report element that lists plugins. */
public class PluginListElement {
}
