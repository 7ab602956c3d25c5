// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.event;

public interface Listener {
}
