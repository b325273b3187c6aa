// Stand-in for the local fingerprint service (HTTP, /zkfinger/...) that BaseBioVerifyUtil and
// BaseBioVerifyAction call. Run on its own:
//   java -cp <classes> com.zk.stub.finger.FingerServiceStub [port]
// (or -Dfinger.port=N; default 18001). Binds to 127.0.0.1 only and keeps templates in memory.
// There is no real fingerprint algorithm: a request body is turned into a "template" (its
// trimmed UTF-8 text) and two templates match when they are equal. A match scores 100, anything
// else 0.
package com.zk.stub.finger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class FingerServiceStub implements HttpHandler {

    public static final int DEFAULT_PORT = 18001;
    private static final String BASE = "/zkfinger/";
    private static final int MATCH_SCORE = 100;

    /** Stored templates by id ("<userId>_<index>" in the callers), sorted by id. */
    private final Map<String, String> templates = new ConcurrentSkipListMap<String, String>();

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        String configured = args.length > 0 ? args[0] : System.getProperty("finger.port");
        if (configured != null && !configured.trim().isEmpty())
            port = Integer.parseInt(configured.trim());
        HttpServer server = start(port);
        System.out.println("Finger service stand-in listening on http://127.0.0.1:"
                + server.getAddress().getPort() + BASE);
    }

    /** Starts a service on 127.0.0.1:port (0 picks a free port) and returns the running server. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, new FingerServiceStub());
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("info")) {
                reply(exchange, 200, "{\"ret\":0,\"count\":" + templates.size() + "}");
            } else if (path.equals("extract")) {
                String template = toTemplate(readBody(exchange));
                if (template.isEmpty())
                    reply(exchange, 400, error("empty data"));
                else
                    reply(exchange, 200, "{\"ret\":0,\"template\":" + str(template) + "}");
            } else if (path.equals("clear")) {
                int count;
                synchronized (templates) {
                    count = templates.size();
                    templates.clear();
                }
                reply(exchange, 200, "{\"ret\":0,\"count\":" + count + "}");
            } else if (path.startsWith("db/")) {
                db(exchange, method, path.substring(3));
            } else if (path.equals("verify")) {
                verifyPair(exchange);
            } else if (path.startsWith("verify/")) {
                verifyStored(exchange, path.substring(7));
            } else {
                identify(exchange, query);
            }
        } catch (BadRequest e) {
            reply(exchange, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            reply(exchange, 500, error("internal error"));
        } finally {
            exchange.close();
        }
    }

    private void db(HttpExchange exchange, String method, String id) throws IOException {
        if (method.equals("POST")) {
            String template = toTemplate(readBody(exchange));
            if (template.isEmpty())
                throw new BadRequest(400, "empty data");
            templates.put(id, template);
            reply(exchange, 200, "{\"ret\":0,\"id\":" + str(id) + ",\"count\":" + templates.size() + "}");
        } else if (method.equals("GET")) {
            String template = templates.get(id);
            if (template == null)
                reply(exchange, 404, "{\"ret\":-1,\"msg\":\"not found\",\"id\":" + str(id) + "}");
            else
                reply(exchange, 200, "{\"ret\":0,\"id\":" + str(id) + ",\"template\":" + str(template) + "}");
        } else {
            int removed = templates.remove(id) != null ? 1 : 0;
            reply(exchange, 200, "{\"ret\":0,\"id\":" + str(id) + ",\"count\":" + removed + "}");
        }
    }

    /** Body "<probe>\r\n<template>" (or "\n"): score 100 when the two are equal, else 0. */
    private void verifyPair(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        int cut = body.indexOf('\n');
        if (cut < 0)
            throw new BadRequest(400, "two templates expected, one per line");
        String probe = body.substring(0, cut).trim();
        String other = body.substring(cut + 1).trim();
        reply(exchange, 200, "{\"ret\":0,\"score\":" + score(probe, other) + "}");
    }

    private void verifyStored(HttpExchange exchange, String id) throws IOException {
        String probe = toTemplate(readBody(exchange));
        String stored = templates.get(id);
        if (stored == null) {
            reply(exchange, 404, "{\"ret\":-1,\"msg\":\"not found\",\"id\":" + str(id) + ",\"score\":0}");
            return;
        }
        reply(exchange, 200, "{\"ret\":0,\"id\":" + str(id) + ",\"score\":" + score(probe, stored) + "}");
    }

    /** Matches the probe against every stored template; max_return (0 = no limit), min_score. */
    private void identify(HttpExchange exchange, Map<String, String> query) throws IOException {
        int maxReturn = intParam(query, "max_return");
        int minScore = intParam(query, "min_score");
        String probe = toTemplate(readBody(exchange));
        StringBuilder ids = new StringBuilder("[");
        int found = 0;
        for (Map.Entry<String, String> entry : templates.entrySet()) {
            if (maxReturn > 0 && found >= maxReturn)
                break;
            int score = score(probe, entry.getValue());
            if (score == 0 || score < minScore)
                continue;
            if (found++ > 0)
                ids.append(',');
            ids.append("{\"id\":").append(str(entry.getKey())).append(",\"score\":").append(score).append('}');
        }
        ids.append(']');
        reply(exchange, 200, "{\"ret\":0,\"count\":" + found + ",\"ids\":" + ids + "}");
    }

    private static int score(String a, String b) {
        return !a.isEmpty() && a.equals(b) ? MATCH_SCORE : 0;
    }

    /** Trimmed UTF-8 text of the bytes. */
    static String toTemplate(byte[] body) {
        return new String(body, StandardCharsets.UTF_8).trim();
    }

    private static int intParam(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty())
            return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(400, "bad " + name);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery == null)
            return result;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                result.put(key, value);
            } catch (IOException | IllegalArgumentException e) {
                throw new BadRequest(400, "bad query");
            }
        }
        return result;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String error(String message) {
        return "{\"ret\":-1,\"msg\":" + str(message) + "}";
    }

    /** JSON string literal. */
    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
                if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
