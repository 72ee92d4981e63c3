// Stand-in for the arena's player store, the REST class Player2: create, update and query, kept in memory.
package com.xy.kom.server;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayerStore {
    private final Map<String, JSONObject> players = new LinkedHashMap<>();

    /**
     * POST /1.1/classes/Player2 creates a record from the JSON body and answers its objectId; PUT
     * /1.1/classes/Player2/id sets the body's fields on that record; GET queries by where, order, limit.
     */
    synchronized void answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String id = exchange.getRequestURI().getPath().replaceFirst("^/1\\.1/classes/Player2/?", "");
        String now = Instant.now().toString();
        if (method.equals("GET") && id.isEmpty()) {
            Servers.reply(exchange, 200, new JSONObject().put("results", new JSONArray(query(exchange.getRequestURI().getRawQuery()))));
        } else if (method.equals("POST") && id.isEmpty()) {
            id = String.format("%024x", players.size() + 1);
            players.put(id, new JSONObject(Servers.body(exchange)).put("objectId", id).put("createdAt", now).put("updatedAt", now));
            Servers.reply(exchange, 201, new JSONObject().put("objectId", id).put("createdAt", now));
        } else if (method.equals("PUT") && players.containsKey(id)) {
            JSONObject body = new JSONObject(Servers.body(exchange)), player = players.get(id);
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                player.put(key, body.get(key));
            }
            player.put("updatedAt", now);
            Servers.reply(exchange, 200, new JSONObject().put("updatedAt", now));
        } else {
            Servers.reply(exchange, 404, "{\"code\":101,\"error\":\"Object not found.\"}");
        }
    }

    /**
     * where is a JSON object of field: {"$lte": x} and/or {"$gte": x}; order names a field, "-" before
     * it for the highest first; limit is 100 when not given.
     */
    private List<JSONObject> query(String rawQuery) throws Exception {
        Map<String, String> params = Servers.form(rawQuery);
        JSONObject where = new JSONObject(params.getOrDefault("where", "{}"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject player : players.values()) {
            boolean match = true;
            for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject range = where.getJSONObject(key);
                double value = player.optDouble(key);
                match &= !(range.has("$lte") && !(value <= range.getDouble("$lte")))
                        && !(range.has("$gte") && !(value >= range.getDouble("$gte")));
            }
            if (match) {
                found.add(player);
            }
        }
        String order = params.get("order");
        if (order != null) {
            String key = order.replaceFirst("^-", "");
            Comparator<JSONObject> byKey = Comparator.comparingDouble(player -> player.optDouble(key));
            found.sort(order.startsWith("-") ? byKey.reversed() : byKey);
        }
        return found.subList(0, Math.min(found.size(), Integer.parseInt(params.getOrDefault("limit", "100"))));
    }
}
