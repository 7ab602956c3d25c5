// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit;

public interface World {
    String getName();
}
