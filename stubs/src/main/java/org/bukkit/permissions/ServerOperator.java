// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
