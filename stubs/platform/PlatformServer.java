// STAND-IN for the platform's HTTPS server (the account / pay / user-centre / stat endpoints that
// com.lorretra.xysdk.api.SdkState names). The real server cannot be had here; this in-memory
// server on 127.0.0.1 answers in the reply shapes the SDK parses, computed from the request and
// from the state below. Only tests and the host example start it (see PlatformStarter).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.jar.JarEntry;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's HTTPS server: core (start/stop, routing, request parsing, signature
 * check) and the shared state (apps, accounts, SMS codes, balances, coupons, orders).
 *
 * <h3>Adding an endpoint group (one file per group; this file is not edited)</h3>
 * Write a class in package {@code platform} whose name ends with {@code Endpoints} and that has
 * {@code public static void register(PlatformServer server)}. {@link #start()} finds every such
 * class on the class path and calls its register method. Inside, register one handler per
 * endpoint:
 * <pre>
 *   public final class AccountEndpoints {
 *       public static void register(final PlatformServer server) {
 *           server.on("/account.php", "login", req -&gt; {
 *               req.requireSign();                         // bad sign: {"rc":-1,"msg":"sign error"}
 *               PlatformServer.Account a = server.findAccount(req.param("username"));
 *               if (a == null) return PlatformServer.reply(-5, "账号不存在");
 *               JsonObject r = PlatformServer.reply(0); ... return r;
 *           });
 *       }
 *   }
 * </pre>
 * Routing: a request goes to the handler whose path suffix ends the request path (the longest
 * wins), preferring one registered for the request's {@code action} parameter over one
 * registered for any action (action {@code null}). Suffixes are the last path part(s) of the
 * SdkState URL without "?", e.g. "/appauth.php", "/booking/bookinggame.php", "/service.php".
 * A request with no handler gets HTTP 404 (the SDK sees an empty reply) and is printed to stderr.
 * <p>
 * A handler gets a {@link Request}: its params merged from the query string and the body (a
 * form body, or a raw JSON object body whatever the content type, as HttpUtils sends JSON with a
 * form content type). It returns a {@link JsonElement} (sent as JSON), a String (sent as text),
 * a byte[] (sent as is) or null (empty body). Throwing {@link Rejected} sends its reply.
 * <p>
 * Signing (RULES "Signing rule"): {@link Request#requireSign()} looks the app up by the
 * {@code appid} param and accepts the sign computed over all params but sign, or over all params
 * but sign, clientversion and property.
 * <p>
 * State: {@link #addApp}, {@link #app}; {@link #addAccount}, {@link #findAccount} (balances,
 * real-name data and coupons live on {@link Account}); {@link #issueSms}, {@link #lastSmsCode},
 * {@link #checkSms}; {@link #createOrder}, {@link #order}, {@link #markPaid} (orders stay unpaid
 * until a test's own call to markPaid); {@link #statEvents}; {@link #calls} (every request seen).
 */
public final class PlatformServer {

    /** One endpoint's handler. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler (or by requireSign) to answer with the given reply. */
    public static final class Rejected extends RuntimeException {
        public final JsonObject reply;

        public Rejected(int rc, String msg) {
            super(msg);
            reply = reply(rc, msg);
        }
    }

    /** A game known to the platform. */
    public static final class App {
        public final String appid;
        public final String appsecret;
        public String name;
        /** Feature bits, see SdkState.syncFtInfo. */
        public int ft;
        /** 1 = heartbeat (duration control) on. */
        public int durationctrl;
        /** Sent as "path"; the SDK turns it into its device type. */
        public String path;
        /** Pay channel name -> device, answered by paychannel.php in this order. */
        public final Map<String, Integer> payChannels = new LinkedHashMap<>();

        public App(String appid, String appsecret, String name, int ft, int durationctrl, String path) {
            this.appid = appid;
            this.appsecret = appsecret;
            this.name = name;
            this.ft = ft;
            this.durationctrl = durationctrl;
            this.path = path;
            payChannels.put("支付宝", 0);
            payChannels.put("支付宝扫码支付", 2);
            payChannels.put("银联手机支付", 0);
            payChannels.put("微信支付", 1);
            payChannels.put("微信扫码支付", 2);
        }
    }

    /** A platform account with its balances. */
    public static final class Account {
        public String username;
        public String phone = "";
        /** md5 (32 lowercase hex) of the password. */
        public String password;
        public int verifyid;
        public String birthday = "";
        public String idName = "";
        public String idNumber = "";
        /** cents */
        public int xymoney;
        public int points;
        public int experience;
        public int level;
        public final List<Coupon> coupons = Collections.synchronizedList(new ArrayList<Coupon>());
        /** Coin bill lines (getxybbill), oldest first. */
        public final List<XybRecord> xybRecords = Collections.synchronizedList(new ArrayList<XybRecord>());
    }

    /** One coin bill line; the lines of one event form one bill (gaps-core §6.25). */
    public static final class XybRecord {
        public String eventid;
        public String appname;
        /** cents, negative for spending */
        public int amount;
        public String xybno;
        public String billno;
        /** recharge, xypay, overdue, points_convert, retroactive, month_recharge_rebate, recharge_rebate, pay_rebate */
        public String billcategory;
        /** epoch seconds */
        public long createtime = System.currentTimeMillis() / 1000;
        public String subject = "";
    }

    /** A coupon as the SDK parses it (gaps-core §6.12 "Coupon"). */
    public static final class Coupon {
        public int id;
        public String name;
        /** "discount" or "coupon" */
        public String category;
        public String limittype = "";
        public int rate;
        public int overamount;
        public int reduceamount;
        /** epoch seconds */
        public long startdate;
        public long enddate;
        public int useable = 1;
        /** id of the use when the coupon was used, 0 = not used (coupon history) */
        public int usedid;
        public String notice = "";
        public final List<String> apps = new ArrayList<>();

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("category", category);
            o.addProperty("limittype", limittype);
            o.addProperty("rate", rate);
            o.addProperty("overamount", overamount);
            o.addProperty("reduceamount", reduceamount);
            o.addProperty("startdate", startdate);
            o.addProperty("enddate", enddate);
            o.addProperty("useable", useable);
            o.addProperty("usedid", usedid);
            o.addProperty("notice", notice);
            JsonArray a = new JsonArray();
            for (String n : apps) {
                JsonObject app = new JsonObject();
                app.addProperty("name", n);
                a.add(app);
            }
            o.add("apps", a);
            return o;
        }
    }

    /** A charge. Created unpaid; only a test's own markPaid call makes it paid. */
    public static final class Order {
        public String id;
        public String appid;
        public String username;
        public String paytype;
        /** cents */
        public int amount;
        public String subject;
        public volatile boolean paid;
        /** epoch seconds */
        public long createtime = System.currentTimeMillis() / 1000;
    }

    /** An HTTP request as a handler sees it. */
    public final class Request {
        public final String method;
        public final String path;
        public final String body;
        /** Query and body params in arrival order (a body param overrides a query param). */
        public final Map<String, String> params;
        public final boolean jsonBody;

        Request(String method, String path, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(rawQuery, p);
            String t = body.trim();
            jsonBody = t.startsWith("{");
            if (jsonBody) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                parseForm(t, p);
            }
            params = Collections.unmodifiableMap(p);
        }

        /** The param's value, or null. */
        public String param(String key) {
            return params.get(key);
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The app named by the appid param, or null. */
        public App app() {
            String appid = params.get("appid");
            return appid == null ? null : apps.get(appid);
        }

        /** Checks the sign against the app's secret; answers {"rc":-1,...} when it is wrong. */
        public App requireSign() {
            App app = app();
            if (app == null) {
                throw new Rejected(-1, "appid error");
            }
            String sign = params.get("sign");
            if (sign == null
                    || !(sign.equals(sign(params, app.appsecret))
                    || sign.equals(sign(without(params, "clientversion", "property"), app.appsecret)))) {
                throw new Rejected(-1, "sign error");
            }
            return app;
        }
    }

    private static final class Route {
        final String suffix;
        final String action;
        final Endpoint endpoint;

        Route(String suffix, String action, Endpoint endpoint) {
            this.suffix = suffix;
            this.action = action;
            this.endpoint = endpoint;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, App> apps = Collections.synchronizedMap(new LinkedHashMap<String, App>());
    private final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    private final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    private final Random random = new Random();
    private int nextId = 1000;

    /** The stat events posted to the stat endpoint, as JSON objects. */
    public final List<JsonObject> statEvents = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Every request seen, as "path" or "path action=..." . */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The state each endpoint group keeps for this server, by the group's state class. */
    private final Map<Class<?>, Object> groupStates = new HashMap<>();

    private HttpsServer server;
    private ExecutorService executor;

    /** The state an endpoint group keeps for this server, made by create on first use. */
    public synchronized <T> T groupState(Class<T> type, Supplier<T> create) {
        Object state = groupStates.get(type);
        if (state == null) {
            state = create.get();
            groupStates.put(type, state);
        }
        return type.cast(state);
    }

    // ---- routing -------------------------------------------------------------------------------

    /** Registers a handler for every request whose path ends with pathSuffix. */
    public void on(String pathSuffix, Endpoint endpoint) {
        on(pathSuffix, null, endpoint);
    }

    /** Registers a handler for the requests whose path ends with pathSuffix and whose action param equals action (null = any). */
    public synchronized void on(String pathSuffix, String action, Endpoint endpoint) {
        routes.add(new Route(pathSuffix, action, endpoint));
    }

    private synchronized Route route(String path, String action) {
        Route best = null;
        for (Route r : routes) {
            if (!path.endsWith(r.suffix) || (r.action != null && !r.action.equals(action))) {
                continue;
            }
            if (best == null || (best.action == null && r.action != null)
                    || ((best.action == null) == (r.action == null) && r.suffix.length() > best.suffix.length())) {
                best = r;
            }
        }
        return best;
    }

    /**
     * The reply the endpoint at path gives to these params (sent as a JSON body), without HTTP and
     * not counted in calls: for an endpoint that answers from another group's state through that
     * group's own reply. Null when no endpoint is registered there.
     */
    public Object answer(String path, Map<String, String> params) throws Exception {
        JsonObject body = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addProperty(e.getKey(), e.getValue());
        }
        Request req = new Request("POST", path, null, body.toString());
        Route r = route(path, req.param("action"));
        if (r == null) {
            return null;
        }
        try {
            return r.endpoint.handle(req);
        } catch (Rejected rej) {
            return rej.reply;
        }
    }

    // ---- start / stop --------------------------------------------------------------------------

    /** Registers every endpoint group found (classes platform.*Endpoints) and starts on a free port of 127.0.0.1. */
    public synchronized PlatformServer start() throws Exception {
        for (String name : endpointGroups()) {
            Method register = Class.forName("platform." + name, true, PlatformServer.class.getClassLoader())
                    .getMethod("register", PlatformServer.class);
            if (Modifier.isStatic(register.getModifiers())) {
                register.invoke(null, this);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), keyStorePassword());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "https://localhost:PORT" (the certificate is issued to localhost). */
    public String rootUrl() {
        return "https://localhost:" + port();
    }

    /** The build's PKCS12 keystore (system properties platform.keystore / platform.keystore.password, set by surefire). */
    public static KeyStore keyStore() throws Exception {
        String path = System.getProperty("platform.keystore");
        if (path == null || !new File(path).isFile()) {
            throw new IllegalStateException("platform.keystore not set or missing (run through mvn test): " + path);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, keyStorePassword());
        }
        return ks;
    }

    private static char[] keyStorePassword() {
        return System.getProperty("platform.keystore.password", "").toCharArray();
    }

    /** Simple names of the classes platform.*Endpoints on the class path (directories or jars). */
    private static TreeSet<String> endpointGroups() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> dirs = PlatformServer.class.getClassLoader().getResources("platform");
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            List<String> files = new ArrayList<>();
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> en = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (en.hasMoreElements()) {
                    String n = en.nextElement().getName();
                    if (n.startsWith("platform/") && n.indexOf('/', 9) < 0) {
                        files.add(n.substring(9));
                    }
                }
            } else if ("file".equals(url.getProtocol())) {
                String[] list = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                if (list != null) {
                    Collections.addAll(files, list);
                }
            }
            for (String f : files) {
                if (f.endsWith("Endpoints.class")) {
                    names.add(f.substring(0, f.length() - ".class".length()));
                }
            }
        }
        return names;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Request req;
            Object result;
            int status = 200;
            try {
                req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
            } catch (RuntimeException e) {
                calls.add(path);
                send(ex, 200, reply(-1, "bad request"));
                return;
            }
            String action = req.param("action");
            calls.add(action == null ? path : path + " action=" + action);
            Route r = route(path, action);
            if (r == null) {
                System.err.println("platform stand-in: no endpoint for " + ex.getRequestMethod() + " " + path
                        + (action == null ? "" : " action=" + action));
                send(ex, 404, null);
                return;
            }
            try {
                result = r.endpoint.handle(req);
            } catch (Rejected rej) {
                result = rej.reply;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                result = null;
            }
            send(ex, status, result);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object result) throws IOException {
        byte[] bytes;
        String type;
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            type = "application/octet-stream";
        } else if (result instanceof JsonElement) {
            bytes = result.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            bytes = result == null ? new byte[0] : result.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- replies and signing -------------------------------------------------------------------

    /** {"rc": rc} */
    public static JsonObject reply(int rc) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        return o;
    }

    /** {"rc": rc, "msg": msg} */
    public static JsonObject reply(int rc, String msg) {
        JsonObject o = reply(rc);
        o.addProperty("msg", msg);
        return o;
    }

    /** md5( "k1=v1&...&kn=vn" over params sorted by key, without "sign" ) + secret ), 32 lowercase hex. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + secret);
    }

    private static Map<String, String> without(Map<String, String> params, String... keys) {
        Map<String, String> m = new LinkedHashMap<>(params);
        for (String k : keys) {
            m.remove(k);
        }
        return m;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state ---------------------------------------------------------------------------------

    public PlatformServer addApp(App app) {
        apps.put(app.appid, app);
        return this;
    }

    public App app(String appid) {
        return apps.get(appid);
    }

    /** Every app known to the platform, in the order added. */
    public List<App> apps() {
        synchronized (apps) {
            return new ArrayList<>(apps.values());
        }
    }

    /** Adds (or replaces) an account; the password is stored as its md5. */
    public Account addAccount(String username, String phone, String plainPassword) {
        Account a = new Account();
        a.username = username;
        a.phone = phone == null ? "" : phone;
        a.password = md5(plainPassword);
        accounts.put(username, a);
        return a;
    }

    /** The account with this username or phone number, or null. */
    public Account findAccount(String usernameOrPhone) {
        if (usernameOrPhone == null || usernameOrPhone.isEmpty()) {
            return null;
        }
        synchronized (accounts) {
            Account a = accounts.get(usernameOrPhone);
            if (a != null) {
                return a;
            }
            for (Account x : accounts.values()) {
                if (usernameOrPhone.equals(x.phone)) {
                    return x;
                }
            }
        }
        return null;
    }

    public void removeAccount(String username) {
        accounts.remove(username);
    }

    /** Issues a new 6-digit SMS code for the phone (replacing the last one) and returns it. */
    public String issueSms(String phone) {
        String code;
        synchronized (random) {
            code = String.format("%06d", random.nextInt(1000000));
        }
        smsCodes.put(phone, code);
        return code;
    }

    /** The last SMS code issued for the phone, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True when code is the last code issued for the phone. */
    public boolean checkSms(String phone, String code) {
        return code != null && phone != null && code.equals(smsCodes.get(phone));
    }

    /** A new id, unique within this server (for orders, coupons, ...). */
    public synchronized int nextId() {
        return ++nextId;
    }

    /** Creates an unpaid order. */
    public Order createOrder(String appid, String username, String paytype, int amount, String subject) {
        Order o = new Order();
        o.id = "ch_" + nextId();
        o.appid = appid;
        o.username = username;
        o.paytype = paytype;
        o.amount = amount;
        o.subject = subject;
        orders.put(o.id, o);
        return o;
    }

    public Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    /** The orders of this user, oldest first. */
    public List<Order> ordersOf(String username) {
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders.values()) {
                if (o.username != null && o.username.equals(username)) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** For a test's own call only: marks the order paid. */
    public void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.paid = true;
    }
}
