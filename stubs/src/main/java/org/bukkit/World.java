// Stand-in of the Paper server API: only the members that Msh calls.
package org.bukkit;

import java.io.File;

public interface World {
    String getName();

    File getWorldFolder();
}
