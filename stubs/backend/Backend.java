/*
 * Stand-in for the app's backend, which cannot be had: one small server that keeps what it is
 * sent in memory. Run by with-backend.sh as `java Backend.java DATA_DIR KEYSTORE PASSWORD`; it
 * serves http on 127.0.0.1:80 and https on 127.0.0.1:443 (the hosts file points the app's host
 * names there).
 *   POST /api/plants/create      a check-in (JSON object): stored with an id and answered
 *   GET  /api/plants             every stored check-in, as a JSON array
 *   POST /api/devices/register   a push registration (form fields UserID, DeviceToken,
 *                                PhoneType): stored and answered as a JSON object
 *   GET  /api/devices/register   every registration received, as a JSON array
 *   GET  /json/NAME.json         the plant and bee lists, from DATA_DIR
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {
    /* A member of a flat JSON object: "key": "string" or "key": number/true/false/null */
    private static final Pattern MEMBER = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final Path dataDir;
    private final List<String> checkIns = new ArrayList<>();
    private final List<String> registrations = new ArrayList<>();

    Backend(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(Paths.get(args[0]));
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", backend);
            server.start();
        }
        System.out.println("backend: listening on 127.0.0.1:80 and :443");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("backend: " + method + " " + path + " " + body);

        if (method.equals("POST") && path.equals("/api/plants/create")) {
            Map<String, String> checkIn = new LinkedHashMap<>();
            checkIn.put("id", String.valueOf(checkIns.size() + 1));
            Matcher member = MEMBER.matcher(body);
            while (member.find()) {
                checkIn.put(member.group(1), member.group(2));
            }
            String json = toJson(checkIn);
            checkIns.add(json);
            send(exchange, 200, json);
        } else if (method.equals("GET") && path.equals("/api/plants")) {
            send(exchange, 200, "[" + String.join(",", checkIns) + "]");
        } else if (method.equals("POST") && path.equals("/api/devices/register")) {
            Map<String, String> registration = new LinkedHashMap<>();
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    registration.put(escape(decode(pair[0])), "\"" + escape(decode(pair[1])) + "\"");
                }
            }
            String json = toJson(registration);
            registrations.add(json);
            send(exchange, 200, json);
        } else if (method.equals("GET") && path.equals("/api/devices/register")) {
            send(exchange, 200, "[" + String.join(",", registrations) + "]");
        } else if (method.equals("GET") && path.matches("/json/[a-z]+\\.json")
                && Files.exists(dataDir.resolve(path.substring(6)))) {
            send(exchange, 200, Files.readString(dataDir.resolve(path.substring(6))));
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /* Members hold JSON as it was sent (keys without their quotes, values with theirs) */
    private static String toJson(Map<String, String> members) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> member : members.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(member.getKey()).append("\":").append(member.getValue());
        }
        return json.append('}').toString();
    }

    private static String decode(String formValue) {
        return URLDecoder.decode(formValue, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
