/*
 * Stand-in for the game's CDK redeem service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the query ULCdk sends. Each code it is started with redeems once.
 * Run alone: CdkServer <port> <code>...
 */
package cdkserver;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CdkServer {
    private final Set<String> unusedCodes;
    private final HttpServer server;

    public CdkServer(int port, String... codes) throws IOException {
        unusedCodes = new HashSet<>(Arrays.asList(codes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cdk/usecdkv8", this::redeem);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cdk/usecdkv8";
    }

    public void stop() {
        server.stop(0);
    }

    private void redeem(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String cdkStr = query.get("cdkStr");
        boolean redeemed;
        synchronized (unusedCodes) {
            redeemed = unusedCodes.remove(cdkStr);
        }
        JsonObject reply = new JsonObject()
                .add("code", redeemed ? 1 : 0)
                .add("msg", redeemed ? "兑换成功" : "兑换码无效或已使用")
                .add("cdkStr", cdkStr)
                .add("userId", query.get("userId"));
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CdkServer server = new CdkServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("CDK stand-in at " + server.getUrl());
    }
}
