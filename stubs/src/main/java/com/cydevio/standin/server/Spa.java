package com.cydevio.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.sdk.StandInCrypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in SDP controller (part of the stand-in backend): single-packet-authorization frames over UDP
 * (types 125 active type, 101 apply code, 103 activate, 105 query address) and the SPA HTTP calls
 * (/authn/mapi/01/spa/...). Frame: cmd u32 little-endian, len u16, enc u16, msg id u32, node u32, then
 * attributes (type u16, len u16, value), then 32 zero bytes. Requests carry attribute 1 =
 * {"token": envelope}; answers carry attribute 2 = {"status","msg","response_body"}.
 */
final class Spa {
    private static final Gson GSON = new Gson();
    private final State state;
    private final StandInServer server;
    private DatagramSocket socket;

    Spa(State state, StandInServer server) {
        this.state = state;
        this.server = server;
    }

    int start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "standin-spa");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    private void serve() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                int cmd = in.order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                int msgId = in.order(ByteOrder.BIG_ENDIAN).getInt(8);
                int length = in.getShort(18) & 0xffff;
                String body = new String(packet.getData(), 20, length, StandardCharsets.UTF_8);
                Map<String, Object> answer;
                try {
                    synchronized (state) {
                        answer = answer(cmd, State.str(JsonParser.parseString(body).getAsJsonObject(), "token"));
                    }
                } catch (Exception e) {
                    answer = reply(2000, "bad request: " + e.getMessage(), "");
                }
                byte[] reply = frame(cmd + 1, msgId, GSON.toJson(answer));
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static byte[] frame(int cmd, int msgId, String text) throws IOException {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cmd).array());
        out.writeShort(52 + value.length);
        out.writeShort(0);
        out.writeInt(msgId);
        out.writeInt(0);
        out.writeShort(2);
        out.writeShort(value.length);
        out.write(value);
        out.write(new byte[32]);
        return bytes.toByteArray();
    }

    private static Map<String, Object> reply(int status, String msg, Object body) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("msg", msg);
        map.put("response_body", body instanceof String ? body : GSON.toJson(body));
        return map;
    }

    /** The answer to one UDP frame. */
    Map<String, Object> answer(int cmd, String token) throws GeneralSecurityException {
        if (cmd == 105) {
            JsonObject req = openSpa(token);
            State.Account a = req == null ? null : state.account(State.str(req, "handle"));
            if (a == null) {
                return reply(9008, "SPA client unknown", "");
            }
            // The device's client address: the one it was given, else the first free one of the pool.
            String device = StandInCrypto.header(token)[1];
            for (int i = 2; i < 18 && !state.clientIps.containsKey(device); i++) {
                if (!state.clientIps.containsValue("127.0.0." + i)) {
                    state.clientIps.put(device, "127.0.0." + i);
                }
            }
            return state.clientIps.containsKey(device) ? reply(1000, "", address(state.clientIps.get(device)))
                    : reply(9001, "no client address free", "");
        }
        StandInCrypto.Opened opened = StandInCrypto.openFromDevice(token);
        JsonObject req = JsonParser.parseString(opened.text()).getAsJsonObject();
        JsonObject ext = req.has("req_id") && req.get("req_id").isJsonObject() ? req.getAsJsonObject("req_id") : new JsonObject();
        if (cmd == 125) {
            return reply(1000, "", Map.of("authtype", Integer.parseInt(state.config("sdp_authtype"))));
        }
        State.Account a = state.account(State.str(req, "handle"));
        if (a == null) {
            return reply(9030, "no such account", "");
        }
        // Activation types: 3 phone (the app sends a random password to 101 and the code as the password to 103),
        // 11 employee (no 101; 103 carries the password and a code token of its own), 33 employee and phone.
        String authtype = State.str(ext, "authtype");
        if (cmd == 101) {
            int status = "3".equals(authtype) ? 0 : state.checkPassword(a, State.str(req, "extrainfo"), 9001);
            status = status != 0 ? status : state.sendCode(a);
            if (status != 0) {
                return reply(status, "apply code failed", "");
            }
            State.Token t = state.issue(a, "codetoken", State.CODE_TTL);
            t.extra.put("iamSerialNumber", State.randomHex());
            return reply(1000, "", Map.of("codetoken", t.value, "iamSerialNumber", t.extra.get("iamSerialNumber")));
        }
        if (cmd == 103) {
            boolean employee = "11".equals(authtype);
            State.Token t = employee ? null : state.token(State.str(ext, "codetoken"), "codetoken");
            if (!employee && (t == null || !t.account.equals(a.userid))) {
                return reply(9203, "code token expired", "");
            }
            int status = "3".equals(authtype) ? 0 : state.checkPassword(a, State.str(req, "extrainfo"), 9001);
            status = status != 0 || employee ? status : state.checkCode(a, State.str(req, "location"));
            if (status != 0) {
                return reply(status, "activation failed", "");
            }
            if (t != null) {
                state.tokens.remove(t.value);
            }
            StandInCrypto.Sealed profile = StandInCrypto.sealToDevice(opened.devicePublicKey(),
                    GSON.toJson(Map.of("handle", State.str(req, "handle"))).getBytes(StandardCharsets.UTF_8));
            state.spaKeys.put(State.str(req, "handle"), StandInCrypto.derive(profile.shared, "spa", State.str(req, "handle"), 32));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("token", profile.envelope);
            body.put("sdp_client_conf", GSON.toJson(clientConf()));
            body.put("iamActiveTicket", state.issue(a, "ticket", State.TOKEN_TTL).value);
            return reply(1000, "", body);
        }
        return reply(2000, "unknown message type " + cmd, "");
    }

    private Map<String, Object> clientConf() {
        Map<String, Object> conf = new LinkedHashMap<>();
        conf.put("allowedips", List.of("127.0.0.0/8"));
        conf.put("dns", "127.0.0.1");
        conf.put("allowedApps", Map.of("android", List.of()));
        conf.put("mtu", 1380);
        conf.put("uri", server.baseUrl().substring(0, server.baseUrl().length() - 1));
        return conf;
    }

    private Map<String, Object> address(String clientIp) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("cims_server_url", server.baseUrl());
        address.put("xd_iam_server", server.baseUrl());
        address.put("controllerId", "standin");
        address.put("ecgToken", "");
        address.put("clientip", clientIp);
        address.put("clientIpv6", "");
        address.put("dataCenterId", "loopback");
        address.put("sdp_client_conf", GSON.toJson(clientConf()));
        address.put("serverip", "127.0.0.1:" + server.udpPort());
        address.put("riskStatus", "0");
        address.put("status", "1");
        return address;
    }

    /** Opens an A envelope with the SPA key of the handle its header names, or null. */
    private JsonObject openSpa(String token) throws GeneralSecurityException {
        byte[] key = state.spaKeys.get(StandInCrypto.header(token)[0]);
        return key == null ? null : JsonParser.parseString(new String(StandInCrypto.openSpa(key, token), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** /authn/mapi/01/spa/{risk, spaLogout, modifyPassword, loginToken}: body {"token": A envelope}; called holding the state. */
    Map<String, Object> http(String call, JsonObject body) throws GeneralSecurityException {
        JsonObject req = openSpa(State.str(body, "token"));
        State.Account a = req == null ? null : state.account(State.str(req, "handle"));
        if (a == null) {
            return reply(9008, "SPA client unknown", "");
        }
        JsonObject ext = req.has("req_id") && req.get("req_id").isJsonObject() ? req.getAsJsonObject("req_id") : new JsonObject();
        switch (call) {
            case "risk":
                return reply(1000, "", "");
            case "spaLogout":
                state.spaKeys.remove(State.str(req, "handle"));
                state.clientIps.remove(StandInCrypto.header(State.str(body, "token"))[1]);
                return reply(1000, "", "");
            case "modifyPassword": {
                int status = state.checkPassword(a, State.str(ext, "oldPassword"), 9001);
                if (status == 0 && !State.str(ext, "newPassword").matches(state.config("pwdRule"))) {
                    status = 9011;
                }
                if (status != 0) {
                    return reply(status, "modify password failed", "");
                }
                a.password = State.str(ext, "newPassword");
                return reply(1000, "", "");
            }
            case "loginToken":
                return reply(1000, "", State.randomHex());
            default:
                return reply(2000, "unknown call " + call, "");
        }
    }
}
