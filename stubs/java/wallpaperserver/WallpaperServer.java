package wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's JSON wallpaper server (the real one cannot be had here). It reads its
 * categories and wallpapers from stubs/data/wallpapers.txt, serves the images of stubs/data/images
 * and keeps the view and download counts in memory. It listens on the loopback address only.
 *
 * Start: java stubs/java/wallpaperserver/WallpaperServer.java [port] [data folder]
 */
public class WallpaperServer {

    public static final int DEFAULT_PORT = 8089;
    static final int PAGE_SIZE = 12;

    private final HttpServer http;
    private final Path dataDir;
    private final List<String[]> categories = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();

    static class Wall {
        int id, cid, views, downloads;
        String tags, image;
    }

    private WallpaperServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(dataDir.resolve("wallpapers.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("category")) {
                categories.add(new String[]{f[1], f[2], f[3]});
            } else if (f[0].equals("wallpaper")) {
                Wall w = new Wall();
                w.id = Integer.parseInt(f[1]);
                w.cid = Integer.parseInt(f[2]);
                w.tags = f[3];
                w.image = f[4];
                w.views = Integer.parseInt(f[5]);
                w.downloads = Integer.parseInt(f[6]);
                walls.add(w);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public static WallpaperServer start(int port, Path dataDir) throws IOException {
        return new WallpaperServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        start(port, dir);
        System.out.println("Wallpaper server stand-in on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.startsWith("/images/")) {
                Path file = dataDir.resolve("images").resolve(path.substring(8)).normalize();
                if (!file.startsWith(dataDir.resolve("images")) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                }
                return;
            }
            String json = answer(path, query, base);
            if (json == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The JSON answer of an API call, or null for an unknown path or id.
     */
    private synchronized String answer(String path, Map<String, String> query, String base) {
        List<Wall> list = new ArrayList<>(walls);
        Comparator<Wall> newestFirst = Comparator.comparingInt((Wall w) -> w.id).reversed();
        switch (path) {
            case "/api/categories":
                StringBuilder out = new StringBuilder("{\"HD_WALLPAPER\":[");
                for (String[] c : categories) {
                    int count = 0;
                    for (Wall w : walls) {
                        if (String.valueOf(w.cid).equals(c[0])) count++;
                    }
                    if (out.charAt(out.length() - 1) == '}') out.append(',');
                    out.append("{\"cid\":").append(c[0]).append(",\"category_name\":").append(quote(c[1]))
                            .append(",\"category_image\":").append(quote(base + "images/" + c[2]))
                            .append(",\"category_image_thumb\":").append(quote(base + "images/" + c[2]))
                            .append(",\"category_total_wall\":").append(count).append('}');
                }
                return out.append("]}").toString();
            case "/api/latest":
                list.sort(newestFirst);
                return page(list, query, base);
            case "/api/most_viewed":
                list.sort(Comparator.comparingInt((Wall w) -> -w.views).thenComparing(newestFirst));
                return page(list, query, base);
            case "/api/most_downloaded":
                list.sort(Comparator.comparingInt((Wall w) -> -w.downloads).thenComparing(newestFirst));
                return page(list, query, base);
            case "/api/random":
                Collections.shuffle(list);
                return wallpapers(list, list.size(), base);
            case "/api/category":
                String cid = String.valueOf(Integer.parseInt(query.get("id")));
                if (categories.stream().noneMatch(c -> c[0].equals(cid))) return null;
                list.removeIf(w -> !String.valueOf(w.cid).equals(cid));
                list.sort(newestFirst);
                return page(list, query, base);
            case "/api/search":
                // each word of the query is to be found in the tags or the category's name
                String[] words = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
                list.removeIf(w -> words[0].isEmpty() || !Arrays.stream(words).allMatch(
                        word -> (w.tags + "," + categoryName(w)).toLowerCase(Locale.ROOT).contains(word)));
                list.sort(newestFirst);
                return wallpapers(list, list.size(), base);
            case "/api/view":
            case "/api/download":
                Wall wall = find(Integer.parseInt(query.get("id")));
                if (wall == null) return null;
                boolean view = path.equals("/api/view");
                int total = view ? ++wall.views : ++wall.downloads;
                return "{\"" + (view ? "total_views" : "total_download") + "\":" + total + "}";
            default:
                return null;
        }
    }

    /**
     * Page n (from 1) of PAGE_SIZE wallpapers; num is the size of the whole list.
     */
    private String page(List<Wall> list, Map<String, String> query, String base) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (page < 1) throw new NumberFormatException("page " + page);
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return wallpapers(list.subList(from, Math.min(from + PAGE_SIZE, list.size())), list.size(), base);
    }

    private String wallpapers(List<Wall> list, int num, String base) {
        StringBuilder out = new StringBuilder("{\"HD_WALLPAPER\":[");
        for (int i = 0; i < list.size(); i++) {
            Wall w = list.get(i);
            out.append(i > 0 ? "," : "").append("{\"id\":").append(w.id)
                    .append(",\"total_views\":").append(w.views)
                    .append(",\"wallpaper_image\":").append(quote(base + "images/" + w.image))
                    .append(",\"category_name\":").append(quote(categoryName(w)))
                    .append(",\"wall_tags\":").append(quote(w.tags))
                    .append(",\"num\":").append(num).append('}');
        }
        return out.append("]}").toString();
    }

    private String categoryName(Wall w) {
        for (String[] c : categories) {
            if (c[0].equals(String.valueOf(w.cid))) return c[1];
        }
        return "";
    }

    private Wall find(int id) {
        for (Wall w : walls) {
            if (w.id == id) return w;
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
