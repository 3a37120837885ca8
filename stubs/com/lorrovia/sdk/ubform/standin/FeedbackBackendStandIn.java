/*
 * Stand-in for the feedback-form backend (a server, not rebuilt) that the SDK com.lorrovia.sdk.ubform
 * reaches through UbServiceClient. It listens on 127.0.0.1 on a free port (or the port it is given); the run or test that starts
 * it puts in the forms, campaigns and settings it holds and reads back what the SDK sent:
 *   GET  forms/{formId}              the form definition put in, 404 for an unknown form
 *   GET  campaigns/{appId}           the campaigns put in for the app ([] when none)
 *   GET  settings/{appId}            the settings put in for the app, 404 when none
 *   POST feedback                    stores the feedback of a held form, answers {"id", "sig"}
 *   POST feedback/{id}/screenshot    stores {"screenshot"} with that feedback when "sig" is its signature
 *   POST telemetry                   stores the telemetry payload
 * Each feedback gets a new id; its signature is an HMAC of the id with a key made at start.
 */
package com.lorrovia.sdk.ubform.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FeedbackBackendStandIn implements Closeable {

    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] key = new byte[32];
    private final Map<String, String> forms = new LinkedHashMap<>();
    private final Map<String, String> campaigns = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, JSONObject> feedback = new LinkedHashMap<>();
    private final List<String> telemetry = new ArrayList<>();
    private int nextId = 1;

    public FeedbackBackendStandIn() throws IOException {
        this(0);
    }

    /** Listens on the given port of 127.0.0.1 (0: a free one), e.g. the port of the app's ub_backend_url setting. */
    public FeedbackBackendStandIn(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "feedback-backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the SDK's client, e.g. http://127.0.0.1:41234/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void putForm(String formId, String formJson) {
        forms.put(formId, formJson);
    }

    public synchronized void putCampaigns(String appId, String campaignArrayJson) {
        campaigns.put(appId, campaignArrayJson);
    }

    public synchronized void putSettings(String appId, String settingsJson) {
        settings.put(appId, settingsJson);
    }

    /** The stored feedback in arrival order: {"id", "feedback": what was sent, "screenshot" once uploaded}. */
    public synchronized List<JSONObject> getFeedback() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject record : feedback.values()) {
            try {
                copies.add(new JSONObject(record.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copies;
    }

    /** The telemetry payloads in arrival order. */
    public synchronized List<String> getTelemetry() {
        return new ArrayList<>(telemetry);
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        int status;
        String answer;
        synchronized (this) {
            try {
                if ("GET".equals(method) && path.length == 2 && "forms".equals(path[0])) {
                    answer = forms.get(path[1]);
                    status = answer == null ? 404 : 200;
                } else if ("GET".equals(method) && path.length == 2 && "campaigns".equals(path[0])) {
                    answer = campaigns.containsKey(path[1]) ? campaigns.get(path[1]) : "[]";
                    status = 200;
                } else if ("GET".equals(method) && path.length == 2 && "settings".equals(path[0])) {
                    answer = settings.get(path[1]);
                    status = answer == null ? 404 : 200;
                } else if ("POST".equals(method) && path.length == 1 && "feedback".equals(path[0])) {
                    JSONObject sent = new JSONObject(body);
                    if (!forms.containsKey(sent.optString("formId"))) {
                        status = 404;
                        answer = "{\"error\":\"unknown form\"}";
                    } else {
                        String id = "fb" + nextId++;
                        feedback.put(id, new JSONObject().put("id", id).put("feedback", sent));
                        status = 201;
                        answer = new JSONObject().put("id", id).put("sig", sign(id)).toString();
                    }
                } else if ("POST".equals(method) && path.length == 3 && "feedback".equals(path[0])
                        && "screenshot".equals(path[2])) {
                    JSONObject sent = new JSONObject(body);
                    JSONObject record = feedback.get(path[1]);
                    if (record == null) {
                        status = 404;
                        answer = "{\"error\":\"unknown feedback\"}";
                    } else if (!sign(path[1]).equals(sent.optString("sig"))) {
                        status = 403;
                        answer = "{\"error\":\"bad signature\"}";
                    } else {
                        record.put("screenshot", sent.getString("screenshot"));
                        status = 201;
                        answer = "{}";
                    }
                } else if ("POST".equals(method) && path.length == 1 && "telemetry".equals(path[0])) {
                    new JSONObject(body);
                    telemetry.add(body);
                    status = 201;
                    answer = "{}";
                } else {
                    status = 404;
                    answer = "{\"error\":\"no such resource\"}";
                }
            } catch (JSONException e) {
                status = 400;
                answer = "{\"error\":\"bad json\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String sign(String id) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(id.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
