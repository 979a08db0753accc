/*
 * Stand-in for the private push server, which can't be had here: a small JDK HTTP server on a
 * loopback port. It keeps each device registration (POST /device/register) and each read report
 * (POST /push/report) as the JSON text it received, and answers {"code":"000"}.
 */
package stubs.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    public final List<String> registrations = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/device/register", exchange -> keep(exchange, registrations));
        server.createContext("/push/report", exchange -> keep(exchange, reports));
        server.start();
    }

    /** The address to put in the SDK setting "push_server_url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void keep(HttpExchange exchange, List<String> into) throws IOException {
        byte[] answer;
        int status;
        if ("POST".equals(exchange.getRequestMethod())) {
            into.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = "{\"code\":\"000\"}".getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else {
            answer = "{\"code\":\"405\"}".getBytes(StandardCharsets.UTF_8);
            status = 405;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

}
