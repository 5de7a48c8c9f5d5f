/*
 * Sends SDK requests to a server over UDP and hands each reply back through a callback on the main
 * thread. Each public request method runs on an IO thread from ThreadManager, builds a token
 * through SPATokenAPi and passes it to requestServerForUDP. That method wraps the token in a JSON
 * object, packs it into a binary frame, sends it and blocks until one datagram comes back. A
 * shared TimerHandler closes the socket after UPD_TIMEOUT so a missing reply unblocks the receive,
 * and a failed exchange is retried once with a new message id. Replies are parsed into
 * SDPResponseData and normalized by processResult before the callback runs.
 */
package com.cytavio.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cytavio.sdk.CydevioSDPManager;
import com.cytavio.sdk.data.SDPResponseData;
import com.cytavio.sdk.data.UDPResponseData;
import com.cytavio.sdk.socket.SPATokenAPi;
import com.cytavio.sdk.sql.SDKErrorLogManager;
import com.cytavio.sdk.util.ThreadManager;
import com.cytavio.sdk.util.XDShareUtils;

import com.wireguard.crypto.KeyPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceUdp {

    /**
     * Request command values written into the first four bytes of each frame; the reply's own type
     * is read back from the same position.
     */
    public static final int MessageApplyCodeType = 101;
    public static final int MessageActiveCodeResponseType = 102;
    public static final int MessageActiveType = 103;
    public static final int MessageActiveResponseType = 104;
    public static final int MessageIPType = 105;
    public static final int MessageIPResponseType = 106;


    public static final int MESSAGE_UNBIND_TYPE = 107;//申请解绑码
    public static final int MESSAGE_ALL_BIND_TYPE = 111;//申请所有上送
    public static final int MESSAGE_QUERY_APPROVAL_TYPE = 109;//查询审批状态

    public static final int MESSAGE_APPLY_FORGET_TYPE = 121;
    public static final int MESSAGE_SUBMIT_FORGET_TYPE = 123;

    public static final int MESSAGE_ACTIVE_TYPE_TYPE = 125;//查询激活方式
    public static final int MESSAGE_BASE_LINE_TYPE = 113;//查询基线

    /**
     * Receives the normalized status, also stored in data.getCode(), and the response. After an
     * exchange it is posted to the main looper, but the empty-endpoint check in the request
     * methods calls it directly on the IO thread.
     */
    public interface SDPResultCallback {
        void result(int code, SDPResponseData data);
    }

    /**
     * Milliseconds before an unanswered socket is closed; it is read at each send, so a change
     * affects later requests only.
     */
    public static long UPD_TIMEOUT = 10 * 1000;

    private static HttpServiceUdp instance = new HttpServiceUdp();
    /**
     * Main-thread handler; processResult posts every callback through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Open sockets keyed by message id while a request waits for its reply; sendUDPPack removes
     * the entry in its finally block.
     */
    private Hashtable<Integer, DatagramSocket> senderMap = new Hashtable<>();

    /**
     * One timer shared by all requests; it runs on its own looper thread, so timeouts fire even
     * while IO threads sit in a blocking receive.
     */
    private TimerHandler timeHandler = new TimerHandler();

    private HttpServiceUdp() {}

    /**
     * Frame layout: the command as 4 bytes, a short total length, a short encryption type 0, an
     * int message id, an int node id 0, a short 0x01, a short body length, the UTF-8 JSON body and
     * 32 zero bytes. The length field counts the whole frame: 4+2+2+4+4+2+2+32 gives 52 fixed
     * bytes, so a 10-byte body gives 62.
     */
    private byte[] createMessagePack(int cmd, int messageId, JSONObject jsonObject) {
        byte[] body = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        // Only the command is little-endian; DataOutputStream writes every later field big-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(cmd);
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(arrayOutputStream);
        try {
            outputStream.write(byteBuffer.array());//协议
            outputStream.writeShort(52 + body.length);//长度
            outputStream.writeShort(0);//加密方式
            outputStream.writeInt(messageId);//消息序号
            outputStream.writeInt(0);//节点id
            outputStream.writeShort(0x01);//有字段
            outputStream.writeShort(body.length);//字段长度
            outputStream.write(body);//jsonData
            outputStream.write(new byte[32]);
            byte[] data = arrayOutputStream.toByteArray();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Reads type-length-value attributes after the result code. index tracks the absolute offset
     * in the datagram: the stream starts at offset 12 and receiveData has already taken the 4-byte
     * code, so index begins at 16. Type 2 fills the token with attr_len bytes decoded by the
     * default charset, and type 3 sets the code from an int. Other types only advance index.
     */
    private SDPResponseData getAttrList(DataInputStream reader, int len) throws IOException {
        SDPResponseData responseData = new SDPResponseData();
        int index = 16;
        byte[] tmp = null;
        // The loop stops once fewer than 32 trailing bytes remain. Example: a 60-byte reply leaves
        // offsets 16 to 27 for attributes, and a token attribute of length 8 moves index from 16
        // to 28, which ends the loop.
        while (index < len - 32) {//减去hash
            short attr_type = reader.readShort();
            index += 2;
            short attr_len = reader.readShort();
            index += 2;
            index += attr_len;
            switch (attr_type) {
                case 2: {
                    tmp = new byte[attr_len];
                    reader.read(tmp);
                    responseData.setToken(new String(tmp));
                    break;
                }
                case 3:
                    //result
                    responseData.setCode(reader.readInt());
                    break;
                default:

            }
        }
        return responseData;
    }

    public static HttpServiceUdp getInstanceServer() {
        return instance;
    }

    /**
     * Normalizes every outcome into code, token and msg. A null reply becomes code 404. Code 0
     * means the token holds JSON whose status, msg and response_body replace the fields; if
     * parsing fails, status stays -1 with empty text. Any other code is kept as the status, with
     * the token as the body. Example: token {"status":1000,"msg":"ok","response_body":"x"} gives
     * code 1000, msg ok and token x.
     */
    private void processResult(SDPResponseData data, SDPResultCallback callback) {
        int status = -1;
        String resp = "";
        String msg = "";
        if (data == null) {
            data = new SDPResponseData(404, "网络错误", "");
        }
        if (data.getCode() == 0) {
            try {
                JSONObject json = new JSONObject(data.getToken());
                status = json.optInt("status", 0);
                msg = json.optString("msg", "");
                resp = json.optString("response_body", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            status = data.getCode();
            resp = data.getToken();
            msg = TextUtils.isEmpty(data.getMsg()) ? "网络异常" : data.getMsg();
        }
        data.setCode(status);
        data.setToken(resp);
        data.setMsg(msg);

        // 1000 is the only status treated as success; every other status writes an error log entry
        // before the callback is posted.
        if (status != 1000) {
            SDKErrorLogManager
                    .getInstance()
                    .saveErrorLog("网络连接失败", 1, "processResult", "", "404");
        }
        final SDPResponseData fData = data;
        // The callback runs on the main thread, after the logging.
        handler.post(() -> callback.result(fData.getCode(), fData));
    }

    /**
     * Blocks until one datagram arrives or the timer closes the socket; that exception, like any
     * parse failure, returns null. The type comes from the first 4 little-endian bytes, offsets 4
     * to 11 are skipped, and the big-endian int at offset 12 becomes the UDPResponseData code
     * before getAttrList reads the rest.
     */
    private UDPResponseData receiveData(DatagramSocket datagramSocket) {
        try {
            // Replies longer than 8192 bytes are cut off by receive.
            byte[] data = new byte[8192];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            datagramSocket.receive(packet);
            int len = packet.getLength();
            byte[] packet_byte = new byte[4];
            System.arraycopy(data, 0, packet_byte, 0, packet_byte.length);
            ByteBuffer byteBuffer = ByteBuffer.wrap(packet_byte);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int packet_type = byteBuffer.getInt();
            InputStream inputStream = new ByteArrayInputStream(data, 12, len);
            DataInputStream reader = new DataInputStream(inputStream);
            int code = reader.readInt();
            SDPResponseData sdpResponseData = getAttrList(reader, len);
            return new UDPResponseData(code, packet_type, sdpResponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one frame and waits for one reply on a fresh socket. It returns the parsed
     * SDPResponseData, or null on an empty address, a timeout or any error.
     */
    private SDPResponseData sendUDPPack(Integer hashCode, byte[] data, String address) {
        if (TextUtils.isEmpty(address)) return null;
        try {
            // The scheme is added only so URL can split host and port; the frame is still sent
            // over UDP.
            if (!address.startsWith("https://") && !address.startsWith("http://")) {
                address = "https://" + address;
            }
            URL url = new URL(address);
            DatagramSocket datagramSocket = new DatagramSocket();
            String host = url.getHost();
            int port = url.getPort();
            // A missing port, or one equal to the scheme default (443 for https, 80 for http),
            // maps to 60001: a bare host and host:443 both go to 60001, while host:9000 stays
            // 9000.
            if (port < 0 || port == url.getDefaultPort()) {
                port = 60001;
            }
            InetAddress inetAddress = InetAddress.getByName(host);
            DatagramPacket datagramPacket = new DatagramPacket(data, 0, data.length, inetAddress, port);
            datagramSocket.send(datagramPacket);
            senderMap.put(hashCode, datagramSocket);
            // The timer must be armed before receive, since receive has no timeout of its own and
            // only closing the socket ends the wait.
            startTimer(hashCode, datagramSocket);
            UDPResponseData responseData = receiveData(datagramSocket);
            // After a reply, the timer entry is dropped and the socket closed here; the delayed
            // message still fires later but finds no entry.
            timeHandler.stopTimer(hashCode);
            return responseData != null ? responseData.getData() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            senderMap.remove(hashCode);
        }
        return null;
    }

    private void startTimer(Integer hashCode, DatagramSocket datagramSocket) {
        timeHandler.startTimer(hashCode, datagramSocket, UPD_TIMEOUT);
    }

    /**
     * Request methods share one shape: on an IO thread, reject an empty endpoint, build the token
     * through SPATokenAPi, then call requestServerForUDP, which blocks that thread. This method
     * sends as MESSAGE_ALL_BIND_TYPE. A new key pair is made on each call: the public key goes in
     * the request, and the private key is stored under sdp_prikey before sending, so it replaces
     * the stored key even when the request fails.
     */
    public void activeBoth(SPATokenAPi spaTokenApi, String deviceId,
                           String tokenValue, String type,
                           String channel, String code, String auth, String iamSerialNumber, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            KeyPair key2 = new KeyPair();
            String prikey = key2.getPrivateKey().toBase64();
            String pubkey = key2.getPublicKey().toBase64();
            JSONObject value = new JSONObject();
            try {
                value.put("codetoken", code);
                // channel in the JSON is the constant 1; the channel parameter goes to
                // createActiveToken instead.
                value.put("channel", 1);
                value.put("devtype", 0);
                value.put("authtype", auth);
                value.put("pubkey", pubkey);
                value.put("iamSerialNumber", iamSerialNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Context context = CydevioSDPManager.INSTANCE.getContext();
            XDShareUtils.putString(context, "sdp_prikey", prikey);
            String token = spaTokenApi.createActiveToken(deviceId, tokenValue, channel, value.toString());
            requestServerForUDP(endPoint, token, MESSAGE_ALL_BIND_TYPE,
                    callback);
        });
    }

    public void applyActiveCode(SPATokenAPi spaTokenApi, String value, String extraType,
                                String auth, String type,
                                boolean auto, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("devtype", 0);
                jsonObject.put("authtype", auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = spaTokenApi.createApplyCodeToken(value, extraType, "123", jsonObject.toString());
            requestServerForUDP(endPoint, data, MessageApplyCodeType, callback);
        });
    }


    public void applyForgetPWDCode(SPATokenAPi spaTokenApi, String value,
                                   String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("devtype", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = spaTokenApi.createApplyCodeToken(value, "123", "123", jsonObject.toString());
            requestServerForUDP(endPoint, data, MESSAGE_APPLY_FORGET_TYPE, callback);
        });
    }

    public void queryActiveType(SPATokenAPi spaTokenApi, String value,
                                String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }

            // Passes null extra data to createApplyCodeToken.
            String data = spaTokenApi.createApplyCodeToken(value, "123", "123", null);
            requestServerForUDP(endPoint, data, MESSAGE_ACTIVE_TYPE_TYPE, callback);
        });
    }

    public void queryApprovalState(SPATokenAPi spaTokenApi, String value,
                                   String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            String data = spaTokenApi.createQueryApprovalToken(value, null);
            requestServerForUDP(endPoint, data, MESSAGE_QUERY_APPROVAL_TYPE, callback);
        });
    }

    public void queryBaseLine(SPATokenAPi spaTokenApi, String value,
                              String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            String data = spaTokenApi.createAuthToken(value, "123", null);
            requestServerForUDP(endPoint, data, MESSAGE_BASE_LINE_TYPE, callback);
        });
    }

    /**
     * The extra data is JSON with controllerId and iamSerialNumber only when a sdp_c_id value is
     * stored; otherwise null is passed and iamSerialNumber is not sent.
     */
    public void queryServerAddress(SPATokenAPi spaTokenApi, String deviceId,
                                   String tokenValue, String iamSerialNumber, String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }

            Context context = CydevioSDPManager.INSTANCE.getContext();
            String cId = XDShareUtils.getString(context, "sdp_c_id", "");
            String value = null;
            if (!TextUtils.isEmpty(cId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("controllerId", cId);
                    jsonObject.put("iamSerialNumber", iamSerialNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                value = jsonObject.toString();
            }

            String data = spaTokenApi.createQueryConfigToken(deviceId, tokenValue, value);
            requestServerForUDP(endPoint, data, MessageIPType, callback);
        });
    }

    /**
     * Builds the same activation JSON and key pair as activeBoth but sends it as
     * MessageActiveType.
     */
    public void sendActiveCode(SPATokenAPi spaTokenApi, String deviceId,
                               String tokenValue, String type,
                               String channel, String code, String auth, String iamSerialNumber, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            KeyPair key2 = new KeyPair();
            String prikey = key2.getPrivateKey().toBase64();
            String pubkey = key2.getPublicKey().toBase64();
            JSONObject value = new JSONObject();
            try {
                value.put("codetoken", code);
                value.put("channel", 1);
                value.put("devtype", 0);
                value.put("authtype", auth);
                value.put("pubkey", pubkey);
                value.put("iamSerialNumber", iamSerialNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Context context = CydevioSDPManager.INSTANCE.getContext();
            XDShareUtils.putString(context, "sdp_prikey", prikey);
            String token = spaTokenApi.createActiveToken(deviceId, tokenValue, channel, value.toString());
            requestServerForUDP(endPoint, token, MessageActiveType,
                    callback);
        });
    }


    public void submitForgetPWD(SPATokenAPi spaTokenApi, String value, String newPSW,
                                String smsCode, String codeToken, String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // codetoken is sent as an empty string when absent, never as null.
                jsonObject.put("codetoken", TextUtils.isEmpty(codeToken) ? "" : codeToken);
                jsonObject.put("newpassword", newPSW);
                jsonObject.put("smscode", smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = spaTokenApi.createApplyCodeToken(value, "123", "123", jsonObject.toString());
            requestServerForUDP(endPoint, data, MESSAGE_SUBMIT_FORGET_TYPE, callback);
        });
    }


    public void unbindMessage(SPATokenAPi spaTokenApi, String value,
                              String type, SDPResultCallback callback) {
        ThreadManager.getInstance().launchIo(() -> {
            String endPoint = type;
            if (TextUtils.isEmpty(endPoint)) {
                callback.result(-1, SDPResponseData.error(-1, "endpoint 不能为空"));
                return;
            }
            Random random = new Random();
            int hashCode = random.nextInt(Integer.MAX_VALUE);
            String data = spaTokenApi.createUnbindToken(value, "123", null);
            requestServerForUDP(endPoint, data, MESSAGE_UNBIND_TYPE, callback);
        });
    }

    public void requestServerForUDP(String address, String token,
                                    int type, SDPResultCallback callback) {
        requestServerForUDP(address, token, type, false, callback);
    }

    /**
     * Runs synchronously on the caller's thread and always ends in processResult, which posts the
     * callback. A random non-negative id is both the frame's message id and the timer key.
     * anotherInvoke marks the retry: the first null reply resends once with a fresh id, and a
     * second null reaches processResult and becomes code 404.
     */
    public void requestServerForUDP(String address, String token,
                                    int type, boolean anotherInvoke, SDPResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Random random = new Random();
        int hashCode = random.nextInt(Integer.MAX_VALUE);
        byte[] bytes = createMessagePack(type, hashCode, jsonObject);
        SDPResponseData data = sendUDPPack(hashCode, bytes, address);
        if (data == null) {
            // one retry before reporting the failure
            if (!anotherInvoke) {
                requestServerForUDP(address, token, type, true, callback);
            } else {
                processResult(data, callback);
            }
        } else {
            processResult(data, callback);
        }
    }

    /**
     * Closes sockets whose reply has not come in time. Each timer is a delayed empty message whose
     * what is the message id, with the socket held weakly in taskMap. handleMessage and stopTimer
     * both remove the entry first; Hashtable makes that removal atomic, so only one of them closes
     * the socket.
     */
    public static class TimerHandler extends Handler {
        private Hashtable<Integer, WeakReference<DatagramSocket>> taskMap = new Hashtable<>();

        public TimerHandler() {
            super(getTimerLooper());
        }

        /**
         * Starts a dedicated thread named timer_udp whose looper handles the timeout messages;
         * getLooper waits until that looper exists.
         */
        private static Looper getTimerLooper() {
            HandlerThread thread = new HandlerThread("timer_udp");
            thread.start();
            return thread.getLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null entry means stopTimer already handled this id, so a late message does
            // nothing.
            WeakReference<DatagramSocket> socket = removeTimer(msg.what);
            if (socket != null && socket.get() != null) {
                closeSocket(socket.get());
                socket.clear();
            }
        }

        public WeakReference<DatagramSocket> removeTimer(Integer hashCode) {
            return taskMap.remove(hashCode);
        }

        public void startTimer(Integer hashCode, DatagramSocket datagramSocket, long delay) {
            // The entry is stored before scheduling so it exists when the message fires.
            taskMap.put(hashCode, new WeakReference<>(datagramSocket));
            this.sendEmptyMessageDelayed(hashCode, delay);
        }

        private void closeSocket(DatagramSocket socket) {
            if (!socket.isClosed()) {
                socket.close();
            }
        }

        /**
         * Does not cancel the pending message; handleMessage ignores it later because the entry is
         * gone.
         */
        public void stopTimer(int hashCode) {
            WeakReference<DatagramSocket> udpSocket = taskMap.remove(hashCode);
            if (udpSocket != null && udpSocket.get() != null) {
                closeSocket(udpSocket.get());
            }
        }
    }
}
