// Stand-in for the portal server: HTTP on 127.0.0.1:80 and HTTPS on :443, routing, auth, JSON, multipart and files.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Tests: {@code Portal.start()} (starts once, resets data), {@code Portal.reset()}, {@code Portal.stop()}. */
public final class Portal {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Object LOCK = new Object();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static Store store;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    static {
        AccountApi.routes();
        FeedApi.routes();
        GroupApi.routes();
        ProfileApi.routes();
        MiscApi.routes();
    }

    private Portal() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in listening on 127.0.0.1:" + port("portal.httpPort", 80) + " and :" + port("portal.httpsPort", 443));
        Thread.currentThread().join();
    }

    /** Starts both servers unless running, and resets the data to the seed. */
    public static synchronized void start() throws Exception {
        reset();
        if (http != null) return;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getByName("127.0.0.1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "portal1".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("portal.keystore", "target/portal.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(local, port("portal.httpPort", 80)), 0);
        https = HttpsServer.create(new InetSocketAddress(local, port("portal.httpsPort", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Portal::serve);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Drops everything created since the start and reloads the seed data. */
    public static void reset() {
        synchronized (LOCK) {
            store = Store.load();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = null;
        https = null;
    }

    /** Issues a login token for a member, as Login/Login does. */
    public static String token(int memberId) {
        synchronized (LOCK) {
            return store.newToken(memberId);
        }
    }

    /** Records a HAF payment (made outside the app) for a member. */
    public static void pay(int memberId, double amount) {
        synchronized (LOCK) {
            store.hafPaid.merge(memberId, amount, Double::sum);
        }
    }

    private static int port(String key, int def) {
        return Integer.getInteger(key, def);
    }

    // ---- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final boolean open;
        final Handler h;

        Route(String method, String pattern, boolean open, Handler h) {
            this.method = method;
            this.segs = pattern.toLowerCase().split("/");
            this.open = open;
            this.h = h;
        }

        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segs.length) return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].equals("{}")) params.add(path[i]);
                else if (!segs[i].equals(path[i].toLowerCase())) return null;
            }
            return params;
        }
    }

    static void get(String pattern, Handler h) {
        ROUTES.add(new Route("GET", pattern, false, h));
    }

    static void post(String pattern, Handler h) {
        ROUTES.add(new Route("POST", pattern, false, h));
    }

    /** A route that needs no login token. */
    static void open(String method, String pattern, Handler h) {
        ROUTES.add(new Route(method, pattern, true, h));
    }

    /** An HTTP error answered as {"error": message}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply with a status other than 200. */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static void serve(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String rel = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            String method = ex.getRequestMethod();
            synchronized (LOCK) {
                byte[] file = method.equals("GET") ? store.files.get(rel.replaceFirst("^api/", "")) : null;
                if (file != null) {
                    send(ex, 200, contentType(rel), file);
                    return;
                }
                int status = 200;
                Object out;
                try {
                    out = dispatch(ex, method, rel, body);
                    if (out instanceof Reply) {
                        status = ((Reply) out).status;
                        out = ((Reply) out).body;
                    }
                } catch (Fail f) {
                    status = f.status;
                    out = error(f.getMessage());
                }
                send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", GSON.toJson(error(e.toString())).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(HttpExchange ex, String method, String rel, byte[] body) throws Exception {
        if (!rel.toLowerCase().startsWith("api/")) throw new Fail(404, "Not found");
        String[] path = rel.substring(4).replaceFirst("/$", "").split("/");
        for (Route route : ROUTES) {
            List<String> params = route.match(method, path);
            if (params == null) continue;
            Req r = new Req(ex, store, params, body);
            if (!route.open && r.me == null) throw new Fail(401, "Unauthorized");
            return route.h.handle(r);
        }
        throw new Fail(404, "Not found");
    }

    static Map<String, Object> error(String message) {
        return obj("error", message);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".m4a")) return "audio/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- request helpers

    /** One uploaded multipart part. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static final class Req {
        final Store s;
        final Store.Member me;
        final List<String> params;
        final Map<String, String> query = new LinkedHashMap<>();
        private final HttpExchange ex;
        private final byte[] body;
        private Map<String, List<Part>> parts;

        Req(HttpExchange ex, Store s, List<String> params, byte[] body) throws Exception {
            this.ex = ex;
            this.s = s;
            this.params = params;
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    String k = i < 0 ? kv : kv.substring(0, i);
                    query.put(java.net.URLDecoder.decode(k, "UTF-8").toLowerCase(), i < 0 ? "" : java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Integer id = auth != null && auth.startsWith("Bearer ") ? s.tokens.get(auth.substring(7).trim()) : null;
            me = id == null ? null : s.member(id);
        }

        /** A query value, or null when absent (names are case-insensitive). */
        String q(String name) {
            return query.get(name.toLowerCase());
        }

        /** A required integer query value. */
        int qi(String name) {
            Integer v = toInt(q(name), name);
            if (v == null) throw new Fail(400, "Missing " + name);
            return v;
        }

        /** Path parameter i as an integer. */
        int pi(int i) {
            return toInt(params.get(i), "id");
        }

        JsonElement jsonAny() {
            try {
                return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(400, "Invalid JSON");
            }
        }

        JsonObject json() {
            JsonElement e = jsonAny();
            if (!e.isJsonObject()) throw new Fail(400, "Expected a JSON object");
            return e.getAsJsonObject();
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, List<Part>> parts() {
            if (parts != null) return parts;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
            if (!m.find()) throw new Fail(400, "Expected multipart/form-data");
            byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            parts = new LinkedHashMap<>();
            int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length - 2;
                if (start + 2 > body.length || body[start] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) throw new Fail(400, "Broken multipart body");
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    parts.computeIfAbsent(name.group(1).toLowerCase(), k -> new ArrayList<>())
                            .add(new Part(name.group(1), file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next)));
                }
                pos = next + 2;
            }
            return parts;
        }

        Part part(String name) {
            List<Part> list = parts().get(name.toLowerCase());
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        List<Part> partList(String name) {
            List<Part> list = parts().get(name.toLowerCase());
            return list == null ? Collections.<Part>emptyList() : list;
        }

        /** A text part, or null when absent. */
        String text(String name) {
            Part p = part(name);
            return p == null ? null : p.text();
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON field helpers (values may come as numbers or strings)

    static Integer toInt(String v, String name) {
        if (v == null || v.trim().isEmpty() || v.equals("null")) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + name);
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer num(JsonObject o, String k) {
        return toInt(str(o, k), k);
    }

    static Double dbl(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + k);
        }
    }

    static boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** Builds a JSON object from key/value pairs, keeping nulls. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
