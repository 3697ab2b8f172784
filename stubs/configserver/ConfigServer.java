package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the game's config server: serves the songs config JSON file that it is given at
 * start as GET /api/getVocalSongsConfig (any locale) on 127.0.0.1. The app reaches it when the
 * system property zaltavel.vocal.configUrl is http://127.0.0.1:PORT.
 * Run: java -cp target/classes configserver.ConfigServer stubs/configserver/songs.json 8080
 */
public final class ConfigServer {
    private ConfigServer() {
    }

    /** Starts serving the file; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(Path songsJson, int port) throws IOException {
        final byte[] body = Files.readAllBytes(songsJson);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/getVocalSongsConfig", exchange -> {
            boolean get = "GET".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(get ? 200 : 405, get ? body.length : -1);
            if (get) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
