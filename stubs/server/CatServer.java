// Stand-in for the app's server (api.example/index.php and images.example/img.php): the commands
// of the server's contract in DESIGN.md, with its state in memory. It starts with the cats listed
// in stubs/cats/cats.txt (picture|name|description). The app reaches it through the JVM's proxy
// settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so it takes absolute request targets.
// Run on its own: java -cp target/classes server.CatServer <port>
package server;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CatServer {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static class Cat {
        public int id;
        public String path;
        public int score;
        public String name;
        public String description;
        public String owner;
        public final List<Long> votes = new ArrayList<>();
    }

    // user id -> push registration id ("" until one is sent)
    public final Map<String, String> users = new HashMap<>();
    public final Map<String, Cat> cats = new LinkedHashMap<>();
    public final Map<String, byte[]> pictures = new HashMap<>();
    private final HttpServer http;

    public CatServer(int port) throws IOException {
        Path dir = Paths.get("stubs", "cats");
        for (String line : Files.readAllLines(dir.resolve("cats.txt"))) {
            String[] field = line.split("\\|", -1);
            Cat cat = AddCat(null, Files.readAllBytes(dir.resolve(field[0])));
            cat.name = field[1].isEmpty() ? null : field[1];
            cat.description = field[2].isEmpty() ? null : field[2];
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::Handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        CatServer server = new CatServer(Integer.parseInt(args[0]));
        System.out.println("Cat server on 127.0.0.1:" + server.Port());
    }

    public int Port() {
        return http.getAddress().getPort();
    }

    public void Stop() {
        http.stop(0);
    }

    private Cat AddCat(String owner, byte[] picture) {
        Cat cat = new Cat();
        cat.id = cats.size() + 1;
        cat.path = "cat" + cat.id;
        cat.owner = owner;
        cats.put(String.valueOf(cat.id), cat);
        pictures.put(cat.path, picture);
        return cat;
    }

    private synchronized void Handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        if (exchange.getRequestURI().getPath().endsWith("/img.php")) {
            answer = pictures.get(query);
        }
        else {
            String json = Command(query.split("/"), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            answer = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        }

        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        }
        else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    //
    // Command: answers one index.php command; null for an unknown command, user or cat (404)
    //
    private String Command(String[] c, String contentType, byte[] body) {
        String command = c[0] + (c.length > 1 ? "/" + c[1] : "") + "#" + c.length;
        boolean known_user = c.length > 2 && users.containsKey(c[c.length - 1]);
        Cat cat = c.length > 2 ? cats.get(c[2]) : null;
        List<Cat> list = new ArrayList<>(cats.values());

        switch (command) {
            case "user/request#2":
                String user = UUID.randomUUID().toString();
                users.put(user, "");
                return "{\"user_id\":" + Quote(user) + "}";
            case "user/gcm#4":
                if (!users.containsKey(c[2]))
                    return null;
                users.put(c[2], c[3]);
                return "{\"user_id\":" + Quote(c[2]) + ",\"registration_id\":" + Quote(c[3]) + "}";
            case "cat#1":
                Collections.shuffle(list);
                return ToJson(list.subList(0, 2));
            case "cat/score#4":
                if (cat == null || !known_user)
                    return null;
                cat.score++;
                cat.votes.add(System.currentTimeMillis());
                return ToJson(cat);
            case "cat/trending#2":
                long since = System.currentTimeMillis() - DAY;
                list.sort(Comparator.comparingLong((Cat k) -> k.votes.stream().filter(t -> t > since).count()).reversed());
                return ToJson(list);
            case "cat/top#2":
                list.sort(Comparator.comparingInt((Cat k) -> k.score).reversed());
                return ToJson(list);
            case "cat/my#3":
                if (!known_user)
                    return null;
                list.removeIf(k -> !c[2].equals(k.owner));
                return ToJson(list);
            case "cat/upload#3":
                // the multipart part "bitmap" holds the picture's bytes as they are
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String boundary = "--" + String.valueOf(contentType).replaceAll(".*boundary=", "");
                int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"bitmap\"")) + 4;
                int end = text.indexOf("\r\n" + boundary, start);
                if (!known_user || !text.contains("name=\"bitmap\"") || end < 0)
                    return null;
                return "{\"cat_id\":" + AddCat(c[2], Arrays.copyOfRange(body, start, end)).id + "}";
            case "cat/set#3":
                if (cat == null)
                    return null;
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                cat.name = form.get("name");
                cat.description = form.get("description");
                return ToJson(cat);
            default:
                return null;
        }
    }

    private static String ToJson(Cat cat) {
        return "{\"id\":" + cat.id + ",\"path\":" + Quote(cat.path) + ",\"score\":" + cat.score
                + ",\"name\":" + Quote(cat.name) + ",\"description\":" + Quote(cat.description) + "}";
    }

    private static String ToJson(List<Cat> list) {
        List<String> items = new ArrayList<>();
        for (Cat cat : list) {
            items.add(ToJson(cat));
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String Quote(String s) {
        if (s == null)
            return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                sb.append('\\').append(ch);
            else if (ch < 0x20)
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
