/*
 * Public entry point of the SDK, reached through the shared static INSTANCE. initSDP must run
 * first: it stores the Application, registers activity lifecycle tracking, sets up the algorithm
 * environment and creates the default tunnel. Account operations (activation, codes, password
 * reset, unbind, logout, queries) each get a token API for the current context and SDPModel and
 * pass along the stored endpoint, so setEndpoint and setSDPModel should come before them. Starting
 * the tunnel first passes a VPN permission check, then applies a Config through the lazily created
 * GoBackend; failures are reported through the backend's callBackState.
 */
package com.cytavio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.VpnService;

import androidx.annotation.Keep;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.backend.Statistics;
import com.wireguard.config.Config;
import com.cytavio.sdk.net.SDPCallback;
import com.cytavio.sdk.socket.SPATokenAPi;
import com.cytavio.sdk.socket.SPATokenFactory;
import com.cytavio.sdk.util.ActivityManager;
import com.cytavio.sdk.util.SDPUtil;
import com.cytavio.sdk.util.ThreadManager;
import com.cytavio.sdk.util.VPNPermissionUtil;

/**
 * ECG-SDP对外接口类。
 */
@Keep
public class CydevioSDPManager {
    @Keep
    public static CydevioSDPManager INSTANCE = new CydevioSDPManager();

    /**
     * Default tunnel built by initBackend; stopSDP() and both startSDP overloads use it when no
     * other tunnel is given.
     */
    private Tunnel tunnel;
    private GoBackend goBackend;
    /**
     * Null until initSDP; getBackend, getSDPAPI, getContext and initBackend all read it.
     */
    private Application mContext;
    // 默认使用LEVEL2方案。
    private SDPModel spaModel = SDPModel.LEVEL2;
    /**
     * Set by setSDPStat to the config last requested, and to null when the tunnel is stopped.
     */
    private Config currentConfig = null;
    /**
     * Empty until setEndpoint is called; most server calls below receive it unchanged.
     */
    private String endpoint = "";
    // VPNPermissionUtil holds the pending callback only weakly; this keeps it until the user answers.
    private VPNPermissionUtil.VPNPermissionCallback permissionCallback;

    private ActivityManager activityManager = new ActivityManager();

    // sdk级别。
    public enum SDPModel {
        LEVEL1,
        LEVEL2,
        LEVEL3,
        CUSTOM
    }

    /**
     * 检查vpn权限。
     */
    private void checkVpnPermission(final Runnable runnable) {
        // prepare returns an Intent when the user still has to grant VPN consent, and null when
        // consent already exists.
        if (VpnService.prepare(getContext()) != null) {
            // The consent request is launched on the main thread; after a grant the task moves to
            // the IO thread, while a refusal reports state 10 and the task never runs.
            ThreadManager.getInstance().launchMain(new Runnable() {
                @Override
                public void run() {
                    VPNPermissionUtil.startRequestPermission(mContext, permissionCallback = new VPNPermissionUtil.VPNPermissionCallback() {
                        @Override
                        public void permissionCallback(boolean isGet) {
                            if (isGet) {
                                ThreadManager.getInstance().launchIo(runnable);
                            } else {
                                getBackend().callBackState(10, "no vpn permission!");
                            }
                        }
                    });
                }
            });
        } else {
            // Consent already held: the task runs synchronously on the caller's thread, so
            // startSDP can block its caller in this case.
            runnable.run();
        }
    }

    /**
     * 初始化sdk。
     *
     * @param application
     */
    public CydevioSDPManager initSDP(Application application) {
        // Must be assigned before initBackend, which reads the application info from it.
        mContext = application;
        activityManager.registerActivityLife(application);
        ApiWrapperForAlgorithmSSE.initEnv(application, "com.example.demo");
        initBackend();
        return this;
    }

    /**
     * 获取sdp后台。
     *
     * @return
     */
    @Keep
    public GoBackend getBackend() {
        // Created once and cached, using mContext as it is at that moment, so the first call
        // should come after initSDP.
        if (goBackend == null) {
            goBackend = new GoBackend(mContext);
        }

        return goBackend;
    }

    /**
     * 获取上下文。
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void getOTPWithUid(SDPCallback callback) {
        getSDPAPI().getEtoken(callback);
    }

    /**
     * 获取风险信息。
     *
     * @return
     */
    public String getRiskRequestBody() {
        return getSDPAPI().getRiskRequest();
    }

    /**
     * 添加SDK版本号
     *
     * @return
     */
    public String getSDKVersion() {
        return "5.3.3";
    }

    /**
     * 获取token工厂。
     *
     * @return
     */
    public SPATokenAPi getSDPAPI() {
        // The factory is asked on every call with the current mode, so a setSDPModel change
        // affects the next call.
        return SPATokenFactory.createTokenApi(mContext, spaModel);
    }

    /**
     * 获取sdp模式，This is your SDP model.
     *
     * @return
     */
    public SDPModel getSDPModel() {
        return spaModel;
    }

    /**
     * Uses getBackend(), so the backend is created on first use if none exists yet.
     */
    public Statistics getStatistics(Tunnel tunnel) {
        return getBackend().getStatistics(tunnel);
    }

    /**
     * 激活用户。
     *
     * @param account
     * @param pwd
     * @param vcode
     * @param qrCode
     * @param callback
     */
    public void activeUser(String account,
                           String pwd,
                           String vcode,
                           String qrCode,
                           String type,
                           SDPCallback callback) {
        // 默认区号。
        activeUser(account, pwd, vcode, qrCode, "33", type, callback);
    }

    /**
     * 指定区号激活。
     *
     * @param account
     * @param pwd
     * @param vcode
     * @param qrCode
     * @param areaCode
     * @param callback
     */
    public void activeUser(String account,
                           String pwd,
                           String vcode,
                           String qrCode,
                           String areaCode,
                           String type,
                           SDPCallback callback) {
        getSDPAPI().active(account, pwd, vcode, endpoint, qrCode, areaCode, type, callback);
    }

    /**
     * 申请激活码。
     *
     * @param account
     * @param mobile
     * @param callback
     */
    public void applyActiveCode(String account,
                                String mobile,
                                SDPCallback callback) {
        // 默认区码。
        applyActiveCode(account, mobile, "33", callback);
    }

    /**
     * 含区码申请激活码。There is an area code here.
     *
     * @param account
     * @param mobile
     * @param areaCode
     * @param callback
     */
    public void applyActiveCode(String account,
                                String mobile,
                                String areaCode,
                                SDPCallback callback) {
        getSDPAPI().applyCode(account, mobile, areaCode, endpoint, callback);
    }

    /**
     * 申请忘记密码验证码
     *
     * @param account
     * @param callback
     */
    public void applyForgetCode(String account, SDPCallback callback) {
        getSDPAPI().applyForgetCode(account, endpoint, callback);
    }

    public void cleanBindFromLocal() {
        getSDPAPI().cleanBindFromLocal();
    }

    /**
     * 查询激活类型。get active type
     *
     * @param mCallback
     */
    public void getActiveType(SDPCallback mCallback) {
        getSDPAPI().queryActiveType("cytavio", endpoint, mCallback);
    }

    public void getAppToken(String appid, String account, SDPCallback callback) {
        getSDPAPI().getApplicationToken(appid, account, callback);
    }

    public boolean isActive() {
        // LEVEL1 counts as active without asking the token API.
        if (spaModel == SDPModel.LEVEL1) {
            return true;
        }

        SPATokenAPi sdpapi = getSDPAPI();
        // Active means the token API reports initialization for the user id it currently holds.
        return sdpapi.isInit(sdpapi.getUserId());
    }

    /**
     * 登出。
     *
     * @param account
     */
    public void loginOut(String account, SDPCallback callback) {
        getSDPAPI().loginOut(account, callback);
    }

    /**
     * 查询应用地址。
     *
     * @param ticket
     * @param address
     */
    public void queryAddress(String ticket, String address, SDPCallback callback) {
        getSDPAPI().queryAddress(ticket, endpoint, address, callback);
    }

    /**
     * 查询审批结果。
     *
     * @param vcode
     * @param mCallback
     */
    public void queryApprovalState(String vcode, SDPCallback mCallback) {
        getSDPAPI().queryApprovalState(vcode, endpoint, mCallback);
    }

    /**
     * get sdp base line
     *
     * @param mCallback
     */
    public void queryBaseLine(String ticked, SDPCallback mCallback) {
        getSDPAPI().queryBaseLine(ticked, endpoint, mCallback);
    }

    /**
     * 设置服务器环境。Set service environment
     *
     * @param endpoint
     */
    public CydevioSDPManager setEndpoint(String endpoint) {
        this.endpoint = endpoint;

        return this;
    }

    /**
     * 设置sdk集成模式。
     *
     * @param spaModel
     */
    public void setSDPModel(SDPModel spaModel) {
        this.spaModel = spaModel;
    }

    /**
     * 启动sdp，入参为配置。
     *
     * @param config sdp配置
     */
    public void startSDP(final Config config, Tunnel tunnel) {
        // A null tunnel argument falls back to the default tunnel; any exception is reported as
        // state 3.
        checkVpnPermission(() -> {
            try {
                setSDPStat(tunnel == null ? this.tunnel : tunnel, Tunnel.State.UP, config);
            } catch (Exception e) {
                getBackend().callBackState(3, e.getMessage());
            }
        });
    }

    /**
     * 开启sdp流程。启动sdp服务。
     *
     * @param serverUrl
     * @param clientId
     */
    public void startSDP(final String serverUrl, final String... clientId) {
        checkVpnPermission(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the config from the server URL and client ids, passing null and 0 as
                    // the remaining arguments; an exception here or in setSDPStat is reported as
                    // state -1.
                    Config config = SDPUtil.getConfig(mContext,
                            serverUrl,
                            clientId,
                            null, 0);
                    setSDPStat(tunnel, Tunnel.State.UP, config);
                } catch (Exception e) {
                    getBackend().callBackState(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * 初始化bankend
     */
    private void initBackend() {
        // Tests the FLAG_DEBUGGABLE bit, so a debuggable build gets the interface name
        // "xd_configdebug" and any other build gets "xd_configrelease".
        boolean debug = (mContext.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String ifName = String.format("xd_config%s", debug ? "debug" : "release");
        tunnel = new XDTunnel(ifName);
    }

    /**
     * 设置sdp状态。
     *
     * @param state
     * @return
     */
    private Tunnel.State setSDPStat(Tunnel tunnel, Tunnel.State state,
                                    Config config) throws Exception {
        // Stored before setState, so currentConfig holds the requested config even if setState
        // then throws.
        currentConfig = config;
        return getBackend().setState(tunnel, state, config);
    }

    /**
     * 关闭sdp服务。
     */
    public void stopSDP() {
        stopSDP(tunnel);
    }

    public void stopSDP(Tunnel tunnel) {
        try {
            // Going DOWN passes a null config, which also clears currentConfig; errors are
            // reported as state 3.
            setSDPStat(tunnel, Tunnel.State.DOWN, null);
        } catch (Exception e) {
            getBackend().callBackState(3, e.getMessage());
        }
    }

    /**
     * 提交忘记密码
     *
     * @param account
     * @param checkCode
     * @param newPassword
     * @param confirmPasswrod
     * @param mCallback
     */
    public void submitForgetPWD(String account,
                                String checkCode,
                                String newPassword,
                                String confirmPasswrod,
                                SDPCallback mCallback) {
        getSDPAPI().submitNewPwd(account, checkCode, newPassword, confirmPasswrod, endpoint, mCallback);
    }

    /**
     * 解绑。unbound
     *
     * @param account
     * @param mCallback
     */
    public void unBind(String account, SDPCallback mCallback) {
        getSDPAPI().cleanBind(account, endpoint, mCallback);
    }

    /**
     * 上报risk信息。
     *
     * @param callback
     */
    public void uploadRisk(SDPCallback callback) {
        getSDPAPI().uploadRisk(callback);
    }
}
