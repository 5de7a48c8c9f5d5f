package com.cydevio.security.mobile.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

const val DUMMY_TOKEN = "dummy_token"
const val paramsAuthToken = "authToken"
const val paramsIsCheckFace = "isCheckFace"
const val paramsIsCheckVoice = "isCheckVoice"
const val paramsIsResetPassword = "isResetPassword"
const val paramsResetInitializePwdRule = "resetInitializePwdRule"
const val paramsResetInitializePwdRuleDesc = "resetInitializePwdRuleDesc"
const val paramsResetInitializePwdToken = "resetInitializePwdToken"
const val paramsScanType = "scanType"
const val paramsSdpActiveType = "sdpActiveType"
const val paramsSessionManager = "sessionManager"
const val paramsVerifyToken = "verifyToken"
const val paramsWebViewTitle = "webViewTitle"
const val paramsWebViewUrl = "webViewUrl"

/**
 * Only the key is kept. The fragment is not read here, so the same key works for any receiver.
 */
fun <T> Fragment.bindArgument(key: String): BindLoader<Fragment, T> = BindLoader(key)

/**
 * Only the key is kept. The activity is not read here.
 */
fun <T> AppCompatActivity.bindExtra(key: String): BindLoader<AppCompatActivity, T> = BindLoader(key)
