/*
 * Wraps the plugin for the library's builders: reports are created with it, while message builders
 * get no localizations and an empty line prefix, only the optional sender.
 */
package cn.alravio.msh.libs.afn.commons.bukkit;

import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder;
import cn.alravio.msh.libs.afn.commons.bukkit.report.PluginReport;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** What the library's builders need to know of the plugin that uses them. */
public class BukkitPluginContext {
    private final Plugin plugin;

    public BukkitPluginContext(Plugin plugin) {
        this.plugin = plugin;
    }

    public MessageBuilder message() {
        return message(null);
    }

    public MessageBuilder message(CommandSender sender) {
        // Without localizations, localize on the returned builder shows the raw key.
        return new MessageBuilder(null, Component.empty(), sender);
    }

    public PluginReport createReport() {
        return new PluginReport(plugin);
    }
}
