// Replacement for the two remote servers of the AR availability check (com.huawei.hiar), which
// are not here: one HTTP server on 127.0.0.1 that does the work of both from the tables it is
// given. The route (GRS) part answers GET /grs/services?ser_country=XX with the country's config
// server host ("isSuccess" "0" for a country not in the table); the config part answers
// GET /config/device?model=M with whether M is in the list of supported models.
// The asset grs_server.json points the check at PORT.
package com.evvilia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class ArCheckServer {
    public static final int PORT = 18443;

    private final HttpServer server;

    /**
     * configHosts maps a country code to its config server host; supportedModels lists the
     * device models that the config server reports as supported.
     */
    public ArCheckServer(Map<String, String> configHosts, Collection<String> supportedModels)
            throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/grs/services", exchange -> {
            String country = query(exchange, "ser_country");
            if (country != null && configHosts.containsKey(country)) {
                send(exchange, Map.of("isSuccess", "1", "services", Map.of(
                        "com.huawei.configserver", Map.of("ROOT", configHosts.get(country)))));
            } else {
                send(exchange, Map.of("isSuccess", "0"));
            }
        });
        server.createContext("/config/device", exchange -> {
            String model = query(exchange, "model");
            if (model == null) {
                send(exchange, Map.of("isSuccess", "0"));
            } else {
                send(exchange, Map.of("isSuccess", "1",
                        "supported", supportedModels.contains(model) ? "1" : "0"));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange, String name)
            throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, Map<String, ?> reply) throws IOException {
        byte[] body = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
