// Stand-in for the SydaVia backend, which can't be reached here: keeps registered devices in memory.
package com.sydavia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceServer {

    // Registered (applicationId, deviceToken) pairs
    public static final Set<List<String>> devices = ConcurrentHashMap.newKeySet();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/RegisterDevice", exchange -> answer(exchange, true));
        server.createContext("/UnregisterDevice", exchange -> answer(exchange, false));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, boolean register) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : null);
        }
        List<String> device = Arrays.asList(query.get("applicationId"), query.get("deviceToken"));
        boolean ok = register ? !device.contains(null) : devices.remove(device);
        if (register && ok) {
            devices.add(device);
        }
        byte[] body = ("<boolean>" + ok + "</boolean>").getBytes();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
