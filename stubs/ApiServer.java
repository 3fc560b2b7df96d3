/*
 * Stand-in for the project's API server, the one the app's sync (ApiUpdateJob) and uploads
 * (AddAttachmentJob, AddQuestionJob) talk to. It keeps records in memory, loaded from a JSON data
 * file, and computes every answer from them:
 *   GET  /projects?since=T                  projects changed after T
 *   GET  /projects/{guid}/workfolders?since=T  work folders of a project changed after T
 *   GET  /projects/{guid}/items?since=T     work items of a project changed after T
 *   GET  /findings?parent=G                 findings of a work folder
 *   GET  /attachments?parent=G              attachments of a work folder or finding
 *   POST /attachments                       stores one (AttachmentKey is its parent; ImageBase64 needed)
 *   POST /questions                         stores one (questionText needed)
 * A GET answers {"timestamp": now, "data": [records]}; a POST {"RecordGuid": new guid}; an error
 * {"error": text} with status 400 (bad request), 401 (no user in the Basic authorization) or 404.
 * T is "yyyy-MM-ddTHH:mm:ss.SSS" (UTC); each record carries the time it changed in "UpdatedAt".
 * Start: java stubs/ApiServer.java stubs/sample-data.json 8080   (port 0 takes a free one)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

public final class ApiServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private final Map<String, List<Map<String, Object>>> store = new HashMap<>();
    private long lastStamp;
    public final HttpServer http;

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("API stand-in at http://localhost:" + server.http.getAddress().getPort() + "/");
    }

    /** Starts it with the sample data on a free port and points the app (api.base) at it. */
    public static ApiServer startSample() throws IOException {
        ApiServer server = new ApiServer(Path.of("stubs/sample-data.json"), 0);
        System.setProperty("api.base", "http://localhost:" + server.http.getAddress().getPort() + "/");
        return server;
    }

    @SuppressWarnings("unchecked")
    public ApiServer(Path data, int port) throws IOException {
        Map<String, Object> file = (Map<String, Object>) new Json(Files.readString(data)).read();
        for (String kind : new String[]{"projects", "workfolders", "items", "findings", "attachments", "questions"}) {
            List<Map<String, Object>> records = (List<Map<String, Object>>) file.getOrDefault(kind, new ArrayList<>());
            for (Map<String, Object> record : records) record.putIfAbsent("UpdatedAt", stamp());
            store.put(kind, records);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The stored records of one kind, e.g. "attachments". */
    public synchronized List<Map<String, Object>> records(String kind) {
        return new ArrayList<>(store.get(kind));
    }

    /** Now, but always later than any time handed out before, so "changed after T" never misses. */
    private synchronized String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return TIME.format(Instant.ofEpochMilli(lastStamp));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? "" : new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), StandardCharsets.UTF_8).split(":")[0];
            String[] path = exchange.getRequestURI().getPath().split("/");
            String kind = path[path.length - 1];
            if (user.isEmpty()) {
                status = 401;
                answer = Map.of("error", "no user");
            } else if (!store.containsKey(kind)) {
                status = 404;
                answer = Map.of("error", "no " + kind);
            } else if (exchange.getRequestMethod().equals("POST")) {
                answer = post(kind, (Map<?, ?>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).read());
            } else {
                answer = get(path, kind, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object get(String[] path, String kind, Map<String, String> query) {
        String since = query.getOrDefault("since", "");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> record : store.get(kind)) {
            boolean changed = ((String) record.get("UpdatedAt")).compareTo(since) > 0;
            if (path.length == 4 ? changed && path[2].equals(record.get("projectRecordGuid"))
                    : kind.equals("projects") ? changed : String.valueOf(record.get("ParentRecordGuid")).equals(query.get("parent"))) {
                data.add(record);
            }
        }
        return Map.of("timestamp", stamp(), "data", data);
    }

    private Object post(String kind, Map<?, ?> body) {
        String[] needed = kind.equals("attachments") ? new String[]{"AttachmentKey", "ImageBase64"}
                : kind.equals("questions") ? new String[]{"questionText"} : null;
        if (needed == null) throw new IllegalArgumentException("cannot post " + kind);
        for (String field : needed) {
            if (!(body.get(field) instanceof String) || ((String) body.get(field)).isEmpty()) {
                throw new IllegalArgumentException("missing " + field);
            }
        }
        Map<String, Object> record = new LinkedHashMap<>();
        body.forEach((key, value) -> record.put((String) key, value));
        record.put("RecordGuid", UUID.randomUUID().toString());
        if (kind.equals("attachments")) record.put("ParentRecordGuid", body.get("AttachmentKey"));
        record.put("UpdatedAt", stamp());
        store.get(kind).add(record);
        return Map.of("RecordGuid", record.get("RecordGuid"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((key, item) -> out.add(json(key) + ":" + json(item)));
            return out.toString();
        }
        if (value instanceof List) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(item -> out.add(json(item)));
            return out.toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** Reads JSON into maps, lists, strings, BigDecimals, booleans and nulls. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object read() {
            char c = next();
            if (c == '{' || c == '[') {
                char end = c == '{' ? '}' : ']';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                at++;
                while (next() != end) {
                    if (c == '[') {
                        list.add(read());
                    } else {
                        String key = (String) read();
                        if (next() != ':') throw new IllegalArgumentException("':' expected at " + at);
                        at++;
                        map.put(key, read());
                    }
                    if (next() == ',') at++;
                }
                at++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                while ((c = text.charAt(++at)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(++at);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if ("bfnrt".indexOf(c) >= 0) {
                            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                        }
                    }
                    out.append(c);
                }
                at++;
                return out.toString();
            }
            int start = at;
            while (at < text.length() && ",:}] \t\r\n".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                    : word.equals("null") ? null : new BigDecimal(word);
        }

        /** Skips white space and returns the next character. */
        private char next() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }
    }
}
