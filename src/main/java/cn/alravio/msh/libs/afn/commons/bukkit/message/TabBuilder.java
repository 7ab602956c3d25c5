/*
 * Gathers suggestions in the order added, duplicates included, and hands back that same list.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.message;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Collects the suggestions that start with what is typed, ignoring case. */
public class TabBuilder {
    private final List<String> suggestions = new ArrayList<>();
    private final CommandSender sender;

    public TabBuilder() {
        this(null);
    }

    public TabBuilder(CommandSender sender) {
        this.sender = sender;
    }

    public TabBuilder add(String typed, String... values) {
        for (String value : values) {
            // Case-insensitive prefix test: typed "al" keeps "Alice"; a value shorter than typed
            // never matches, and an empty typed keeps every value.
            if (value.regionMatches(true, 0, typed, 0, typed.length())) suggestions.add(value);
        }
        return this;
    }

    /** The names of the online players. */
    public TabBuilder players(String typed) {
        return add(typed, Bukkit.getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new));
    }

    public List<String> build() {
        // The live list, so a later add changes what was returned.
        return suggestions;
    }
}
