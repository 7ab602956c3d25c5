// Stand-in for a player in the game: what the player is sent prints led by "[name] ".
package standin;

import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

class OnlinePlayer extends KnownPlayer implements Player {
    private final Location location;
    private final InetSocketAddress address;
    private final long lastLogin = System.currentTimeMillis();

    OnlinePlayer(StandInServer server, String name, Location location, InetSocketAddress address) {
        super(server, name);
        this.location = location;
        this.address = address;
    }

    @Override
    public void sendMessage(Component message) {
        String prefix = "[" + getName() + "] ";
        System.out.println(prefix + StandInServer.plain(message).replace("\n", "\n" + prefix));
    }

    @Override
    public Component name() { return Component.text(getName()); }

    @Override
    public Component displayName() { return name(); }

    /**
     * No permission attachments or child permissions count here; Bukkit first uses any value set
     * on the player.
     */
    @Override
    public boolean hasPermission(String name) { return server.permissionDefault(name).getValue(isOp()); }

    @Override
    public boolean hasPermission(Permission perm) { return perm.getDefault().getValue(isOp()); }

    @Override
    public Location getLocation() { return location; }

    @Override
    public long getLastLogin() { return lastLogin; }

    @Override
    public InetSocketAddress getAddress() { return address; }

    /**
     * Unlike Paper, no kick or quit event reaches listeners here.
     */
    @Override
    public void kick(Component message) { server.quit(getName(), "was kicked: " + StandInServer.plain(message)); }

    /** No game client is here to receive it. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {}
}
