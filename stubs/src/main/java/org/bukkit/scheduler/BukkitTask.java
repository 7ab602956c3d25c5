// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
