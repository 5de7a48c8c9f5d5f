package com.cytavio.sdk.config;

/**
 * Description:sdp相关请求地址。
 */
public interface SDPURLConfig {

  // sdp应用信息。sdp app url
  String SDP_APP_TOKEN_URL = "/authn/mapi/01/spa/loginToken";
  // sdp风险信息。risk url
  String SDP_RISK_URL = "/authn/mapi/01/spa/risk";
  // sdp配置信息。config url
  String SDP_CONFIG_URL = "/authn/mapi/01/spa/getConfig";
  // logout url
  String SDP_LOGIN_OUT = "/authn/mapi/01/spa/spaLogout";
  // admin pwd modify url
  String SDP_MODIFY = "/authn/mapi/01/spa/modifyPassword";

}
