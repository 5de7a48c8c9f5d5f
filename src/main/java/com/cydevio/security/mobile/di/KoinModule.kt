/*
 * Builds the app's Koin dependency graph and starts it. A network module keeps a Retrofit client
 * inside a scope named "retrofit". A view model module supplies each screen's ViewModel with no
 * constructor arguments. An app module provides per-request helpers and lazily created shared
 * singletons. registerKoin tears down any running container, then starts one bound to the given
 * Context with all three modules. Every activity-specific FingerHelper casts that Context, so
 * resolving one only works when the registered Context is the matching activity.
 */
package com.cydevio.security.mobile.di

import android.content.Context
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.NotifyManager
import com.cydevio.security.mobile.ext.OpenSystemSettingUtil
import com.cydevio.security.mobile.ext.PermissionUtils
import com.cydevio.security.mobile.finger.FingerHelper
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.patternlocker.PatternHelper
import com.cydevio.security.mobile.ui.active.ActiveViewModel
import com.cydevio.security.mobile.ui.appsafe.AppSafeActivity
import com.cydevio.security.mobile.ui.appsafe.AppSafeViewModel
import com.cydevio.security.mobile.ui.auth.AuthViewModel
import com.cydevio.security.mobile.ui.binduser.BindUserViewModel
import com.cydevio.security.mobile.ui.biometricIdentification.BiometricIdentificationViewModel
import com.cydevio.security.mobile.ui.changePassword.ChangePasswordViewModel
import com.cydevio.security.mobile.ui.devicesManager.DevicesManagerViewModel
import com.cydevio.security.mobile.ui.face.FaceViewModel
import com.cydevio.security.mobile.ui.finger.BaseFingerActivity
import com.cydevio.security.mobile.ui.finger.FingerViewModel
import com.cydevio.security.mobile.ui.gesture.GestureViewModel
import com.cydevio.security.mobile.ui.main.MainViewModel
import com.cydevio.security.mobile.ui.mine.MineViewModel
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.security.mobile.ui.protect.ProtectViewModel
import com.cydevio.security.mobile.ui.resetInitializePwd.ResetInitializePwdViewModel
import com.cydevio.security.mobile.ui.scan.ScanViewModel
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserViewModel
import com.cydevio.security.mobile.ui.sdpInit.SdpInitViewModel
import com.cydevio.security.mobile.ui.sessionManager.SessionManagerViewModel
import com.cydevio.security.mobile.ui.splash.SplashViewModel
import com.cydevio.security.mobile.ui.thirdApp.ThirdAppCallDialogViewModel
import com.cydevio.security.mobile.ui.webview.WebViewViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

// 指纹 Helper 的 Qualifier
const val QUALIFIER_APP_SAFE = "appSafe"
/**
 * These qualifier strings pick which of the three FingerHelper factories below is resolved, so the
 * caller must ask with the one that matches its own activity type.
 */
const val QUALIFIER_PROTECT = "protect"
const val QUALIFIER_FINGER = "finger"

// 网络相关模块 (Retrofit 客户端)
val networkModule = module(override = false, createdAtStart = false) {
    // A scoped definition is not held in the root scope: it is only resolved through a scope
    // instance opened with this "retrofit" qualifier, and that scope instance keeps one client
    // until it is closed.
    scope(named("retrofit")) {
        scoped {
            RetrofitClient.createRetrofitClient() 
        }
    }
}

// ViewModel 模块
val viewModelModule = module(override = false, createdAtStart = false) {
    // Koin hands each of these to the Android ViewModel machinery, so the owner's ViewModelStore
    // keeps the instance across configuration changes.
    viewModel { SplashViewModel() }
    viewModel { ActiveViewModel() }
    viewModel { ScanViewModel() }
    viewModel { BindUserViewModel() }
    viewModel { ResetInitializePwdViewModel() }
    viewModel { MainViewModel() }
    viewModel { AuthViewModel() }
    viewModel { MineViewModel() }
    viewModel { AppSafeViewModel() }
    viewModel { GestureViewModel() }
    viewModel { FingerViewModel() }
    viewModel { ProtectViewModel() }
    viewModel { DevicesManagerViewModel() }
    viewModel { SessionManagerViewModel() }
    viewModel { BiometricIdentificationViewModel() }
    viewModel { FaceViewModel() }
    viewModel { ChangePasswordViewModel() }
    viewModel { ThirdAppCallDialogViewModel() }
    viewModel { WebViewViewModel() }
    viewModel { SdpInitViewModel() }
    viewModel { SdpBindUserViewModel() }
}

// 应用主模块
val appModule = module(override = false, createdAtStart = false) {
    // Factory definitions build a new instance on every resolution, so nothing here is shared
    // between callers.
    factory { PermissionUtils(androidContext()) }

    // AppSafeActivity 的指纹 Helper
    factory(named(QUALIFIER_APP_SAFE)) {
        // androidContext() returns whatever Context was last passed to registerKoin. The cast
        // throws ClassCastException at resolution time unless that Context is an AppSafeActivity.
        FingerHelper(androidContext() as AppSafeActivity)
    }
    // ProtectActivity 的指纹 Helper
    factory(named(QUALIFIER_PROTECT)) {
        FingerHelper(androidContext() as ProtectActivity)
    }
    // BaseFingerActivity 的指纹 Helper
    factory(named(QUALIFIER_FINGER)) {
        // The star projection accepts any BaseFingerActivity subclass whatever its type argument,
        // but the same cast rule applies.
        FingerHelper(androidContext() as BaseFingerActivity<*>)
    }

    factory { PatternHelper() }
    factory { OpenSystemSettingUtil(androidContext()) }

    // Singletons use applicationContext, so they do not keep the specific Context given to
    // registerKoin. With createdAtStart false, each is built on first request and reused until
    // Koin is stopped.
    single {
        androidContext().applicationContext.resources.displayMetrics
    }

    single {
        NotifyManager(androidContext().applicationContext)
    }
    
    single {
        AppDataStoreUtil(androidContext().applicationContext)
    }
}

/**
 * 初始化 Koin，注册应用核心模块、网络模块和 ViewModel 模块。
 */
fun registerKoin(context: Context) {
    // 先停止已有的 Koin 实例，再重新启动
    stopKoin()

    // startKoin throws if a global Koin instance already exists, so the stopKoin call above is
    // required. Restarting also drops every singleton and scoped instance, so all of them are
    // rebuilt against the new Context.
    startKoin {
        // 绑定 Android Context
        androidContext(context)
        // 加载模块：应用核心模块、网络模块、ViewModel 模块
        modules(
            listOf(
                appModule,
                networkModule,
                viewModelModule
            )
        )
    }
}
