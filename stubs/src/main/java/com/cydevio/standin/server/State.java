package com.cydevio.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.sdk.StandInCrypto;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server state (part of the stand-in backend, not of the app): accounts and settings from the
 * seed file, then in memory only: codes sent, short-lived tokens, bound devices with their keys, push
 * authentication requests, web sessions, SPA clients. The public methods are the calls a relying
 * service, a mailbox or an administrator would make; tests use them.
 */
public final class State {
    static final long CODE_TTL = 5 * 60_000L;
    static final long TOKEN_TTL = 10 * 60_000L;
    static final int MAX_FAILURES = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account of the seed file. */
    public static final class Account {
        public String userid, employeenum, password, phone, email, realname;
        public boolean mustChangePassword, locked;
        int failures;
        /** The registered face image (Base64, as sent), or null. */
        String face;
    }

    /** A device bound to a user, with the keys agreed at activation. */
    public static final class Device {
        public final String userid, deviceId;
        final byte[] ukey, mac, totp;
        public String pushId;
        public boolean push = true;
        /** What the device's activation request said about it (the SDK's "devinfo": brand, model, os_version, device_name). */
        JsonObject info = new JsonObject();

        Device(String userid, String deviceId, byte[] shared, String pushId) throws GeneralSecurityException {
            this.userid = userid;
            this.deviceId = deviceId;
            this.ukey = StandInCrypto.derive(shared, "ukey", userid, 32);
            this.mac = StandInCrypto.derive(shared, "mac", userid, 32);
            this.totp = StandInCrypto.derive(shared, "totp", userid, 20);
            this.pushId = pushId;
        }
    }

    /** A code or token handed out, with its owner, purpose and expiry. */
    static final class Token {
        final String value, account, kind;
        final long expires;
        final Map<String, String> extra = new LinkedHashMap<>();

        Token(String value, String account, String kind, long ttl) {
            this.value = value;
            this.account = account;
            this.kind = kind;
            this.expires = System.currentTimeMillis() + ttl;
        }

        boolean expired() {
            return System.currentTimeMillis() > expires;
        }
    }

    /** A push (or QR) authentication request made by a relying service. */
    public static final class AuthRequest {
        public final String token, account, appid, appname, authtype;
        final long created = System.currentTimeMillis();
        final int ttl;
        /** "pending", "confirmed" or "denied". */
        public String result = "pending";

        AuthRequest(String token, String account, String appid, String appname, String authtype, int ttl) {
            this.token = token;
            this.account = account;
            this.appid = appid;
            this.appname = appname;
            this.authtype = authtype;
            this.ttl = ttl;
        }

        int remaining() {
            return (int) Math.max(0, ttl - (System.currentTimeMillis() - created) / 1000);
        }
    }

    final JsonObject config;
    final List<Account> accounts = new ArrayList<>();
    final JsonArray apps;
    final List<String> virusPackages = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, Token> sentCodes = new LinkedHashMap<>();
    final Map<String, AuthRequest> authRequests = new LinkedHashMap<>();
    final List<Map<String, Object>> sessions = new ArrayList<>();
    /** When each session (by tgtId) began. */
    final Map<Object, Long> sessionStarts = new LinkedHashMap<>();
    /** SDP client address per device id, from the pool 127.0.0.2-127.0.0.17. */
    final Map<String, String> clientIps = new LinkedHashMap<>();
    /** SPA key per handle (the account name the SDK activated with). */
    final Map<String, byte[]> spaKeys = new LinkedHashMap<>();
    final Map<String, JsonObject> mtdReports = new LinkedHashMap<>();
    /** The app package download/app.apk serves (none until set: an update needs latest > 58 and this). */
    public volatile byte[] apk;

    public State(InputStream seed) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        config = root.getAsJsonObject("config");
        apps = root.has("apps") ? root.getAsJsonArray("apps") : new JsonArray();
        if (root.has("virusPackages")) {
            root.getAsJsonArray("virusPackages").forEach(e -> virusPackages.add(e.getAsString()));
        }
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.employeenum = str(o, "employeenum");
            a.userid = o.has("userid") ? str(o, "userid") : "u" + a.employeenum;
            a.password = str(o, "password");
            a.phone = str(o, "phone");
            a.email = str(o, "email");
            a.realname = str(o, "realname");
            a.mustChangePassword = o.has("mustChangePassword") && o.get("mustChangePassword").getAsBoolean();
            a.locked = o.has("locked") && o.get("locked").getAsBoolean();
            accounts.add(a);
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String random(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomHex() {
        byte[] bytes = StandInCrypto.random(16);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- settings -------------------------------------------------------------------------------

    /** Changes one cimsConfig setting, e.g. activation_mode, latest, force_update, hasMtd. */
    public synchronized void setConfig(String key, String value) {
        config.addProperty(key, value);
    }

    public synchronized String config(String key) {
        return str(config, key);
    }

    // ---- accounts -------------------------------------------------------------------------------

    /** The account whose employee number, phone, e-mail or user id is the given name. */
    public synchronized Account account(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (name.equals(a.employeenum) || name.equals(a.phone) || name.equals(a.email) || name.equals(a.userid)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byUserId(String userid) {
        for (Account a : accounts) {
            if (a.userid.equals(userid)) {
                return a;
            }
        }
        return null;
    }

    /** Checks a password, counting failures; returns 0, 9001 (wrong) or 9019 (locked). */
    synchronized int checkPassword(Account a, String password, int wrongCode) {
        if (a.locked) {
            return 9019;
        }
        if (a.password.equals(password)) {
            a.failures = 0;
            return 0;
        }
        if (++a.failures >= MAX_FAILURES) {
            a.locked = true;
        }
        return wrongCode;
    }

    // ---- codes and tokens ------------------------------------------------------------------------

    /** Sends a verification code to the account (its phone or mailbox); 90044 when asked again within a minute. */
    synchronized int sendCode(Account a) {
        Token last = sentCodes.get(a.userid);
        if (last != null && System.currentTimeMillis() - (last.expires - CODE_TTL) < 60_000L) {
            return 90044;
        }
        sentCodes.put(a.userid, new Token(random(6), a.userid, "code", CODE_TTL));
        return 0;
    }

    /** The last code sent to the account, as its phone or mailbox shows it. */
    public synchronized String lastCode(String name) {
        Account a = account(name);
        Token t = a == null ? null : sentCodes.get(a.userid);
        return t == null ? null : t.value;
    }

    /** Checks a sent code: 0, 9016 (none or expired) or 9028 (wrong); a matching code is used up. */
    synchronized int checkCode(Account a, String code) {
        Token t = sentCodes.get(a.userid);
        if (t == null || t.expired()) {
            return 9016;
        }
        if (!t.value.equals(code)) {
            return 9028;
        }
        sentCodes.remove(a.userid);
        return 0;
    }

    synchronized Token issue(Account a, String kind, long ttl) {
        Token t = new Token(randomHex(), a.userid, kind, ttl);
        tokens.put(t.value, t);
        return t;
    }

    /** A live token of that kind, or null. */
    synchronized Token token(String value, String kind) {
        Token t = value == null ? null : tokens.get(value);
        return t != null && t.kind.equals(kind) && !t.expired() ? t : null;
    }

    // ---- devices --------------------------------------------------------------------------------

    synchronized Device device(String userid, String deviceId) {
        for (Device d : devices) {
            if (d.userid.equals(userid) && d.deviceId.equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    synchronized void bind(Device device) {
        devices.removeIf(d -> d.userid.equals(device.userid) && d.deviceId.equals(device.deviceId));
        devices.add(device);
    }

    /** The devices bound to an account. */
    public synchronized List<Device> devices(String name) {
        Account a = account(name);
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (a != null && d.userid.equals(a.userid)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Unbinds a device as an administrator would: its keys are gone, so its next call gets 9008. */
    public synchronized void removeDevice(String deviceId) {
        devices.removeIf(d -> d.deviceId.equals(deviceId));
    }

    /** True when the code is the account's current one-time password on one of its devices (one step either way). */
    public synchronized boolean verifyOtp(String name, String code) throws GeneralSecurityException {
        long step = System.currentTimeMillis() / 1000 / 30;
        for (Device d : devices(name)) {
            for (long s = step - 1; s <= step + 1; s++) {
                if (StandInCrypto.hotp(d.totp, s, code.length()).equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last MTD report each device sent (by device id). */
    public synchronized Map<String, JsonObject> mtdReports() {
        return new LinkedHashMap<>(mtdReports);
    }

    // ---- push authentication and sessions -------------------------------------------------------

    /**
     * Creates a pending authentication request for the account, as a relying service does when the
     * user logs in to it. Authtype as the app reads it: "6" face verification, any other non-empty
     * type (e.g. "1") a plain confirm; "" leaves nothing to confirm (the app closes the screen).
     * Returns the token the push or QR carries.
     */
    public synchronized String createAuthRequest(String name, String appid, String appname, String authtype) {
        Account a = account(name);
        if (a == null) {
            throw new IllegalArgumentException("no account " + name);
        }
        String token = randomHex();
        authRequests.put(token, new AuthRequest(token, a.userid, appid, appname, authtype, 120));
        return token;
    }

    /** "pending", "confirmed", "denied", or null for an unknown token: what the relying service polls. */
    public synchronized String authResult(String token) {
        AuthRequest r = authRequests.get(token);
        return r == null ? null : r.result;
    }

    /** Opens the web session of a confirmed request; authWay is how it was confirmed ("confirm" or "face"). */
    synchronized void openSession(Account a, AuthRequest r, String authWay) {
        long now = System.currentTimeMillis();
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("accessTime", String.valueOf(now));
        app.put("name", r.appname);
        app.put("nendChangeHeight", false);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("userId", a.userid);
        s.put("userName", a.realname);
        s.put("account", a.employeenum);
        s.put("ipAddr", "127.0.0.1");
        s.put("loginTime", new SimpleDateFormat("MM/dd HH:mm").format(new Date(now)));
        s.put("authWay", authWay);
        s.put("tgtId", "TGT-" + randomHex());
        sessionStarts.put(s.get("tgtId"), now);
        s.put("appCount", "1");
        s.put("agent", "web");
        List<Object> accessApp = new ArrayList<>();
        accessApp.add(app);
        s.put("accessApp", accessApp);
        sessions.add(s);
    }

    /** The account's open web sessions, each with its age in seconds (sessionTime). */
    public synchronized List<Map<String, Object>> sessions(String name) {
        Account a = account(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : sessions) {
            if (a != null && a.userid.equals(s.get("userId"))) {
                s.put("sessionTime", String.valueOf((System.currentTimeMillis() - sessionStarts.get(s.get("tgtId"))) / 1000));
                list.add(s);
            }
        }
        return list;
    }
}
