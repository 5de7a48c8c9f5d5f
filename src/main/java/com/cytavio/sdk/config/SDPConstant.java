package com.cytavio.sdk.config;

/**
 * @Description:配置key。
 */
public interface SDPConstant {
    // 分配给用户的ip。
    String SDP_URI = "sdp_URI";
    // 分配给用户的Mtu。
    String SDP_MTU = "sdp_mtu";
    // 用户私钥。
    String SDP_PRIVATE_KEY = "sdp_prikey";
    // 控制器id。
    String SDP_CONTROLER_ID = "sdp_c_id";
    // 用户userid。
    String SDP_USER = "sdp_user";
    // 用户密码。
    String SDP_PW = "sdp_pw";
    // sdp风险信息上传。
    String SDP_RISK = "sdp_risk";
    // 用户是否绑定sdp。
    String SDP_IS_BIND = "sdp_isBind";
    // 用户是否登出。
    String SDP_LOGIN_OUT = "sdp_loginout";
    // 用户的ECG的服务url。
    String ECG_SERVER_URL = "cims_server_url";
    // 管理员密码修改url。admin_modify
    String SDP_MODIFY_PWD_URL = "sdp_modify_server";
    // 白名单控制，配置需要走sdp的ip。
    String SDP_ALLOWED_IPS = "sdp_allowed_ips";
    // 白名单控制，配置需要走sdp访问的app。
    String SDP_ALLOWED_APPS = "sdp_allowed_apps";
    // sdp dns地址。
    String SDP_DNS = "sdp_dns";
}
