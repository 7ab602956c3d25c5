// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit.permissions;

/** Who holds a permission that nobody has set: everyone, nobody, operators or non-operators. */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }
}
