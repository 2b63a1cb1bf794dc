// Stand-in for the fitness blog's JSON API, not the real blog: answers ?json=get_recent_posts and
// ?json=get_related_posts (each honouring count) with posts from a data file, one post's JSON per
// line (stubs/posts.jsonl by default); any other request gets an error status.
// Run: java stubs/BlogApi.java PORT [DATA_FILE]  (PORT 0 takes a free one). It prints its base
// address, then the path of each request it gets.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BlogApi {

    public static void main(String[] args) throws Exception {
        String data = args.length > 1 ? args[1] : "stubs/posts.jsonl";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI());
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            String method = query.get("json");
            String body;
            if ("get_recent_posts".equals(method) || "get_related_posts".equals(method)) {
                List<String> posts = Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8).stream()
                        .filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
                int count = query.containsKey("count") ? Math.min(Integer.parseInt(query.get("count")), posts.size()) : posts.size();
                body = "{\"status\":\"ok\",\"count\":" + count + ",\"posts\":[" + String.join(",", posts.subList(0, count)) + "]}";
            } else {
                body = "{\"status\":\"error\",\"error\":\"Unknown method\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }
}
