// Stand-in for the server console: it prints what it is sent and holds every permission.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.Permission;

class ConsoleSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(Component message) { System.out.println(StandInServer.plain(message)); }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public Component name() { return Component.text(getName()); }

    /**
     * Always true here; a Bukkit console lacks permissions whose default is FALSE.
     */
    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public boolean hasPermission(Permission perm) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void setOp(boolean value) {}
}
