/*
 * Stand-in for the app's backend: a small HTTP server on loopback only. The app's string
 * resources (homeurl, language_url, categories_url, random_category_url) point at it. Each answer
 * is computed from the request and the JSON data files beside this file. Port: system property
 * backend.port (default 8765); data folder: backend.data (default stubs/backend).
 * Start it with: java stubs/backend/LocalBackend.java
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class LocalBackend {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final Path data;

    private LocalBackend(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the configured port and returns it; stop() ends it. */
    public static LocalBackend start() throws IOException {
        LocalBackend backend = new LocalBackend(Integer.getInteger("backend.port", DEFAULT_PORT),
                Path.of(System.getProperty("backend.data", "stubs/backend")));
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend on http://127.0.0.1:" + Integer.getInteger("backend.port", DEFAULT_PORT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/images/")) {
                send(exchange, "image/png", image(path));
            } else if (path.equals("/home") && query.containsKey("lurl")) {
                send(exchange, "application/json", videos(query.get("lurl"), host));
            } else if (path.equals("/home") || path.equals("/categories")) {
                send(exchange, "application/json", json("categories.json", host));
            } else if (path.equals("/languages")) {
                send(exchange, "application/json", json("languages.json", host));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** The data file's text, with its image paths ("/images/...") made absolute for this host. */
    private byte[] json(String file, String host) throws IOException {
        return Files.readString(data.resolve(file)).replace("\"/images/", "\"" + host + "/images/")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The videos of one category: the entries of videos.json whose "category" equals it. */
    private byte[] videos(String category, String host) throws IOException {
        String all = new String(json("videos.json", host), StandardCharsets.UTF_8).trim();
        StringBuilder out = new StringBuilder("[");
        for (String entry : all.substring(1, all.length() - 1).split("(?<=\\})\\s*,")) {
            if (entry.contains("\"category\": \"" + category + "\"")) {
                out.append(out.length() > 1 ? "," : "").append(entry.trim());
            }
        }
        return out.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A small solid PNG whose colour follows the requested name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
