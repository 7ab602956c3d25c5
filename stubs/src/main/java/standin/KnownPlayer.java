// Stand-in for a player whom the server knows, online or not; operator and whitelist state are the server's.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

class KnownPlayer implements OfflinePlayer {
    final StandInServer server;
    private final String name;

    KnownPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    /** The id that an offline-mode server gives a name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOnline() { return server.getPlayerExact(name) != null; }

    /**
     * Lower-cased names key these sets here, where Paper keys operators and the whitelist by
     * player id.
     */
    @Override
    public boolean isOp() { return server.ops.contains(name.toLowerCase()); }

    @Override
    public void setOp(boolean value) {
        if (value) server.ops.add(name.toLowerCase()); else server.ops.remove(name.toLowerCase());
    }

    @Override
    public boolean isWhitelisted() { return server.whitelist.contains(name.toLowerCase()); }

    @Override
    public void setWhitelisted(boolean value) {
        if (value) server.whitelist.add(name.toLowerCase()); else server.whitelist.remove(name.toLowerCase());
    }
}
