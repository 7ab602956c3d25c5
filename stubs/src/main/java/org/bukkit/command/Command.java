// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "";
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Empty here; Bukkit's default instead offers the names of online players that match the
        // last argument.
        return new ArrayList<>();
    }

    public String getName() { return name; }

    public Command setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    /** True when the command needs no permission, or the sender holds one of its ";"-separated permissions. */
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) return true;
        }
        return false;
    }
}
