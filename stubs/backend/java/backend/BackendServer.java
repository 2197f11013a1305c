// Stand-in for the app's REST backend: one HTTPS server on 127.0.0.1:443 (-Dbackend.address, -Dbackend.port) that routes by
// Host header and path. JSON answers use the envelope {status, code, message, data}; the api.client.example
// answers always carry the scxnet session cookie; media images and plain web pages are served too.
package backend;

import backend.Api.Fail;
import backend.Api.Req;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer implements HttpHandler {

    /** No version check and no sign-in; version checked; version checked and a signed-in user needed. */
    private static final int OPEN = 0, PUBLIC = 1, USER = 2;
    private static final Map<String, String> HOSTS = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static {
        HOSTS.put("api.client.example", "client");
        HOSTS.put("api.app-production.example", "client");
        HOSTS.put("api.backend.example", "backend");
        HOSTS.put("api.service.example", "service");
    }

    private interface Action {
        JsonElement run(Req r);
    }

    private static final class Route {
        String group, method;
        String[] pattern;
        int access;
        Action action;
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(Store store) {
        this.store = store;
        Api api = new Api(store);
        // Legacy JSON requests (AsyncRequestHttpManagerLibrary), https://api.client.example/v1/
        on("client", "POST", "configuration", OPEN, api::configuration);
        on("client", "GET", "signin/logout", OPEN, api::logout);
        on("client", "GET", "client", USER, api::client);
        on("client", "PUT", "client", USER, api::updateClient);
        on("client", "GET", "client/account", USER, api::editAccount);
        on("client", "POST", "companies", USER, api::createCompany);
        on("client", "GET", "places/client", USER, api::myPlaces);
        on("client", "POST", "places/client", USER, api::createPlace);
        on("client", "GET", "places/type/list", PUBLIC, api::placeTypes);
        on("client", "GET", "places/service/type/list", PUBLIC, api::placeServices);
        on("client", "GET", "places/favourites/*", USER, api::favourites);
        on("client", "GET", "places/favorites/*", USER, api::favourites);
        on("client", "PUT", "places/*", USER, api::editPlace);
        on("client", "GET", "home/client", USER, api::home);
        on("client", "POST", "plans/client", USER, api::createPlan);
        on("client", "DELETE", "plans/client/*", USER, api::deletePlan);
        on("client", "GET", "plans/type", PUBLIC, api::planTypes);
        on("client", "GET", "categories/list", PUBLIC, api::categories);
        on("client", "GET", "ratings/place/*", USER, api::legacyRatings);
        on("client", "POST", "complaint/client/**", USER, api::complaint);
        on("client", "PUT", "complaint/client/**", USER, api::complaint);
        // Retrofit NotificationClient, https://api.backend.example/v1
        on("backend", "GET", "companies/selected", USER, api::selectedCompany);
        on("backend", "PUT", "companies/*/select", USER, api::selectCompany);
        on("backend", "POST", "companies", USER, api::createCompany);
        on("backend", "PUT", "companies", USER, api::updateCompany);
        on("backend", "GET", "plans/client", USER, api::myPlans);
        on("backend", "GET", "template-plans/list", USER, api::templates);
        on("backend", "POST", "qr/validate", USER, api::validateQr);
        on("backend", "GET", "stats/place/*", USER, api::stats);
        on("backend", "GET", "notifications/client/*", USER, api::activity);
        on("backend", "GET", "notifications/whatsred/client/*", USER, api::whatsred);
        on("backend", "GET", "ratings/place/*", USER, api::ratings);
        // Login library (NotificationLogin), https://api.service.example/v1/
        on("service", "POST", "signin", PUBLIC, api::signin);
        on("service", "POST", "signup", PUBLIC, api::signup);
        on("service", "GET", "signin/logout", OPEN, api::logout);
    }

    private void on(String group, String method, String pattern, int access, Action action) {
        Route route = new Route();
        route.group = group;
        route.method = method;
        route.pattern = pattern.split("/");
        route.access = access;
        route.action = action;
        routes.add(route);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Store store = Store.load();
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), Integer.getInteger("backend.port", 443)), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new BackendServer(store));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend ready");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            // Retrofit joins ".../v1/" and "/path" into "//path".
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/v1/media/image/")) {
                image(ex, path.split("/")[4]);
            } else if (HOSTS.containsKey(host) && path.startsWith("/v1/")) {
                api(ex, HOSTS.get(host), path.substring(4), body);
            } else {
                JsonObject page = store.pages.getAsJsonObject("https://" + host + path);
                String html = page == null ? html("Not found", "There is no page at " + path + ".")
                        : html(Store.s(page, "title"), Store.s(page, "text"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope("KO", 500, String.valueOf(e), null).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String group, String path, byte[] body) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.query = query(ex.getRequestURI().getRawQuery());
        r.body = parseObject(body);
        int status = 200;
        String json;
        synchronized (store) {
            r.sid = sessionId(ex.getRequestHeaders().get("Cookie"));
            r.account = store.sessionAccount(r.sid);
            if (group.equals("client")) {
                // The legacy layer stores whatever Set-Cookie brings, and "" without one.
                r.sid = r.sid == null ? store.newSession(null) : r.sid;
                r.setCookie = true;
            }
            try {
                Route route = match(group, r, path.split("/"));
                if (route == null) {
                    throw new Fail(10004, "Unknown request " + r.method + " " + path);
                }
                if (route.access != OPEN) {
                    checkVersion(ex.getRequestHeaders().getFirst("X-app-version"));
                }
                if (route.access == USER && r.account == null) {
                    throw new Fail(401, "Sign in first");
                }
                json = envelope("OK", 200, "", route.action.run(r));
            } catch (Fail f) {
                status = f.code == 401 || f.code == 10002 ? 401 : f.code == 10003 ? 409 : f.code == 10004 ? 404 : 400;
                json = envelope("KO", f.code, f.getMessage(), null);
            }
        }
        if (r.setCookie) {
            ex.getResponseHeaders().add("Set-Cookie", "scxnet=" + r.sid + "; Path=/");
        }
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Route match(String group, Req r, String[] segments) {
        for (Route route : routes) {
            List<String> params = new ArrayList<>();
            if (route.group.equals(group) && route.method.equals(r.method) && matches(route.pattern, segments, params)) {
                r.params = params;
                return route;
            }
        }
        return null;
    }

    /** "*" takes one segment, "**" the rest (at least one). */
    private static boolean matches(String[] pattern, String[] segments, List<String> params) {
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) {
                params.addAll(Arrays.asList(segments).subList(Math.min(i, segments.length), segments.length));
                return segments.length > i;
            }
            if (i >= segments.length || !(pattern[i].equals("*") || pattern[i].equals(segments[i]))) {
                return false;
            }
            if (pattern[i].equals("*")) {
                params.add(segments[i]);
            }
        }
        return pattern.length == segments.length;
    }

    /** The scxnet cookie of a known session, a signed-in one first. */
    private String sessionId(List<String> headers) {
        String found = null;
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("scxnet") && store.sessions.containsKey(pair[1])) {
                    if (store.sessionAccount(pair[1]) != null) {
                        return pair[1];
                    }
                    found = pair[1];
                }
            }
        }
        return found;
    }

    /** X-app-version is "ANDROID_CLIENT_<versionName>", not older than the configuration's minVersion. */
    private void checkVersion(String header) {
        if (header == null || header.isEmpty()) {
            throw new Fail(10020, "The X-app-version header is missing");
        }
        if (!header.startsWith("ANDROID_CLIENT_")) {
            throw new Fail(10021, "X-app-version must be ANDROID_CLIENT_<version>");
        }
        String[] have = header.substring("ANDROID_CLIENT_".length()).split("\\.");
        String[] need = Store.s(store.configuration, "minVersion").split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            String a = i < have.length ? have[i] : "0";
            String b = i < need.length ? need[i] : "0";
            int c;
            try {
                c = Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            } catch (NumberFormatException e) {
                c = a.compareTo(b);
            }
            if (c != 0) {
                if (c < 0) {
                    throw new Fail(10023, "This version of the app is too old");
                }
                return;
            }
        }
    }

    private void image(HttpExchange ex, String id) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.images.get(id);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("No image " + id).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, (bytes[0] & 0xff) == 0xff ? "image/jpeg" : (bytes[0] & 0xff) == 0x89 ? "image/png" : "application/octet-stream", bytes);
        }
    }

    static String envelope(String status, int code, String message, JsonElement data) {
        JsonObject head = new JsonObject();
        head.addProperty("status", status);
        head.addProperty("code", code);
        head.addProperty("message", message);
        String json = GSON.toJson(head);
        return json.substring(0, json.length() - 1) + ",\"data\":" + (data == null ? "null" : GSON.toJson(data)) + "}";
    }

    private static String html(String title, String text) {
        String t = escape(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + t + "</title></head><body><h1>" + t + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
