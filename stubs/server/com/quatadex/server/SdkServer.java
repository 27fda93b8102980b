package com.quatadex.server;

import com.quatadex.android.h.response.LoginResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the QuataDex SDK's servers (device API, licence check, file upload service and
 * feedback collector) on 127.0.0.1:
 * - POST /device/identify and /device/login: a licence server that always refuses, answering
 *   {"status":"BAD_APPLICATION"} (LoginResponse.LoginStatus), so no key or tester gets in;
 * - POST /file/upload: stores the PNG body and answers its URL (served by GET /files/NAME);
 * - POST /cpi/pre: stores the feedback JSON and answers {"code":0}.
 * Anything else answers 404 with a JSON body.
 */
public class SdkServer {
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && (path.equals("/device/identify") || path.equals("/device/login"))) {
            answer(exchange, 200, "{\"status\":\"" + LoginResponse.LoginStatus.BAD_APPLICATION.name() + "\"}");
        } else if (post && path.equals("/file/upload")) {
            String name = "shot" + (uploads.size() + 1) + ".png";
            uploads.put(name, body);
            answer(exchange, 200, "{\"code\":0,\"data\":{\"fileinfo\":{\"fileUrl\":\"" + url() + "/files/" + name + "\"}}}");
        } else if (post && path.equals("/cpi/pre")) {
            feedback.add(new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"code\":0}");
        } else if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
            byte[] png = uploads.get(path.substring(7));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        } else {
            answer(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
