/*
 * Stand-in for the company's REST server, which can't be had here: a small working replacement
 * (JDK only) that answers the app's login, provinces, settings, wait messages, searches and
 * reports from the plain data files beside it (users.txt, province.tsv, settings.properties,
 * labels.tsv, subjects.tsv). It listens on loopback.
 *
 * Run from the repository root: java stubs/server/BackendServer.java [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The port that the app's R.string.endpoint names. */
    public static final int DEFAULT_PORT = 8089;

    private static final String[] REPORT_KEYS = {"denom", "formaLegale", "provSigla", "rea", "provcciaa", "ateco",
            "indirizzo", "citta", "cf", "piva", "dipendenti", "fatturato", "telefono", "email"};
    private static final String[] SEARCH_KEYS = {"denom", "prov", "formaLegale", "rea", "provcciaa", "cf", "citta",
            "provSigla", "data4small"};

    /** The settings file; the app gets every entry, and the server reads its own rules from it. */
    public final Properties settings = new Properties();
    /** The path of every request made with a session, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private final List<String[]> provinces = new ArrayList<String[]>();
    private final Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();
    private final List<Map<String, String>> subjects = new ArrayList<Map<String, String>>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> reportCounts = new ConcurrentHashMap<String, Integer>();
    private HttpServer server;

    public BackendServer(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        for (String[] user : rows(dataDir.resolve("users.txt"), ":")) {
            users.put(user[0], user[1]);
        }
        provinces.addAll(rows(dataDir.resolve("province.tsv"), "\t"));
        for (String[] label : rows(dataDir.resolve("labels.tsv"), "\t")) {
            labels.computeIfAbsent(label[0], k -> new ArrayList<String>()).add(label[1]);
        }
        List<String[]> table = rows(dataDir.resolve("subjects.tsv"), "\t");
        for (String[] row : table.subList(1, table.size())) {
            Map<String, String> subject = new LinkedHashMap<String, String>();
            for (int i = 0; i < row.length; i++) {
                subject.put(table.get(0)[i], row[i]);
            }
            subjects.add(subject);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(Paths.get("stubs", "server")).start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // Split before decoding, so that an encoded "/" stays inside its segment; a "+" in a
            // path is itself, not a space.
            String[] parts = exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), "UTF-8");
            }
            if ("POST".equals(exchange.getRequestMethod()) && "auth".equals(parts[0])) {
                login(exchange);
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie == null || !sessions.contains(cookie.replaceFirst("^JSESSIONID=", ""))) {
                send(exchange, 401, "");
                return;
            }
            requests.add(path);
            switch (parts[0]) {
                case "province":
                case "configparams":
                    String version = exchange.getRequestHeaders().getFirst("appVersionNumber");
                    if (version != null && Integer.parseInt(version) < Integer.parseInt(settings.getProperty("mg.min.app.version"))) {
                        exchange.getResponseHeaders().add("iwtMsg", settings.getProperty("mg.msg.bad.version"));
                        send(exchange, 204, null);
                    } else {
                        send(exchange, 200, "province".equals(parts[0]) ? provincesJson() : settingsJson());
                    }
                    break;
                case "guilabels4apprandom":
                    List<String> messages = new ArrayList<String>(labels.getOrDefault(parts[1], Collections.<String>emptyList()));
                    Collections.shuffle(messages);
                    List<String> picked = new ArrayList<String>();
                    for (String message : messages.subList(0, Math.min(Integer.parseInt(parts[2]), messages.size()))) {
                        picked.add(quote(message));
                    }
                    send(exchange, 200, "[" + String.join(",", picked) + "]");
                    break;
                case "search":
                    send(exchange, 200, search(parts[1], parts[2], parts.length > 3 ? parts[3] : null));
                    break;
                case "report":
                    // /report/<small|xsmall>/ND/<rea>/<provcciaa>/<cf>/<citta>/<provsigla>, "ND" for empty.
                    Map<String, String> company = find("cf", nd(parts[5]), null, null);
                    if (company == null) {
                        company = find("rea", nd(parts[3]), "provcciaa", nd(parts[4]));
                    }
                    report(exchange, parts[1], company);
                    break;
                case "reportpersone":
                    // /reportpersone/CF/<cf>/<provsigla>/0
                    report(exchange, "persone", find("cf", parts[2], null, null));
                    break;
                default:
                    send(exchange, 404, "");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String password = users.get(form.get("j_username"));
        if (password == null || !password.equals(form.get("j_password"))) {
            send(exchange, 401, "");
            return;
        }
        String sessionId = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.add(sessionId);
        send(exchange, 200, sessionId);
    }

    private String search(String what, String value, String province) {
        List<String> found = new ArrayList<String>();
        for (Map<String, String> subject : subjects) {
            boolean match;
            switch (what) {
                case "DENOM":
                    match = subject.get("denom").toLowerCase().contains(value.toLowerCase());
                    break;
                case "CF":
                    match = subject.get("cf").equalsIgnoreCase(value);
                    break;
                case "PIVA":
                    match = subject.get("piva").equals(value);
                    break;
                case "REA":
                    match = subject.get("rea").equals(value) && province != null;
                    break;
                default:
                    throw new IllegalArgumentException("unknown search: " + what);
            }
            if (match && (province == null || subject.get("provSigla").equalsIgnoreCase(province))) {
                found.add(object(subject, SEARCH_KEYS));
            }
        }
        return "[" + String.join(",", found) + "]";
    }

    /** Answers a report, counted per device, day and size; past the day's limit, 204. */
    private void report(HttpExchange exchange, String size, Map<String, String> subject) throws IOException {
        if (subject == null) {
            send(exchange, 404, "");
            return;
        }
        String key = exchange.getRequestHeaders().getFirst("deviceUniqueId") + "|" + LocalDate.now() + "|" + size;
        int limit = Integer.parseInt(settings.getProperty("mg.max.report." + size));
        if (reportCounts.merge(key, 1, Integer::sum) > limit) {
            send(exchange, 204, null);
            return;
        }
        send(exchange, 200, object(subject, REPORT_KEYS));
    }

    private Map<String, String> find(String key, String value, String otherKey, String otherValue) {
        for (Map<String, String> subject : subjects) {
            if (!value.isEmpty() && subject.get(key).equalsIgnoreCase(value)
                    && (otherKey == null || subject.get(otherKey).equalsIgnoreCase(otherValue))) {
                return subject;
            }
        }
        return null;
    }

    private String provincesJson() {
        List<String> items = new ArrayList<String>();
        for (String[] province : provinces) {
            items.add("{\"sigla\":" + quote(province[0]) + ",\"descrizione\":" + quote(province[1]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private String settingsJson() {
        List<String> items = new ArrayList<String>();
        for (String name : settings.stringPropertyNames()) {
            items.add("{\"keyName\":" + quote(name) + ",\"keyValue\":" + quote(settings.getProperty(name)) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String object(Map<String, String> subject, String[] keys) {
        List<String> fields = new ArrayList<String>();
        for (String key : keys) {
            fields.add(quote(key) + ":" + quote(subject.get(key)));
        }
        return "{" + String.join(",", fields) + "}";
    }

    /** A JSON string, non-ASCII escaped, so that any reader's charset decodes it. */
    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String nd(String segment) {
        return "ND".equals(segment) ? "" : segment;
    }

    private static List<String[]> rows(Path file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split(separator, -1));
            }
        }
        return rows;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
