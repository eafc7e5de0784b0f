// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** IP bans held in memory for the run: target to expiry (null for never). */
public class BanList {
    public enum Type { IP }

    private final Map<String, Date> expiries = new ConcurrentHashMap<>();
    private final Map<String, String> reasons = new ConcurrentHashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        expiries.put(target, expires == null ? new Date(Long.MAX_VALUE) : expires);
        reasons.put(target, String.valueOf(reason));
    }

    /** The ban's reason while target is banned, else null. */
    public String banReason(String target) {
        Date until = expiries.get(target);
        return until != null && until.after(new Date()) ? reasons.get(target) : null;
    }
}
