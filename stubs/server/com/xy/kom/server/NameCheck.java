// Stand-in for the player name check, /v1/verifyUserName: refuses a name that holds a word of sensitive-words.txt beside it.
package com.xy.kom.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class NameCheck {
    private final List<String> words = new ArrayList<>();

    NameCheck() throws IOException {
        try (InputStream in = NameCheck.class.getResourceAsStream("sensitive-words.txt")) {
            for (String line : new String(in.readAllBytes(), UTF_8).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    words.add(line.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    /** The JSON body's name: retCode 1 when it holds none of the words (in any case), 2 when it holds one. */
    void answer(HttpExchange exchange) throws Exception {
        String name = new JSONObject(Servers.body(exchange)).getString("name").toLowerCase(Locale.ROOT);
        int retCode = 1;
        for (String word : words) {
            if (name.contains(word)) {
                retCode = 2;
            }
        }
        Servers.reply(exchange, 200, new JSONObject().put("retCode", retCode));
    }
}
