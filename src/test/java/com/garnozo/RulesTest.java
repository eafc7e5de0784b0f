package com.garnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules, branches and error paths that the jobs rest on, grouped by part.
 */
class RulesTest {

    @TempDir Path dir;

    // ── Anti-bypass and blocked commands ──

    @Test
    void antiBypassGivesEachReasonThenKicks() {
        TestServer s = new TestServer(dir).set("antibypass.kick-after-violations", 6);
        s.run("join Eve 127.0.0.4");
        String[][] cases = {{"/cslog a|b", "command_injection"}, {"/cslog a\u0001", "weird_characters"},
            {"/cslog %00", "null_byte"}, {"//cslog", "double_slash"},
            {"/cslog a\u200Bb", "unicode_bypass"}};
        for (String[] c : cases) assertTrue(s.run("cmd Eve " + c[0]).contains("Alasan: " + c[1]), c[0]);
        assertFalse(s.all().contains("[kick Eve]"));
        assertTrue(s.run("cmd Eve /cslog $x").contains("[kick Eve] ⛔ Di-kick karena aktivitas mencurigakan berulang."));
    }

    @Test
    void blockListMatchesWholeNamesAndKicksRepeats() {
        TestServer s = new TestServer(dir).set("block-commands.kick-after-violations", 2);
        s.run("join Eve 127.0.0.4");
        assertFalse(s.run("cmd Eve /opcheck").contains("Akses Ditolak"));
        assertTrue(s.run("cmd Eve /deop Eve").contains("Akses Ditolak"));
        assertTrue(s.run("cmd Eve /bukkit:reload").contains("[kick Eve] ⛔ Di-kick karena mencoba command terlarang berulang."));
    }

    // ── Anti-spam ──

    @Test
    void spamChecksEachReasonInOrder() {
        TestServer s = new TestServer(dir).set("antispam.max-messages", 3).set("antispam.ban-threshold", 100);
        s.run("join Steve 127.0.0.2");
        String[][] cases = {{"halo ${jndi:ldap://x} halo", "dangerous_pattern: ${jndi:"},
            {"hai\u200Bsemua", "unicode_bypass"}, {"!!!! a", "high_symbol_ratio"}, {"halo", null},
            {"halo", "duplicate_message"}, {"??!", null}, {"satu", null}, {"dua", "spam (4/3)"}};
        for (String[] c : cases) {
            String out = s.run("chat Steve " + c[0], "/csspam unmute Steve");
            if (c[1] == null) assertTrue(out.contains("<Steve> " + c[0]), c[0]);
            else assertTrue(out.contains("Alasan: " + c[1]), c[0]);
        }
        s.run("quit Steve", "join Steve 127.0.0.2");
        assertTrue(s.run("chat Steve satu").contains("<Steve> satu"));
        assertTrue(s.run("/csspam check Steve").contains("pelanggaran=5"));
        assertFalse(s.run("join Dev 127.0.0.7 garnozo.bypass", "chat Dev halo", "chat Dev halo").contains("Alasan"));
    }

    @Test
    void banAtThresholdWinsOverMuteAndExpiresAfterBanDays() {
        TestServer s = new TestServer(dir).set("antispam.ban-threshold", 2).set("antispam.ban-days", 0);
        s.run("join Steve 127.0.0.2", "chat Steve halo", "chat Steve halo");
        String out = s.run("chat Steve halo");
        assertFalse(out.contains("Di-mute"));
        assertTrue(out.contains("[kick Steve] Durasi: 0 hari"));
        assertTrue(s.run("join Steve 127.0.0.2").contains("Steve joined"));
    }

    // ── Admin PIN and session ──

    @Test
    void pinMustHaveTheConfiguredLengthInDigits() {
        TestServer s = new TestServer(dir);
        s.run("join Admin 127.0.0.3 garnozo.admin");
        assertTrue(s.run("cmd Admin /cspin set 12345").contains("PIN harus 6 digit angka!"));
        assertTrue(s.run("cmd Admin /cspin set 12a456").contains("PIN harus 6 digit angka!"));
        s.set("adminprotect.pin.length", 4);
        assertTrue(s.run("cmd Admin /cspin set 1234").contains("PIN berhasil diset!"));
        assertTrue(s.run("cmd Admin /cspin set 5678").contains("Sudah punya PIN."));
        assertTrue(s.run("cmd Admin /cspin change 0000 5678").contains("PIN lama tidak cocok!"));
        assertTrue(s.run("cmd Admin /cspin change 1234 56a8").contains("PIN baru harus 4 digit angka!"));
        assertTrue(s.run("cmd Admin /cspin change 1234 5678").contains("PIN berhasil diubah!"));
        assertTrue(s.run("cmd Admin /cspin 5678").contains("PIN benar!"));
    }

    private TestServer adminWithPin(TestServer s) {
        s.run("join Admin 127.0.0.3 garnozo.admin", "cmd Admin /cspin set 123456", "quit Admin",
                "join Admin 127.0.0.3 garnozo.admin");
        s.ticks(20);
        return s;
    }

    @Test
    void wrongPinsUpToMaxAttemptsKick() {
        TestServer s = adminWithPin(new TestServer(dir).set("adminprotect.pin.max-attempts", 2));
        assertTrue(s.run("cmd Admin /cspin 000000").contains("PIN salah! Sisa: 1"));
        assertTrue(s.run("cmd Admin /cspin 111111").contains("[kick Admin] ⛔ Terlalu banyak PIN salah."));
    }

    @Test
    void noPinWithinTimeoutKicks() {
        TestServer s = adminWithPin(new TestServer(dir).set("adminprotect.pin.timeout-seconds", 1));
        assertFalse(s.ticks(19).contains("[kick Admin]"));
        assertTrue(s.ticks(1).contains("[kick Admin] ⛔ Sesi Berakhir"));
    }

    @Test
    void idleSessionEndsAndAsksForThePinAgain() {
        TestServer s = adminWithPin(new TestServer(dir).set("adminprotect.session.idle-timeout-minutes", 0));
        s.run("cmd Admin /cspin 123456");
        String out = s.run("cmd Admin /cslog");
        assertTrue(out.contains("Sesi PIN berakhir (0 menit idle)"));
        assertFalse(out.contains("GarnoZo Log"));
        assertTrue(s.ticks(20).contains("[title Admin] 🔐 VERIFIKASI ADMIN"));
    }

    @Test
    void changedIpKicksOnlyWithKickOnIpChange() throws Exception {
        TestServer s = adminWithPin(new TestServer(dir));
        s.run("cmd Admin /cspin 123456");
        Field address = Player.class.getDeclaredField("address");
        address.setAccessible(true);
        address.set(s.player("Admin"), new InetSocketAddress(InetAddress.getByName("127.0.0.99"), 0));
        s.set("adminprotect.session.kick-on-ip-change", false);
        assertFalse(s.run("cmd Admin /cslog").contains("[kick Admin]"));
        s.set("adminprotect.session.kick-on-ip-change", true);
        String out = s.run("cmd Admin /cslog");
        assertTrue(out.contains("[kick Admin] ⛔ Sesi Tidak Valid"));
        assertFalse(out.contains("GarnoZo Log"));
    }

    @Test
    void ipWhitelistEntryKeepsAnIpv6AddressAndLogActionOnlyLogs() throws Exception {
        TestServer s = new TestServer(dir).set("adminprotect.ip-whitelist.enabled", true)
                .set("adminprotect.ip-whitelist.entries", List.of("admin:0:0:0:0:0:0:0:1", "boss:127.0.0.50"));
        String out = s.run("join Admin ::1 garnozo.admin") + s.ticks(1);
        assertFalse(out.contains("whitelist") || out.contains("VIOLATION") || out.contains("[kick"));
        s.set("adminprotect.ip-whitelist.action", "log");
        assertTrue(s.run("join Boss 127.0.0.5 garnozo.admin").contains("IP VIOLATION! Admin: Boss"));
        assertFalse(s.ticks(1).contains("[kick Boss]"));
        assertFalse(s.run("join Dev 127.0.0.6 garnozo.admin garnozo.bypass.admin").contains("Admin Dev"));
    }

    // ── Plugin scanner and incident log ──

    @Test
    void scannerNameRulesAtTheirEdges() {
        TestServer s = new TestServer(dir);
        String out = s.run("plugin abc 1", "plugin bcdfghjkl 1", "plugin bcd-fghjklm 1", "plugin bcdfghjkla 1",
                "plugin ExploitKit 1 disabled", "/scanplugins");
        assertTrue(out.contains("Mencurigakan: 3"));
        assertTrue(out.contains("⚠ bcdfghjkla 1"));
        assertTrue(out.contains("Alasan: BLACKLIST:exploit") && out.contains("Alasan: PLUGIN_DISABLED"));
    }

    @Test
    void cslogPagesAtTheEdgesAndKeepsMaxEntries() throws Exception {
        TestServer s = new TestServer(dir).set("adminprotect.action-log.max-entries", 2);
        s.run("join Eve 127.0.0.4", "cmd Eve /op", "cmd Eve /deop", "cmd Eve /stop");
        for (String page : List.of("0", "-3", "2")) {
            String out = s.run("/cslog " + page);
            assertTrue(out.contains("(hal. " + page + "/1)") && out.contains("Total: 2 entri"), page);
            assertFalse(out.contains("BLOCK_CMD"), page);
        }
        String first = s.run("/cslog x");
        assertTrue(first.contains("(hal. 1/1)") && first.contains("/deop") && !first.contains("Coba: /op"));
        assertEquals(3, Files.readAllLines(new File(s.dataFolder, "incidents.log").toPath()).size());
    }

    // ── Anti-VPN ──

    @Test
    void vpnAnswersHostingKicksFailAndDownLetIn() throws Exception {
        TestServer s = new TestServer(dir);
        HttpServer lookup = s.lookup();
        s.run("join Host 203.0.113.9");
        assertTrue(s.await("[kick Host]").contains("VPN BLOCKED >> Host"));
        s.set("antivpn.api-url", s.plugin.getConfig().getString("antivpn.api-url").replace("%s", "x%s"));
        s.run("join Bob 198.51.100.7");
        s.set("antivpn.api-url", "http://127.0.0.1:1/json/%s");
        s.run("join Eve 198.51.100.8");
        s.await("Gagal cek IP");
        s.ticks(5);
        assertNotNull(s.player("Bob"));
        assertNotNull(s.player("Eve"));
        lookup.stop(0);
    }

    @Test
    void vpnSkipsWhitelistedIpsAndBypass() throws Exception {
        TestServer s = new TestServer(dir).set("antivpn.whitelisted-ips", List.of("198.51.100.7"));
        HttpServer lookup = s.lookup();
        s.run("join Bob 198.51.100.7", "join Dev 198.51.100.8 garnozo.bypass", "join Eve 198.51.100.9");
        s.await("[kick Eve]");
        s.ticks(5);
        assertNotNull(s.player("Bob"));
        assertNotNull(s.player("Dev"));
        assertNull(s.player("Eve"));
        lookup.stop(0);
    }
}
