// Stand-in for the app's config server, written for this project from the app's calls: answers
// POST api/queryConfigByKey and api/getPolicy from config.json and policy.html in its data folder.
// Run: java configserver.ConfigServer [port=8090] [dataDir=stubs/configserver]
package configserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class ConfigServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ConfigServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port; see getAddress()). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/queryConfigByKey", ex -> handle(ex, () -> queryConfig(dataDir, readForm(ex).get("key"))));
        server.createContext("/api/getPolicy", ex -> handle(ex, () -> policy(dataDir)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/configserver");
        HttpServer server = start(port, dir);
        System.out.println("Config server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + dir.getAbsolutePath());
    }

    /** {"code":200,"obj":{...},"closeAd":N,"vacation":N}; an unknown key gives code 404. */
    static JsonObject queryConfig(File dataDir, String key) throws IOException {
        JsonObject all;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "config.json").toPath(), StandardCharsets.UTF_8)) {
            all = GSON.fromJson(reader, JsonObject.class);
        }
        JsonObject out = new JsonObject();
        JsonElement entry = key == null || all == null ? null : all.get(key);
        if (entry == null || !entry.isJsonObject()) {
            out.addProperty("code", 404);
            out.addProperty("closeAd", 0);
            out.addProperty("vacation", 0);
            return out;
        }
        JsonObject e = entry.getAsJsonObject();
        out.addProperty("code", 200);
        if (e.has("obj")) {
            out.add("obj", e.get("obj"));
        }
        out.addProperty("closeAd", e.has("closeAd") ? e.get("closeAd").getAsInt() : 0);
        out.addProperty("vacation", e.has("vacation") ? e.get("vacation").getAsInt() : 0);
        return out;
    }

    /** The policy page, entity-escaped: the app turns it back into markup with Html.fromHtml. */
    static JsonObject policy(File dataDir) throws IOException {
        String html = new String(Files.readAllBytes(new File(dataDir, "policy.html").toPath()), StandardCharsets.UTF_8);
        String escaped = html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        JsonObject obj = new JsonObject();
        obj.addProperty("privContent", escaped);
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.add("obj", obj);
        return out;
    }

    private interface Answer {
        JsonObject get() throws IOException;
    }

    private static void handle(HttpExchange ex, Answer answer) throws IOException {
        int status = 200;
        JsonObject body;
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            status = 405;
            body = new JsonObject();
            body.addProperty("code", 405);
        } else {
            try {
                body = answer.get();
            } catch (Exception e) {
                status = 500;
                body = new JsonObject();
                body.addProperty("code", 500);
                body.addProperty("msg", String.valueOf(e));
            }
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
