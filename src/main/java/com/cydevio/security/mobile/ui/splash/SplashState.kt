/*
 * Splash UI state; the illegal-app dialog flag defaults to false.
 */
package com.cydevio.security.mobile.ui.splash

data class SplashState(val showIllegalAppDialog: Boolean = false)
