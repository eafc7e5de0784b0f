// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** IP bans held in memory for the run. */
public class BanList {
    public enum Type { IP }

    private record Ban(String reason, Date expires) {}

    private final Map<String, Ban> bans = new ConcurrentHashMap<>();

    /** A null expiry never ends. */
    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target, new Ban(String.valueOf(reason), expires == null ? new Date(Long.MAX_VALUE) : expires));
    }

    /** The ban's reason while target is banned, else null. */
    public String banReason(String target) {
        Ban ban = bans.get(target);
        return ban != null && ban.expires().after(new Date()) ? ban.reason() : null;
    }
}
