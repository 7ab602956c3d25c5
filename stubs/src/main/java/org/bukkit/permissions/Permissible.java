// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);
}
