// Stand-in for the game's three servers (arena player store, name check, pay order server) on one loopback HTTP server.
package com.xy.kom.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The servers listen on 127.0.0.1 at a free port, keep their records in memory while they run, and
 * are reached through the kom.server setting, which start() points at them.
 */
public class Servers implements AutoCloseable {
    interface Call {
        void answer(HttpExchange exchange) throws Exception;
    }

    private final HttpServer server;
    private final String previous = System.getProperty("kom.server");

    private Servers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/1.1/classes/Player2", new PlayerStore()::answer);
        route("/v1/verifyUserName", new NameCheck()::answer);
        OrderServer orders = new OrderServer();
        for (String path : new String[]{"/v1/createOrder", "/v1/verifyOrder", "/v1/payNotify"}) {
            route(path, orders::answer);
        }
        server.start();
    }

    /** Starts the servers and points the kom.server setting at them. */
    public static Servers start() throws IOException {
        Servers servers = new Servers();
        System.setProperty("kom.server", "http://127.0.0.1:" + servers.server.getAddress().getPort());
        return servers;
    }

    /** Stops the servers; the kom.server setting goes back to what it was. */
    @Override
    public void close() {
        server.stop(0);
        if (previous == null) {
            System.clearProperty("kom.server");
        } else {
            System.setProperty("kom.server", previous);
        }
    }

    private void route(String path, Call call) {
        server.createContext(path, exchange -> {
            try {
                call.answer(exchange);
            } catch (Exception e) {
                reply(exchange, 400, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
            }
        });
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), UTF_8);
    }

    /** A form or query string's fields, decoded; empty parts (the "&&" separators) are skipped. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String part : text == null ? new String[0] : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
