/*
 * Stand-in for the ad network's servers (www.adnet.example, www.adserver.example and
 * www.examplenet.example), not the real ad server: a plain HTTP server on 127.0.0.1:80 that answers
 * the SDK's /adreq/ calls from the data files in stubs/ and keeps what it receives.
 * Run by itself it prints each request; tests start it in-process.
 */
package com.solretix.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubAdServer implements HttpHandler {

    /** Wall offers and push ads: one JSON object a line. */
    private final List<String> offers = readLines("stubs/offers.json");
    private final Deque<String> pushAds = new ArrayDeque<>(readLines("stubs/push.json"));
    private final Map<String, Integer> points = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final HttpServer server;
    private boolean verbose;

    private StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    public static StubAdServer start() throws IOException {
        return new StubAdServer();
    }

    public static void main(String[] args) throws IOException {
        start().verbose = true;
        System.out.println("Stand-in ad server on 127.0.0.1:80");
    }

    public void stop() {
        server.stop(0);
    }

    /** What was received for an action such as "up.action": the query, a new line, the body. */
    public synchronized List<String> received(String action) {
        return new ArrayList<>(received.getOrDefault(action, new ArrayList<>()));
    }

    private static List<String> readLines(String file) {
        try {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.startsWith("{"))
                    lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (verbose)
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        byte[] answer;
        synchronized (this) {
            received.computeIfAbsent(action, k -> new ArrayList<>()).add((query == null ? "" : query) + "\n" + body);
            answer = answer(action, params);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] answer(String action, Map<String, String> params) throws IOException {
        String imei = params.getOrDefault("imei", "");
        switch (action) {
            case "sw.action":
                int start = Math.min(Math.max(0, Integer.parseInt(params.getOrDefault("start", "0"))), offers.size());
                int end = Math.min(start + 10, offers.size());
                return text("{\"ad\":{\"head\":{\"appid\":\"ok\",\"remarks\":\"" + (end < offers.size() ? end : -1)
                        + "\"},\"body\":[" + String.join(",", offers.subList(start, end)) + "]}}");
            case "ad.action":
                String ad = pushAds.poll();
                if (ad == null)
                    return text("{\"ad\":{\"head\":{\"appid\":\"error\"},\"body\":{\"command\":\"no ad\",\"value\":\"600\"}}}");
                return text("{\"ad\":{\"head\":{\"appid\":\"ok\"},\"body\":" + ad + "}}");
            case "cs.action":
                return text(points.getOrDefault(imei, 0) + "");
            case "ops.action":
                return text(points.merge(imei, Integer.parseInt(params.get("score")), Integer::sum) + "");
            case "up.action":
            case "ue.action":
            case "upinfo.action":
            case "ins.action":
                return text("ok,1");
            case "sug.action":
                return text("ok");
            case "funcInfo.action":
                return Files.readAllBytes(Paths.get("stubs/funcinfo.txt"));
            default:
                if (action.endsWith(".png"))
                    return Files.readAllBytes(Paths.get("stubs/icon.png"));
                if (action.endsWith(".apk"))
                    return Files.readAllBytes(Paths.get("target/stub-game.apk"));
                return null;
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
