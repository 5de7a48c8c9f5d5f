/*
 * Request parameters from a calling app, with checks that classify the request type and how
 * results are returned.
 */
package com.cydevio.security.mobile.bean

import androidx.annotation.Keep

@Keep
data class ThirdAppParams(
    val type: String = "",
    val appId: String = "",
    val apId: String = "",
    val sdkPackage: String = "",
    val sdkTargetClass: String = "",
    val receiver: String = "",
    val returnScheme: String = ""
) {
  /**
   * Type codes are compared as strings, so any value other than "2" or "1", including the default
   * empty string, matches neither check.
   */
  fun isExitApp(): Boolean {
    return "2" == type
  }
  
  fun isGetToken(): Boolean {
    return "1" == type
  }
  
  // 通过SDK回调：需要同时给出包名和目标类
  fun isSDKLink(): Boolean {
    return sdkPackage.isNotEmpty() && sdkTargetClass.isNotEmpty()
  }
  
  // 通过Scheme回调：receiver为forScheme且给出返回Scheme
  fun isSchemeLink(): Boolean {
    return "forScheme" == receiver && returnScheme.isNotEmpty()
  }
}
