package com.cydevio.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.cytavio.sdk.StandInCrypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the backend the app talks to, which cannot be had: the auth server (mapi/01/...,
 * init/cimsConfig, the download.html page the activation QR names), the MTD server (/mapi, /virusScan)
 * and the SDP controller (UDP SPA frames, /authn/mapi/01/spa/...), in one program on loopback. It
 * speaks the envelopes of the ApiNative stand-in ({@link StandInCrypto}): requests {"params": D or U
 * envelope}, answers {status, msg, responseBody} with the body sealed to the device (S) or the user (U).
 * Accounts and settings come from a seed file ({@code standin-server/seed.json} unless one is given).
 * <p>Start: {@code StandInServer <httpPort> <udpPort> [seed.json]} (0 takes a free port); tests call
 * {@link #start(int, int)}. The activation QR text is {@link #activationQr()}.
 */
public final class StandInServer {
    private static final Gson GSON = new Gson();
    /** The cimsConfig settings the app's PropertiesInfo reads as they are in the seed. */
    private static final String[] PROPERTIES = {"description", "latest", "app_name", "spid", "spname", "icon_url",
            "activation_mode", "logo_url", "sp_description", "user_agreement_url", "start_up_img_url", "hasProtal",
            "hasQrCode", "spcode", "hasFace", "hasMtd", "hasSessionControl", "captcha", "modifyPwd"};

    private final State state;
    private final AuthApi auth;
    private final Spa spa;
    private HttpServer http;
    private ExecutorService executor;
    private int udpPort;

    public StandInServer(State state) {
        this.state = state;
        this.auth = new AuthApi(state);
        this.spa = new Spa(state, this);
    }

    /** Starts a server seeded from the bundled seed file; port 0 takes a free port. */
    public static StandInServer start(int httpPort, int udpPort) throws IOException {
        try (InputStream seed = StandInServer.class.getResourceAsStream("/standin-server/seed.json")) {
            StandInServer server = new StandInServer(new State(seed));
            server.listen(httpPort, udpPort);
            return server;
        }
    }

    public void listen(int httpPort, int udpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        this.udpPort = spa.start(udpPort);
        for (JsonElement app : state.apps) {
            String h5 = State.str(app.getAsJsonObject(), "h5Url");
            if (!h5.isEmpty() && !h5.contains("://")) {
                app.getAsJsonObject().addProperty("h5Url", baseUrl() + h5);
            }
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udpPort;
    }

    /** The auth server URL, as the activation QR and cimsConfig give it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The text of the activation QR code: the app takes the part before "download.html?" as its server. */
    public String activationQr() {
        return baseUrl() + "download.html?spcode=" + state.config("spcode");
    }

    /** The QR a relying service's login page shows for a request of {@link State#createAuthRequest}. */
    public String loginQr(String token) {
        return baseUrl() + "api/idp/scan?authcode=" + token;
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        spa.stop();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 60001;
        StandInServer server;
        if (args.length > 2) {
            try (InputStream seed = new FileInputStream(args[2])) {
                server = new StandInServer(new State(seed));
                server.listen(httpPort, udpPort);
            }
        } else {
            server = start(httpPort, udpPort);
        }
        System.out.println("stand-in auth/MTD server " + server.baseUrl() + ", SDP controller 127.0.0.1:" + server.udpPort());
        System.out.println("activation QR: " + server.activationQr());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String type = "application/json;charset=UTF-8";
        byte[] out;
        int code = 200;
        try {
            Object answer = "POST".equals(exchange.getRequestMethod())
                    ? post(path, JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject())
                    : get(path, exchange.getRequestURI().getQuery(), exchange.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null || answer instanceof Integer) {
                code = answer == null ? 404 : (Integer) answer;
                out = new byte[0];
            } else if (answer instanceof byte[]) {
                type = "application/octet-stream";
                out = (byte[]) answer;
            } else if (answer instanceof String) {
                type = ((String) answer).startsWith("<") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = GSON.toJson(Map.of("status", 2000, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** A GET: a page, a file or settings; an Integer is a refusal with that HTTP status. */
    private Object get(String path, String query, String caller) {
        if (path.endsWith("/init/cimsConfig")) {
            Map<String, Object> info = new LinkedHashMap<>();
            for (String key : PROPERTIES) {
                info.put(key, state.config(key));
            }
            info.put("force_update", Integer.parseInt(state.config("force_update")));
            info.put("app_type", Integer.parseInt(state.config("app_type")));
            info.put("apk_url", "download/app.apk");
            info.put("cims_server_url", baseUrl());
            info.put("version_url", baseUrl() + "version.json");
            info.put("mtdExternalUrl", baseUrl() + "mtd");
            return info;
        }
        switch (path) {
            case "/version.json":
                return Map.of("force_update", Integer.parseInt(state.config("force_update")), "description",
                        state.config("description"), "latest", state.config("latest"), "apk_url", baseUrl() + "download/app.apk");
            case "/ip":
                // The SDK's public-address lookup (setting sdp.ip_lookup_url) reads "x:<address>".
                return "ip:" + caller;
            case "/download/app.apk":
                return state.apk;
            case "/download.html":
                return "<html><body><h3>" + state.config("app_name") + "</h3><a href=\"download/app.apk\">Download</a></body></html>";
            case "/portal.html": {
                // The app opens it with ?token=<access token of token/refresh>: the page greets that token's user.
                State.Token t = state.token(query == null ? null : query.replaceFirst("^(.*&)?token=([^&]*).*$", "$2"), "access");
                return t == null ? (Object) 403 : "<html><body><h3>" + state.config("spname") + "</h3><p>Welcome, "
                        + state.byUserId(t.account).realname + "</p></body></html>";
            }
            default:
                return null;
        }
    }

    private Object post(String path, JsonObject body) throws GeneralSecurityException, IOException {
        int mapi = path.indexOf("/mapi/01/");
        if (path.startsWith("/authn/mapi/01/spa/")) {
            synchronized (state) {
                return spa.http(path.substring("/authn/mapi/01/spa/".length()), body);
            }
        }
        if (mapi >= 0) {
            return mapi(path.substring(mapi + "/mapi/01/".length()), State.str(body, "params"));
        }
        if (path.endsWith("/mapi") || path.endsWith("/virusScan")) {
            return mtd(path.endsWith("/mapi"), State.str(body, "params"));
        }
        return path.endsWith("/crash_report") ? Map.of("status", 1000, "msg", "") : null;
    }

    private static Map<String, Object> envelope(AuthApi.Result result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", result.status);
        answer.put("msg", result.msg);
        return answer;
    }

    /** One mapi/01 call: opens the D (before activation) or U envelope and seals the answer back. */
    private Map<String, Object> mapi(String endpoint, String params) throws GeneralSecurityException, IOException {
        synchronized (state) {
            if (StandInCrypto.kind(params) == StandInCrypto.KIND_DEVICE) {
                StandInCrypto.Opened opened = StandInCrypto.openFromDevice(params);
                String deviceId = StandInCrypto.deviceId(opened.devicePublicKey());
                JsonObject form = JsonParser.parseString(opened.text()).getAsJsonObject();
                AuthApi.Result result = auth.unActive(endpoint, new AuthApi.Call(form, deviceId, null, null));
                Map<String, Object> answer = envelope(result);
                if (result.status == 1000) {
                    StandInCrypto.Sealed sealed = StandInCrypto.sealToDevice(opened.devicePublicKey(),
                            GSON.toJson(result.body).getBytes(StandardCharsets.UTF_8));
                    answer.put("responseBody", sealed.envelope);
                    if (result.bind != null) {
                        State.Device device = new State.Device(result.bind.userid, deviceId, sealed.shared, result.pushId);
                        device.info = form.getAsJsonObject("devinfo");
                        state.bind(device);
                    }
                }
                return answer;
            }
            String[] header = StandInCrypto.header(params);
            State.Device device = state.device(header[0], header[1]);
            State.Account user = device == null ? null : state.byUserId(device.userid);
            if (user == null) {
                return envelope(AuthApi.error(9008));
            }
            String form = new String(StandInCrypto.openUser(device.ukey, params, true), StandardCharsets.UTF_8);
            AuthApi.Result result = auth.active(endpoint,
                    new AuthApi.Call(JsonParser.parseString(form).getAsJsonObject(), device.deviceId, device, user));
            Map<String, Object> answer = envelope(result);
            if (result.status == 1000) {
                answer.put("responseBody", StandInCrypto.sealUser(device.ukey, device.userid, device.deviceId, false,
                        GSON.toJson(result.body).getBytes(StandardCharsets.UTF_8)));
            }
            return answer;
        }
    }

    /** MTD report (/mapi) or app scan (/virusScan): {"params": D} in, {"status","response_body": S} out. */
    private Map<String, Object> mtd(boolean report, String params) throws GeneralSecurityException {
        StandInCrypto.Opened opened = StandInCrypto.openFromDevice(params);
        JsonObject request = JsonParser.parseString(opened.text()).getAsJsonObject();
        String deviceId = StandInCrypto.deviceId(opened.devicePublicKey());
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (state) {
            if (report) {
                state.mtdReports.put(deviceId, request);
                result.put("devid", deviceId);
            } else {
                List<Object> viruses = new ArrayList<>();
                if (request.has("appList")) {
                    for (JsonElement app : request.getAsJsonArray("appList")) {
                        String pkg = State.str(app.getAsJsonObject(), "pkg");
                        if (state.virusPackages.contains(pkg)) {
                            viruses.add(Map.of("pkg", pkg, "des", "listed as malware"));
                        }
                    }
                }
                result.put("virusList", viruses);
                result.put("dbVersion", state.config("virusDbVersion"));
                result.put("uuid", State.randomHex());
            }
        }
        String sealed = StandInCrypto.sealToDevice(opened.devicePublicKey(), GSON.toJson(result).getBytes(StandardCharsets.UTF_8)).envelope;
        return Map.of("status", 1000, "msg", "", "response_body", sealed);
    }
}
