// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
