/*
 * Drives GarnoZo end to end through TestServer. Each test builds a fresh server on a JUnit
 * temporary folder and feeds it typed lines: joins with an IP and permissions, chats, commands and
 * plugin entries. It then advances ticks and asserts on the captured console and player output and
 * on files in the plugin's data folder. Config values set with set() take effect on the next step.
 * The VPN tests start a local HTTP lookup and poll with await, because its answers arrive outside
 * the tick loop.
 */
package com.garnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job in ../shared/jobs.md, through the plug-in as the server loads it.
 */
class JobsTest {

    /**
     * JUnit gives each test method a new empty folder, so config.yml, pins.yml and incidents.log
     * never carry over between tests.
     */
    @TempDir Path dir;

    /**
     * Reads the whole incident log; Files.readString throws if incidents.log does not exist yet,
     * so call it only after something has been logged.
     */
    private String log(TestServer s) throws Exception {
        return Files.readString(new File(s.dataFolder, "incidents.log").toPath());
    }

    @Test
    void enablesScansAtStartupAndDisables() {
        TestServer s = new TestServer(dir);
        assertTrue(s.all().contains("GarnoZo berhasil diaktifkan!"));
        assertTrue(new File(s.dataFolder, "config.yml").isFile());
        // Each command must be known to the server; otherwise the reply would contain "Unknown
        // command".
        for (String command : List.of("scanplugins", "cspin", "csip", "opcheck", "cslog", "csspam", "csvpn")) {
            assertFalse(s.run("/" + command).contains("Unknown command"), command);
        }
        // The startup scan lands in tick 99 or 100: 98 ticks show nothing, and the next 2 reach
        // it. The single plugin counted is GarnoZo itself, since no plugin line was run.
        assertFalse(s.ticks(98).contains("Scan selesai"));
        assertTrue(s.ticks(2).contains("Scan selesai. 1 plugin. 0 mencurigakan."));
        // Stopping the server disables the plugin, which prints its farewell line with the
        // [GarnoZo] prefix.
        s.server.stop();
        assertTrue(s.all().contains("[GarnoZo] GarnoZo dinonaktifkan."));
    }

    @Test
    void scanPluginsFlagsEachReasonAndAnswersACleanServer() throws Exception {
        TestServer s = new TestServer(dir);
        // Checked before any plugin line is added, so only GarnoZo is present.
        assertTrue(s.run("/scanplugins").contains("Tidak ada plugin mencurigakan!"));
        // Of the five plugins only EssentialsX passes. MyBackdoorX contains the blacklisted word
        // backdoor, ab is too short, xkcdqwrtzp reads as random and WorldEdit is loaded disabled,
        // which gives the count of 4.
        String out = s.run("join Boss 127.0.0.5 garnozo.notify", "join Steve 127.0.0.2", "plugin MyBackdoorX 1.0", "plugin ab 1.0",
                "plugin xkcdqwrtzp 2.0", "plugin EssentialsX 2.20", "plugin WorldEdit 7.3 disabled", "/scanplugins");
        assertTrue(out.contains("Mencurigakan: 4"));
        for (String reason : List.of("BLACKLIST:backdoor", "NAMA_TERLALU_PENDEK", "NAMA_RANDOM", "PLUGIN_DISABLED")) {
            assertTrue(out.contains("Alasan: " + reason), reason);
        }
        assertFalse(out.contains("EssentialsX"));
        // The summary reaches only holders of garnozo.notify: Boss gets it, and Steve, joined with
        // no permissions, gets nothing.
        assertTrue(out.contains("[to Boss] [GarnoZo] Scan: 4 plugin mencurigakan!"));
        assertFalse(out.contains("[to Steve]"));
        // Log lines read type | player | ip | detail, with SERVER and "-" when no player is
        // involved.
        assertTrue(log(s).contains("PLUGIN_SCAN | SERVER | - | 4 suspicious plugins"));
    }

    @Test
    void adminSetsThenVerifiesPin() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Admin 127.0.0.3 garnozo.admin");
        // An admin with no stored PIN is prompted to set one within 20 ticks of joining.
        assertTrue(s.ticks(20).contains("[to Admin] ⚠ SETUP PIN DIPERLUKAN"));
        assertTrue(s.run("cmd Admin /cspin set 123456").contains("PIN berhasil diset!"));
        UUID uuid = s.player("Admin").getUniqueId();
        // pins.yml maps the UUID to the hex SHA-256 expected for 123456, not to the PIN itself.
        assertTrue(Files.readString(new File(s.dataFolder, "pins.yml").toPath()).contains(uuid + ": 8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92"));
        // Rejoining starts a new session; with a PIN on file, the admin gets the verification
        // title instead of the setup prompt.
        s.run("quit Admin", "join Admin 127.0.0.3 garnozo.admin");
        assertTrue(s.ticks(20).contains("[title Admin] 🔐 VERIFIKASI ADMIN | Ketik /cspin <PIN kamu>"));
        assertTrue(s.run("cmd Admin /cspin 123456").contains("PIN benar! Akses admin aktif."));
        // /cspin set is refused to a player without garnozo.admin.
        assertTrue(s.run("join Steve 127.0.0.2", "cmd Steve /cspin set 123456").contains("[to Steve] Hanya untuk admin."));
    }

    @Test
    void protectedAdminCommandsWaitForThePin() {
        TestServer s = new TestServer(dir);
        s.run("join Admin 127.0.0.3 garnozo.admin");
        s.ticks(20);
        // No PIN exists yet, so the admin is unverified and /cslog answers with the PIN prompt
        // instead of a log page.
        String out = s.run("cmd Admin /cslog");
        assertTrue(out.contains("Masukkan PIN dulu"));
        assertFalse(out.contains("GarnoZo Log"));
        // Setting the PIN also verifies this session, since the same /cslog now shows the log
        // without /cspin <PIN>.
        s.run("cmd Admin /cspin set 123456");
        assertTrue(s.run("cmd Admin /cslog").contains("GarnoZo Log"));
    }

    @Test
    void adminIpWhitelistKicksAWrongIpAndReportsAnAdminWithoutEntry() throws Exception {
        // Entries are name:ip, so Admin is allowed only from 127.0.0.50.
        TestServer s = new TestServer(dir).set("adminprotect.ip-whitelist.enabled", true)
                .set("adminprotect.ip-whitelist.entries", List.of("Admin:127.0.0.50"));
        // The violation is announced while the join is handled, but the kick only arrives on the
        // following tick.
        assertTrue(s.run("join Admin 127.0.0.3 garnozo.admin").contains("IP VIOLATION! Admin: Admin | IP: 127.0.0.3"));
        assertTrue(s.ticks(1).contains("[kick Admin] ⛔ IP Tidak Diizinkan"));
        assertTrue(log(s).contains("IP_VIOLATION | Admin | 127.0.0.3"));
        // An admin with no entry at all is reported to staff but not kicked.
        assertTrue(s.run("join Boss 127.0.0.4 garnozo.admin").contains("Admin Boss tidak di IP whitelist. IP: 127.0.0.4"));
        assertFalse(s.ticks(1).contains("[kick Boss]"));
    }

    @Test
    void csipListsEntriesAndTellsMyIp() {
        // PIN checks are off here so /csip answers without a verification step.
        TestServer s = new TestServer(dir).set("adminprotect.ip-whitelist.entries", List.of("Admin:127.0.0.3"))
                .set("adminprotect.pin.enabled", false);
        String out = s.run("join Admin 127.0.0.3 garnozo.admin", "cmd Admin /csip list", "cmd Admin /csip myip");
        // Entries are listed as written in config; myip also prints the caller's own entry ready
        // to paste.
        assertTrue(out.contains("[to Admin]  • Admin:127.0.0.3"));
        assertTrue(out.contains("[to Admin] IP kamu: 127.0.0.3"));
        assertTrue(out.contains("[to Admin] Tambah ke config.yml: \"Admin:127.0.0.3\""));
    }

    @Test
    void unauthorizedOpIsDeoppedAndKickedWhileAnAllowedOpStays() throws Exception {
        // The lowercase boss still protects the player Boss, so allowed-ops is matched without
        // regard to case.
        TestServer s = new TestServer(dir).set("adminprotect.op-monitor.allowed-ops", List.of("boss"));
        s.run("join Op 127.0.0.6 op", "join Boss 127.0.0.5 op");
        Player op = s.player("Op");
        // The op check has acted within 3 ticks after the joins, by which time Op has lost op
        // status and been kicked.
        String out = s.ticks(3);
        assertFalse(op.isOp());
        assertTrue(out.contains("[kick Op] ⛔ OP Tidak Sah Terdeteksi"));
        assertTrue(out.contains("[to Boss] 🚨 ALERT - UNAUTHORIZED OP!"));
        // src:join_with_op records that the op status was found when the player joined.
        assertTrue(log(s).contains("UNAUTHORIZED_OP | Op | 127.0.0.6 | src:join_with_op"));
        assertTrue(s.player("Boss").isOp());
    }

    @Test
    void opcheckMarksOperators() {
        TestServer s = new TestServer(dir).set("adminprotect.op-monitor.allowed-ops", List.of("Boss"));
        String out = s.run("join Boss 127.0.0.5 op", "join Op 127.0.0.6 op", "/opcheck");
        // Operators on allowed-ops are tagged WHITELIST, and all others TIDAK SAH; the allowed
        // list is echoed at the end.
        assertTrue(out.contains("• Boss [WHITELIST]"));
        assertTrue(out.contains("• Op [TIDAK SAH!]"));
        assertTrue(out.contains("Allowed OPs: Boss"));
    }

    @Test
    void antiBypassCancelsInjectionUnlessBypassed() throws Exception {
        TestServer s = new TestServer(dir);
        // The semicolon marks the command as an injection attempt. It is cancelled before the
        // command runs, so no permission message follows.
        String out = s.run("join Eve 127.0.0.4", "cmd Eve /cslog; rm -rf");
        assertTrue(out.contains("[to Eve] ⚠ GarnoZo: Perintah diblokir! Alasan: command_injection"));
        assertFalse(out.contains("You do not have permission"));
        assertTrue(log(s).contains("ANTIBYPASS | Eve | 127.0.0.4 | command_injection | /cslog; rm -rf"));
        // garnozo.bypass skips the check, so the same line is not blocked.
        out = s.run("join Dev 127.0.0.7 garnozo.bypass", "cmd Dev /cslog; rm -rf");
        assertFalse(out.contains("Perintah diblokir"));
    }

    @Test
    void blockedCommandsWithOrWithoutNamespace() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Eve 127.0.0.4");
        assertTrue(s.run("cmd Eve /op Eve").contains("[to Eve] Command /op hanya bisa dari Console."));
        // Namespace and case are normalised: /Minecraft:OP matches the block list and is reported
        // as /minecraft:op.
        assertTrue(s.run("cmd Eve /Minecraft:OP Eve").contains("[to Eve] Command /minecraft:op hanya bisa dari Console."));
        assertTrue(log(s).contains("BLOCK_CMD | Eve | 127.0.0.4 | Coba: /minecraft:op"));
        // A bypass holder is not blocked, so the command reaches the server, which has no /op
        // registered here.
        assertTrue(s.run("join Dev 127.0.0.7 garnozo.bypass", "cmd Dev /op Dev").contains("[to Dev] Unknown command: /op"));
    }

    @Test
    void repeatedChatWarnsMutesThenBansTheIp() {
        TestServer s = new TestServer(dir);
        s.run("join Steve 127.0.0.2", "chat Steve halo");
        // The second identical message is the first violation: it is cancelled, so no chat line
        // appears.
        String out = s.run("chat Steve halo");
        assertTrue(out.contains("Alasan: duplicate_message") && !out.contains("<Steve> halo"));
        // The third identical message is the second violation, which mutes.
        assertTrue(s.run("chat Steve halo").contains("[to Steve] 🔇 Di-mute selama 5 menit!"));
        // While muted, every message is refused, not only repeats.
        assertTrue(s.run("chat Steve apa kabar").contains("Kamu di-mute!"));
        // Unmuting keeps the count at 2, so the next duplicate is the third violation and reaches
        // the ban threshold.
        s.run("/csspam unmute Steve");
        assertTrue(s.run("chat Steve halo").contains("[kick Steve] ⛔ Di-ban karena spam/exploit."));
        // The ban is on the IP, so a rejoin from it is refused and Steve is not online.
        assertTrue(s.run("join Steve 127.0.0.2").contains("[refused Steve]"));
        assertNull(s.player("Steve"));
    }

    @Test
    void csspamChecksUnmutesAndResets() {
        TestServer s = new TestServer(dir);
        s.run("join Steve 127.0.0.2", "chat Steve halo", "chat Steve halo", "chat Steve halo");
        // Three identical messages give two violations and a mute.
        assertTrue(s.run("/csspam check Steve").contains("Steve: pelanggaran=2 muted=true"));
        s.run("/csspam unmute Steve");
        assertTrue(s.run("/csspam check Steve").contains("pelanggaran=2 muted=false"));
        // After reset, halo is no longer treated as a duplicate and the count is back to 0.
        s.run("/csspam reset Steve");
        assertTrue(s.run("/csspam check Steve").contains("pelanggaran=0 muted=false"));
        assertTrue(s.run("chat Steve halo").contains("<Steve> halo"));
        assertTrue(s.run("/csspam check Nobody").contains("Player tidak ditemukan."));
    }

    @Test
    void proxyIsKickedAndLoggedWhileAnotherIpStays() throws Exception {
        TestServer s = new TestServer(dir);
        HttpServer lookup = s.lookup();
        s.run("join Ann 192.0.2.1", "join Bob 198.51.100.7");
        // The lookup answers off the tick loop, so the test ticks and sleeps until the kick text
        // appears.
        String out = s.await("[kick Bob]");
        assertTrue(out.contains("[kick Bob] ⛔ VPN/Proxy tidak diizinkan."));
        assertTrue(out.contains("[kick Bob] Matikan VPN lalu masuk lagi."));
        assertTrue(log(s).contains("ANTIVPN | Bob | 198.51.100.7"));
        // Extra ticks let any late answer for Ann arrive; she stays online.
        s.ticks(5);
        assertNotNull(s.player("Ann"));
        lookup.stop(0);
    }

    @Test
    void csvpnWhitelistDropsTheCachedAnswer() throws Exception {
        TestServer s = new TestServer(dir);
        HttpServer lookup = s.lookup();
        s.run("join Bob 198.51.100.7");
        s.await("[kick Bob]");
        lookup.stop(0);
        // The answer for this IP is cached, so Bob is kicked during the join itself even though
        // the lookup is down.
        assertTrue(s.run("join Bob 198.51.100.7").contains("[kick Bob]"));
        assertTrue(s.run("/csvpn whitelist 198.51.100.7").contains("Cache VPN IP 198.51.100.7 dihapus."));
        // With the cached answer gone, the join asks the stopped lookup again. The failure is
        // reported and Bob is let in.
        assertFalse(s.run("join Bob 198.51.100.7").contains("[kick Bob]"));
        s.await("Gagal cek IP");
        assertNotNull(s.player("Bob"));
    }

    @Test
    void cslogPagesEightEntriesAndAppendsToTheFile() throws Exception {
        // The kick threshold is raised to 10, so nine blocked /op attempts leave Eve online.
        TestServer s = new TestServer(dir).set("block-commands.kick-after-violations", 10);
        s.run("join Eve 127.0.0.4");
        for (int i = 0; i < 9; i++) s.run("cmd Eve /op " + i);
        String page1 = s.run("/cslog");
        // Pages hold 8 entries: 9 entries make pages 1/2, with 8 on the first page and 1 on the
        // second.
        assertTrue(page1.contains("GarnoZo Log (hal. 1/2)"));
        assertEquals(8, page1.split("BLOCK_CMD", -1).length - 1);
        assertTrue(page1.contains("Total: 9 entri"));
        assertEquals(1, s.run("/cslog 2").split("BLOCK_CMD", -1).length - 1);
        // The file keeps each entry on its own line, separate from the paged view.
        assertEquals(9, Files.readAllLines(new File(s.dataFolder, "incidents.log").toPath()).size());
    }

    @Test
    void resetPinFromAnotherPluginAsksForANewPin() {
        TestServer s = new TestServer(dir);
        s.run("join Admin 127.0.0.3 garnozo.admin", "cmd Admin /cspin set 123456");
        UUID uuid = s.player("Admin").getUniqueId();
        s.run("quit Admin");
        // Resetting through the static instance removes the stored PIN, so the next join asks for
        // setup again.
        GarnoZoPlugin.getInstance().getPinManager().resetPin(uuid);
        s.run("join Admin 127.0.0.3 garnozo.admin");
        assertTrue(s.ticks(20).contains("SETUP PIN DIPERLUKAN"));
    }
}
