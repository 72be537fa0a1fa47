// Stand-in for the publisher's backend: serves the sample project of stubs/backend/data on 127.0.0.1.
package com.allalin.stubs.backend;

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Serves the project "sample" under /sample/: application (JSON, ETag / 304; a signed-in token
 * unlocks the paid collection and items), resources (the zip holding the search index, ETag / 304 by If-None-Match
 * or an "etag" query value), entitlements/signin (form username and password, checked against
 * users.json), register, purchase, purchase-history and analytics-submit (stored), and any other
 * path as a file of data/files. The data folder is read relative to the working directory, the
 * project's root under Maven and the start.
 */
public class Backend {
    private static final File DATA = new File("stubs/backend/data");
    private static final String PROJECT = "sample";

    private final MockWebServer server = new MockWebServer();
    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Starts on a free port of 127.0.0.1 and points the API base URL setting at it. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.answer(request);
            }
        });
        backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        TWXReaderSettings.setApiBaseUrl(backend.url());
        return backend;
    }

    /** The base URL, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Bodies (or, when empty, queries) of the requests whose path starts with the prefix, in order. */
    public List<String> received(String pathPrefix) {
        List<String> list = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].startsWith(pathPrefix)) {
                list.add(r[1]);
            }
        }
        return list;
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String body = request.getBody().readUtf8();
        received.add(new String[]{url.encodedPath(), body.isEmpty() ? String.valueOf(url.query()) : body});
        List<String> segments = url.pathSegments();
        if (!segments.get(0).equals(PROJECT)) {
            return error(404, "Unknown project " + segments.get(0));
        }
        String path = String.join("/", segments.subList(1, segments.size()));
        try {
            switch (path) {
                case "application":
                    return tagged(request, application(url.queryParameter("entitlement_token")), "application/json");
                case "resources":
                    return tagged(request, Files.readAllBytes(new File(DATA, "resources.zip").toPath()), "application/zip");
                case "entitlements/signin":
                    return signIn(field(body, "username"), field(body, "password"));
                case "register":
                    return stored(field(body, "token"), "token");
                case "purchase":
                case "purchase-history":
                    return stored(field(body, "purchases"), "purchases");
                case "analytics-submit":
                    return stored(body.startsWith("{") && JsonParser.parseString(body).getAsJsonObject().has("analyticsData") ? body : null, "analyticsData");
                default:
                    File file = new File(DATA, "files/" + path);
                    return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath()))) : error(404, "Not found: " + path);
            }
        } catch (Exception e) {
            return error(500, String.valueOf(e.getMessage()));
        }
    }

    private byte[] application(String token) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA, "application.json").toPath()), StandardCharsets.UTF_8);
        JsonObject app = JsonParser.parseString(text.replace("$BASE/", url())).getAsJsonObject();
        if (token != null && tokens.contains(token)) {
            for (String list : new String[]{"collections", "items"}) {
                for (JsonElement entry : app.getAsJsonArray(list)) {
                    entry.getAsJsonObject().addProperty("is_free", true);
                }
            }
            JsonObject entitlements = new JsonObject();
            entitlements.addProperty("token", token);
            app.add("entitlements", entitlements);
        }
        return app.toString().getBytes(StandardCharsets.UTF_8);
    }

    private MockResponse signIn(String username, String password) throws IOException {
        String users = new String(Files.readAllBytes(new File(DATA, "users.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement user : JsonParser.parseString(users).getAsJsonArray()) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("username").getAsString().equals(username) && u.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                return json(200, answer.toString());
            }
        }
        return error(401, "Wrong username or password");
    }

    /** A field of a form body. */
    private static String field(String form, String name) {
        return HttpUrl.get("http://form/?" + form).queryParameter(name);
    }

    private static MockResponse stored(String value, String name) {
        return value == null || value.isEmpty() ? error(400, name + " is missing") : json(200, "{}");
    }

    /** The content with its ETag, or a 304 when the client already holds that ETag. */
    private static MockResponse tagged(RecordedRequest request, byte[] content, String type) throws Exception {
        StringBuilder tag = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
            tag.append(String.format("%02x", b));
        }
        String etag = tag.append('"').toString();
        String held = request.getHeader("If-None-Match");
        if (held == null) {
            held = request.getRequestUrl().queryParameter("etag");
        }
        if (held != null && etag.replace("\"", "").equals(held.replace("W/", "").replace("\"", ""))) {
            return new MockResponse().setResponseCode(304).setHeader("ETag", etag);
        }
        return new MockResponse().setHeader("ETag", etag).setHeader("Content-Type", type).setBody(new Buffer().write(content));
    }

    private static MockResponse json(int code, String json) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json);
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return json(code, error.toString());
    }
}
