/*
 * Stand-in for the game's platform server, the HTTP service behind com.dortalin.platform. It runs
 * in-process on 127.0.0.1 (a free port) with the secret it checks the X-Signature header against
 * (an HmacSHA256 of the body, Base64). Each signed JSON POST is answered with the request as data
 * and a SUCCESS state; a POST to the root is the receipt check, answered with a status; a GET of
 * the maintenance link answers the announcement that whoever started it set.
 */
package com.dortalin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    private static final String MAINTENANCE_PATH = "/maintenance/announce";

    private final HttpServer server;
    private final String secretKey;
    private volatile String announces;

    private PlatformServer(HttpServer server, String secretKey) {
        this.server = server;
        this.secretKey = secretKey;
    }

    public static PlatformServer start(String secretKey) {
        try {
            PlatformServer platform = new PlatformServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), secretKey);
            platform.server.createContext("/", platform::handle);
            platform.server.start();
            return platform;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The announcement the maintenance link answers: a JSON text with message, start_date, end_date. */
    public void setAnnouncement(String announcesJsonText) {
        announces = announcesJsonText;
    }

    public String maintenanceLink() {
        return MAINTENANCE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        try {
            if (method.equals("GET") && path.equals(MAINTENANCE_PATH)) {
                answer = announces == null ? "{}" : new JSONObject().put("announces", announces).toString();
            } else if (method.equals("POST")) {
                answer = answer(path, body, exchange.getRequestHeaders().getFirst("X-Signature")).toString();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, byte[] body, String signature) throws JSONException {
        if (!sign(body).equals(signature)) {
            return state(-1, "signature mismatch");
        }
        JSONObject request;
        try {
            request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return state(-1, "body is not JSON");
        }
        if (path.equals("/")) {
            return new JSONObject().put("status", receiptStatus(request));
        }
        return state(0, "SUCCESS").put("data", request);
    }

    /** 0 when the receipt is a JSON object and it comes with a signature, else 1. */
    private static int receiptStatus(JSONObject request) {
        try {
            new JSONObject(request.getString("receipt"));
        } catch (JSONException e) {
            return 1;
        }
        return request.optString("signature").isEmpty() ? 1 : 0;
    }

    private static JSONObject state(int code, String message) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("ret_code", code).put("message", message));
    }

    private String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
