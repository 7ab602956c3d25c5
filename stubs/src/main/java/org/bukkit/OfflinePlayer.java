// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isWhitelisted();

    void setWhitelisted(boolean value);
}
