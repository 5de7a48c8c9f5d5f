package com.cydevio.standin.server;

import com.google.gson.JsonObject;
import com.cytavio.sdk.StandInCrypto;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in auth server endpoints (mapi/01/...), part of the stand-in backend: answers computed from the
 * opened request and the {@link State} (called holding it). A result is {status, msg, body}; the
 * transport seals the body (see {@link StandInServer}).
 */
final class AuthApi {

    /** An opened request: its form fields, the calling device and, after activation, its user. */
    static final class Call {
        final JsonObject form;
        final String deviceId;
        final State.Device device;
        final State.Account user;

        Call(JsonObject form, String deviceId, State.Device device, State.Account user) {
            this.form = form;
            this.deviceId = deviceId;
            this.device = device;
            this.user = user;
        }

        String f(String key) {
            return State.str(form, key);
        }
    }

    static final class Result {
        final int status;
        final String msg;
        final Object body;
        /** Set when the answer activates the device for this account: the keys follow from the sealed answer. */
        State.Account bind;
        String pushId;

        Result(int status, String msg, Object body) {
            this.status = status;
            this.msg = msg;
            this.body = body;
        }
    }

    private static final Map<Integer, String> MESSAGES = Map.ofEntries(
            Map.entry(1000, "success"), Map.entry(2000, "unknown request"), Map.entry(9001, "wrong password"),
            Map.entry(9004, "request already handled"), Map.entry(9008, "key expired, activate again"),
            Map.entry(9011, "check failed"), Map.entry(9016, "verification code invalid"),
            Map.entry(9017, "not the requested user"), Map.entry(9019, "account locked"),
            Map.entry(9024, "no permission"), Map.entry(9028, "wrong verification code"),
            Map.entry(9030, "no such account"), Map.entry(9036, "activation type changed"),
            Map.entry(9203, "token expired"), Map.entry(90037, "auth token expired"),
            Map.entry(90044, "too many messages"));

    private final State state;

    AuthApi(State state) {
        this.state = state;
    }

    static Result ok(Object body) {
        return new Result(1000, "success", body);
    }

    static Result error(int status) {
        return new Result(status, MESSAGES.getOrDefault(status, "error"), null);
    }

    /** The account type the configured activation mode asks for (as the app maps activation_mode). */
    private String accountType() {
        switch (state.config("activation_mode")) {
            case "1": return "email";
            case "2": return "phone";
            case "4": return "employeenumPhone";
            case "5": return "employeenumEmail";
            default: return "employeenum";
        }
    }

    /** The account the name means under that type: its e-mail, phone or employee number. */
    private State.Account accountFor(String type, String name) {
        State.Account a = state.account(name);
        if (a == null) {
            return null;
        }
        String own = "email".equals(type) ? a.email : "phone".equals(type) ? a.phone : a.employeenum;
        return own.equals(name) ? a : null;
    }

    Result unActive(String endpoint, Call c) throws GeneralSecurityException {
        switch (endpoint) {
            case "init/apply4active": {
                String type = c.f("accountType");
                if (!type.equals(accountType())) {
                    return error(9036);
                }
                State.Account a;
                if (type.startsWith("employeenum") && type.length() > "employeenum".length()) {
                    State.Token dual = state.token(c.f("token"), "dual");
                    if (dual == null) {
                        return error(9203);
                    }
                    a = state.byUserId(dual.account);
                } else {
                    a = accountFor(type, c.f("userAccount"));
                }
                if (a == null) {
                    return error(9030);
                }
                if (a.locked) {
                    return error(9019);
                }
                int status = "employeenum".equals(type) ? 0 : state.sendCode(a);
                return status == 0 ? ok("") : error(status);
            }
            case "init/checkUserInfo": {
                if (!c.f("accountType").equals(accountType())) {
                    return error(9036);
                }
                State.Account a = accountFor("employeenum", c.f("userAccount"));
                if (a == null) {
                    return error(9030);
                }
                int status = state.checkPassword(a, c.f("authCode"), 9011);
                if (status != 0) {
                    return error(status);
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("token", state.issue(a, "dual", State.TOKEN_TTL).value);
                info.put("employeenum", a.employeenum);
                info.put("email", a.email);
                info.put("phone", a.phone);
                return ok(info);
            }
            case "init/active": {
                String type = c.f("accountType");
                if (!type.equals(accountType())) {
                    return error(9036);
                }
                State.Account a;
                int status;
                if ("employeenum".equals(type)) {
                    a = accountFor(type, c.f("userAccount"));
                    status = a == null ? 9030 : state.checkPassword(a, c.f("authCode"), 9001);
                } else if (type.startsWith("employeenum")) {
                    State.Token dual = state.token(c.f("token"), "dual");
                    a = dual == null ? null : state.byUserId(dual.account);
                    status = a == null ? 9203 : state.checkCode(a, c.f("authCode"));
                } else {
                    a = accountFor(type, c.f("userAccount"));
                    status = a == null ? 9030 : a.locked ? 9019 : state.checkCode(a, c.f("authCode"));
                }
                if (status != 0) {
                    return error(status);
                }
                if (a.mustChangePassword) {
                    return ok(activeInfo(a, c, state.issue(a, "modify", State.TOKEN_TTL).value));
                }
                return bind(ok(activeInfo(a, c, "")), a, c.f("pushId"));
            }
            case "pwd/modifyPwdOnInit": {
                State.Token t = state.token(c.f("token"), "modify");
                if (t == null) {
                    return error(9203);
                }
                State.Account a = state.byUserId(t.account);
                if (!c.f("newPassword").matches(state.config("pwdRule"))) {
                    return error(9011);
                }
                a.password = c.f("newPassword");
                a.mustChangePassword = false;
                state.tokens.remove(t.value);
                return ok("");
            }
            case "init/sdpActive": {
                State.Token t = state.token(c.f("token"), "ticket");
                if (t == null) {
                    return error(9203);
                }
                State.Account a = state.byUserId(t.account);
                state.tokens.remove(t.value);
                return bind(ok(activeInfo(a, c, "")), a, c.f("pushId"));
            }
            default:
                return error(2000);
        }
    }

    private static Result bind(Result result, State.Account a, String pushId) {
        result.bind = a;
        result.pushId = pushId;
        return result;
    }

    private Map<String, Object> activeInfo(State.Account a, Call c, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", a.userid);
        info.put("qrCode", "");
        info.put("udid", c.deviceId);
        info.put("ap", a.realname);
        info.put("token", token);
        info.put("pwdRule", state.config("pwdRule"));
        info.put("pwdRuleDesc", state.config("pwdRuleDesc"));
        return info;
    }

    Result active(String endpoint, Call c) throws GeneralSecurityException, IOException {
        State.Account a = c.user;
        switch (endpoint) {
            case "init/getUserInfo": {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("email", a.email);
                user.put("employeenum", a.employeenum);
                user.put("faceinfo", a.face != null ? "1" : "0");
                user.put("phone", a.phone);
                user.put("realname", a.realname);
                user.put("voiceid", "");
                user.put("account", a.employeenum);
                return ok(user);
            }
            case "init/faceInfoSync":
                if (c.f("b64file").isEmpty()) {
                    return error(9001);
                }
                a.face = c.f("b64file");
                return ok("");
            case "init/delUserInfo":
                a.face = "1".equals(c.f("opType")) ? null : a.face;
                return ok("");
            case "verify/checkToken":
            case "verify/face":
            case "verify/voice": {
                State.AuthRequest r = state.authRequests.get(c.f("token"));
                int status = check(r, a);
                if (status == 0 && endpoint.equals("verify/face") && (a.face == null || c.f("b64file").isEmpty())) {
                    return new Result(9004, "no face registered", null);
                }
                if (status == 0 && endpoint.equals("verify/face") && !sameFace(a.face, c.f("b64file"))) {
                    return new Result(9004, "face does not match", null);
                }
                if (status == 0 && endpoint.equals("verify/voice")) {
                    status = 9024;
                }
                if (status != 0) {
                    return error(status);
                }
                r.result = "1".equals(c.f("confirm")) ? "confirmed" : "denied";
                if ("confirmed".equals(r.result)) {
                    state.openSession(a, r, endpoint.equals("verify/face") ? "face" : "confirm");
                }
                return ok("");
            }
            case "push/getList": {
                List<Object> list = new ArrayList<>();
                for (State.AuthRequest r : state.authRequests.values()) {
                    if (r.account.equals(a.userid) && "pending".equals(r.result) && r.remaining() > 0) {
                        list.add(authInfo(r, a));
                    }
                }
                return ok(list);
            }
            case "push/fetch": {
                State.AuthRequest r = state.authRequests.get(c.f("token"));
                int status = check(r, a);
                return status == 0 ? ok(authInfo(r, a)) : error(status);
            }
            case "totp/sync": {
                String now = String.valueOf(System.currentTimeMillis());
                byte[] mac = StandInCrypto.hmac("HmacSHA256", c.device.mac, (c.f("randa") + now).getBytes(StandardCharsets.UTF_8));
                return ok(Map.of("hmac", now + Base64.getEncoder().encodeToString(mac)));
            }
            case "token/gen": {
                State.Token t = state.issue(a, "refresh", 7200_000L);
                return ok(Map.of("refresh_token", t.value, "expires_in", 7200));
            }
            case "token/refresh": {
                State.Token t = state.token(c.f("refreshToken"), "refresh");
                if (t == null || !t.account.equals(a.userid)) {
                    return error(90037);
                }
                JsonObject app = app(c.f("appId"));
                if (app == null) {
                    return error(9024);
                }
                return ok(Map.of("access_token", state.issue(a, "access", State.TOKEN_TTL).value, "schema", State.str(app, "androidSchema"),
                        "access_ticket", State.randomHex()));
            }
            case "verify/getCode":
                return app(c.f("appId")) == null ? error(9024) : ok(Map.of("code", state.issue(a, "appcode", 300_000L).value));
            case "init/getAppList":
                return ok(state.apps);
            case "session/sessionDetail": {
                List<Map<String, Object>> all = state.sessions(a.employeenum);
                int size = Math.max(1, parse(c.f("pageSize"), 10));
                int from = Math.max(0, parse(c.f("pageNumber"), 0)) * size;
                return ok(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
            }
            case "session/teminateSession":
                return state.sessions.removeIf(s -> s.get("tgtId").equals(c.f("sid")) && s.get("userId").equals(a.userid))
                        ? ok("") : error(9001);
            case "pwd/getPasswordRule":
                return ok(Map.of("pwdRule", state.config("pwdRule"), "pwdRuleDesc", state.config("pwdRuleDesc")));
            case "pwd/modifyPwdOnLogged": {
                // Without oldPassword it is the forgot-password reset a bound device makes after its own lock check.
                int status = c.form.has("oldPassword") ? state.checkPassword(a, c.f("oldPassword"), 9001) : 0;
                if (status != 0) {
                    return error(status);
                }
                if (!c.f("newPassword").matches(state.config("pwdRule"))) {
                    return error(9011);
                }
                a.password = c.f("newPassword");
                return ok("");
            }
            case "device/getList": {
                List<Object> list = new ArrayList<>();
                for (State.Device d : state.devices(a.employeenum)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("brand", State.str(d.info, "brand"));
                    info.put("devfp", d.deviceId);
                    info.put("devname", Base64.getEncoder().encodeToString(State.str(d.info, "device_name").getBytes(StandardCharsets.UTF_8)));
                    info.put("ifpush", d.push ? "1" : "0");
                    info.put("ifself", d.deviceId.equals(c.deviceId) ? "1" : "0");
                    info.put("model", State.str(d.info, "model"));
                    info.put("ostype", "android");
                    info.put("osversion", State.str(d.info, "os_version"));
                    info.put("uuid", d.deviceId);
                    list.add(info);
                }
                return ok(Map.of("totalcount", list.size(), "deviceinfos", list));
            }
            case "device/delete":
                for (String id : c.f("delUuids").split(",")) {
                    if (state.device(a.userid, id.trim()) != null) {
                        state.removeDevice(id.trim());
                    }
                }
                return ok("");
            case "device/pushConfig":
                for (State.Device d : state.devices(a.employeenum)) {
                    if (Arrays.asList(c.f("openUuids").split(",")).contains(d.deviceId)) {
                        d.push = true;
                    }
                    if (Arrays.asList(c.f("closeUuids").split(",")).contains(d.deviceId)) {
                        d.push = false;
                    }
                }
                return ok("");
            default:
                return error(2000);
        }
    }

    /** 0 when the request can be answered by this user; else 9004 (unknown or handled), 9017, 9203. */
    private static int check(State.AuthRequest r, State.Account a) {
        if (r == null || !"pending".equals(r.result)) {
            return 9004;
        }
        if (!r.account.equals(a.userid)) {
            return 9017;
        }
        return r.remaining() > 0 ? 0 : 9203;
    }

    private static Map<String, Object> authInfo(State.AuthRequest r, State.Account a) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appid", r.appid);
        info.put("appname", r.appname);
        info.put("ip", "127.0.0.1");
        info.put("location", "loopback");
        info.put("token", r.token);
        info.put("username", a.realname);
        info.put("authtype", r.authtype);
        info.put("serialNumber", r.token.substring(0, 8));
        info.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.created)));
        info.put("ttl", r.remaining());
        info.put("displayFields", new ArrayList<>());
        return info;
    }

    /**
     * Whether two face images match: each decoded (an encoded image scaled to 32x32 grey, else its bytes as grey
     * samples, as a camera frame's luma), then the mean sample difference under a fixed threshold of 16.
     */
    private static boolean sameFace(String registered, String sent) throws IOException {
        int[] a = grey(registered), b = grey(sent);
        if (a.length != b.length) {
            return false;
        }
        long difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        return difference < 16L * a.length;
    }

    private static int[] grey(String base64) throws IOException {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            int[] samples = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                samples[i] = bytes[i] & 0xff;
            }
            return samples;
        }
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_GRAY);
        small.createGraphics().drawImage(image, 0, 0, 32, 32, null);
        return small.getRaster().getPixels(0, 0, 32, 32, (int[]) null);
    }

    private JsonObject app(String appId) {
        for (int i = 0; i < state.apps.size(); i++) {
            JsonObject app = state.apps.get(i).getAsJsonObject();
            if (State.str(app, "appId").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
