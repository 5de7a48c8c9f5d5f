package com.cydevio.security.mobile.bean

/**
 * Only userid is required and non-null; every other field may be null and must be checked before
 * use.
 */
data class ActiveInfo(
    val userid: String,//用户ID
    val qrCode: String?,//二维码url
    val udid: String?,//手机唯一标识
    val ap: String?,//应用用户名
    /**
     * 客户端生成的token
     */
    val token: String?,
    val pwdRule: String?,//密码规则
    val pwdRuleDesc: String?,//密码规则描述
)
