/*
 * Stand-in for the case server, which can't be had here: a small working HTTP server on
 * 127.0.0.1 serving the widget's two calls. It holds the case dates given to it, issues
 * single-use pairing codes, answers a valid code with a new random token and serves the case
 * dates to a valid token; a token can be revoked. Tests only; not part of the app.
 */
package com.calrero.epractice.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaseServer implements AutoCloseable {
    private final HttpServer server;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> caseDates = new CopyOnWriteArrayList<>();

    /** Starts on the given port of 127.0.0.1, or on a free one for 0. */
    public CaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/case-manager/api/widget/pair", this::pair);
        server.createContext("/case-manager/api/widget/calendar", this::calendar);
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a case date, a JSON object in the server's shape. */
    public void addCaseDate(String json) {
        caseDates.add(json);
    }

    public String issueCode() {
        String code = UUID.randomUUID().toString().substring(0, 8);
        codes.add(code);
        return code;
    }

    public void revoke(String token) {
        tokens.remove(token);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void pair(HttpExchange exchange) throws IOException {
        String code = "";
        try {
            code = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .optString("code");
        } catch (JSONException e) {
            // An unreadable body is a wrong code.
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !codes.remove(code)) {
            reply(exchange, 400, "{}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply(exchange, 200, "{\"token\":\"" + token + "\"}");
    }

    private void calendar(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        boolean valid = authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7));
        reply(exchange, valid ? 200 : 401, valid ? "{\"items\":[" + String.join(",", caseDates) + "]}" : "{}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
