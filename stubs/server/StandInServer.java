// Stands in for the app's remote settings server and the IP country lookup service, which can't be had:
// GET /settings.json answers settings.json beside this file, GET /json/ answers {"countryCode": ...} for the
// caller's address from countries.txt ("address country" lines). Listens on 127.0.0.1 only.
// Run: java stubs/server/StandInServer.java [port (default 8765)] [folder (default this file's)]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StandInServer {

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/settings.json", exchange -> send(exchange, Files.readString(dir.resolve("settings.json"))));
        server.createContext("/json/", exchange -> {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            send(exchange, "{\"countryCode\": \"" + country(dir.resolve("countries.txt"), address) + "\"}");
        });
        server.start();
        return server;
    }

    static String country(Path table, String address) throws IOException {
        for (String line : Files.readAllLines(table)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals(address)) {
                return parts[1];
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        // Run from source, the code source is this .java file.
        Path dir = args.length > 1 ? Path.of(args[1])
                : Path.of(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        HttpServer server = start(port, dir);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + dir);
    }
}
