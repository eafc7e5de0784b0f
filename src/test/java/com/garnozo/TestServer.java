package com.garnozo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.entity.Player;

import standin.StandInServer;
import standin.VpnLookup;

/**
 * The stand-in server on a temporary folder, with GarnoZo loaded from target/classes.
 */
class TestServer {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final StandInServer server;
    final GarnoZoPlugin plugin;
    final File dataFolder;

    TestServer(Path folder) {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        plugin = (GarnoZoPlugin) server.load(new File("target/classes"));
        dataFolder = plugin.getDataFolder();
    }

    TestServer set(String path, Object value) {
        plugin.getConfig().set(path, value);
        return this;
    }

    /** Starts the VPN lookup stand-in on a free loopback port and points antivpn.api-url at it. */
    HttpServer lookup() throws IOException {
        HttpServer lookup = VpnLookup.start(0, Path.of("stubs/proxy-ranges.txt"));
        set("antivpn.enabled", true).set("antivpn.api-url", "http://127.0.0.1:" + lookup.getAddress().getPort() + "/json/%s");
        return lookup;
    }

    /** Runs the typed lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) server.line(line);
        return since(from);
    }

    String ticks(int count) {
        int from = out.size();
        for (int i = 0; i < count; i++) server.tick();
        return since(from);
    }

    /** Ticks until the output holds the text, for at most five seconds; returns all output. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !all().contains(text); i++) {
            server.tick();
            Thread.sleep(20);
        }
        return all();
    }

    String all() { return out.toString(StandardCharsets.UTF_8); }

    Player player(String name) { return server.getPlayer(name); }

    private String since(int from) {
        byte[] bytes = out.toByteArray();
        return new String(Arrays.copyOfRange(bytes, from, bytes.length), StandardCharsets.UTF_8);
    }
}
