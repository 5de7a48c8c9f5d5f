package com.cydevio.security.mobile.ui.splash

/**
 * 启动页的意图
 */
sealed class SplashIntent {
    /** 判断是否已激活并跳转 */
    object CheckIfLogin : SplashIntent()

    /** SDP 连接成功后进入主页 */
    object ToMainAct : SplashIntent()
}
