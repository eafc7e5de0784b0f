// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;

import standin.StandInServer;

/** A connected player; what is sent to it is printed as [to name], [title name] and [kick name]. */
public class Player implements CommandSender {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Set<String> permissions;
    private boolean op;

    public Player(StandInServer server, String name, InetSocketAddress address, boolean op, Set<String> permissions) {
        this.server = server;
        this.name = name;
        // As an offline-mode server does, the UUID follows from the name, so it stays across joins.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.op = op;
        this.permissions = permissions;
    }

    @Override public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public InetSocketAddress getAddress() { return address; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return server.getPlayer(name) == this; }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || server.permissionDefault(permission, op);
    }

    @Override public void sendMessage(String message) { server.print("[to " + name + "] ", message); }
    @Override public void sendMessage(Component message) { sendMessage(StandInServer.plain(message)); }

    public void showTitle(Title title) {
        server.print("[title " + name + "] ", StandInServer.plain(title.title()) + " | " + StandInServer.plain(title.subtitle()));
    }

    public void kick(Component reason) {
        if (!isOnline()) return;
        server.print("[kick " + name + "] ", StandInServer.plain(reason));
        server.quit(this);
    }
}
