// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {}

    public static void setServer(StandInServer s) { server = s; }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
