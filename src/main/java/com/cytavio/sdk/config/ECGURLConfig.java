/*
 * Relative request paths for the ECG token check, SDK activation and push list and fetch calls.
 */
package com.cytavio.sdk.config;

/**
 * @Description:ecg相关请求地址。
 */
public interface ECGURLConfig {

  String VERIFY_CHECK_TOKEN = "/mapi/01/verify/checktoken";

  String INIT_ACTIVE_BY_SDK = "/mapi/01/init/activeBySdk";

  String PUSH_GET_LIST = "/mapi/01/push/getlist";

  String PUSH_FETCH_INFO = "/mapi/01/push/fetch";

}
