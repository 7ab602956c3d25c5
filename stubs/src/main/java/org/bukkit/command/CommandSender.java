// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(Component message);

    String getName();

    Component name();
}
