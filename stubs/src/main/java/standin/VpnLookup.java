// Stand-in for the VPN lookup service that antivpn.api-url names (see README.md): on loopback,
// GET /json/<ip> answers from a ranges file of "<CIDR> proxy" and "<CIDR> hosting" lines.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public final class VpnLookup {
    private record Range(byte[] network, int bits, String kind) {
        boolean holds(InetAddress address, String wanted) {
            byte[] bytes = address.getAddress();
            if (!kind.equals(wanted) || bytes.length != network.length) return false;
            for (int i = 0; i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                if ((bytes[i / 8] & mask) != (network[i / 8] & mask)) return false;
            }
            return true;
        }
    }

    private VpnLookup() {}

    /** Serves on 127.0.0.1 at the port (0 for a free one) until stopped. */
    public static HttpServer start(int port, Path rangesFile) throws IOException {
        List<Range> ranges = new ArrayList<>();
        for (String line : Files.readAllLines(rangesFile)) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2 || words[0].startsWith("#")) continue;
            String[] cidr = words[0].split("/");
            InetAddress network = StandInServer.literal(cidr[0]);
            if (network == null) throw new IOException("not a CIDR range: " + words[0]);
            int bits = cidr.length > 1 ? Integer.parseInt(cidr[1]) : network.getAddress().length * 8;
            ranges.add(new Range(network.getAddress(), bits, words[1]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json/", exchange -> {
            InetAddress ip = StandInServer.literal(exchange.getRequestURI().getPath().substring("/json/".length()));
            String body = ip == null ? "{\"status\":\"fail\"}"
                    : "{\"status\":\"success\",\"proxy\":" + ranges.stream().anyMatch(r -> r.holds(ip, "proxy"))
                    + ",\"hosting\":" + ranges.stream().anyMatch(r -> r.holds(ip, "hosting")) + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Arguments: the port and the ranges file. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/proxy-ranges.txt"));
        System.out.println("VPN lookup: set antivpn.api-url to http://127.0.0.1:" + server.getAddress().getPort() + "/json/%s");
    }
}
