// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.command;

public interface CommandMap {
    /** Registers the command as "fallbackPrefix:name", and as its plain name when that is free; tells whether it was. */
    boolean register(String fallbackPrefix, Command command);
}
