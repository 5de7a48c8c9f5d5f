/*
 * Kotlin extension and top-level helpers for Android screens and app setup: checking for a
 * network, setting up the MTD endpoint and its reporting switch, task and activity checks, exiting
 * on a double back press, styling the system bars and reading their heights, coroutine countdowns
 * and opening settings screens. Most helpers act on the receiver's own resources or system
 * services and keep no state. The one shared value is exitTime, which the double-press exit both
 * reads and writes. The countdown and delay helpers each start their own MainScope and return it,
 * so a caller can stop them early.
 */
package com.cydevio.security.mobile.ext

import android.annotation.SuppressLint
import android.app.Application
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.gyf.immersionbar.ImmersionBar
import com.cydevio.api.ApiWrapperForMtd
import com.cydevio.sdk.ReportManager
import com.cydevio.sdk.Tracker
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.cytavio.sdk.ApiV1
import kotlin.system.exitProcess
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

/**
 * 是否有网络
 * @return Boolean
 */
fun Context.checkMobileNetworkAvailable(): Boolean {
    val connectivityManager =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // This only asks whether the active network has capabilities at all. A null activeNetwork or
    // null capabilities gives false, and no transport or validated internet access is checked.
    val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    return networkCapabilities != null
}

/**
 * 初始化 MTD，相对地址拼接在 BASE_URL 之后，完整地址补齐结尾的 "/"
 *
 * @param mtdUrl        MTD 服务地址
 * @param dataStoreUtil 用于保存 MTD 地址
 */
fun Application.initMTD(mtdUrl: String, dataStoreUtil: AppDataStoreUtil) {
    val newMtdUrl = if (!mtdUrl.startsWith("http://") && !mtdUrl.startsWith("https://")) {
        val formatMtdUrl = StringBuilder()
        formatMtdUrl.append(RetrofitClient.BASE_URL)
        formatMtdUrl.append(mtdUrl).toString()
    } else if (!mtdUrl.endsWith("/")) {
        val sb = StringBuilder().append(mtdUrl)
        sb.append("/")
        sb.toString()
    } else {
        mtdUrl
    }
    // The normalized string is saved first and then passed to initEnv and the reflective write, so
    // all three hold the same value.
    dataStoreUtil.saveMtdUrl(newMtdUrl)
    ApiWrapperForMtd.initEnv(this, "com.example.demo", newMtdUrl)
    ApiWrapperForMtd.setFilter(29935);
    // 通过反射写入 SDK 内部的服务地址
    reflexAndSetPropertyValue("com.cydevio.api.ApiWrapperForMtd", Pair(
        "mMtdServer",
        newMtdUrl
    ))
}

/**
 * 获取用户是否初始化
 * @receiver AppDataStoreUtil
 * @return Boolean
 */
fun AppDataStoreUtil.isUserInit(): Boolean {
    val userId = this.getUserId()
    // An empty stored id returns false without calling the SDK.
    if (userId.isEmpty())
        return false
    // 判断用户数据是否加载
    return ApiV1.isUserInitialized(
        App.instance(),
        userId
    )
}

/**
 * 判断栈顶 activity 是否为指定类
 */
fun Context.isActivityAtTop(clsName: String): Boolean {
    return try {
        val activityManager =
            this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This asks for at most one task, the most recent. On newer Android versions
        // getRunningTasks returns only the caller's own tasks.
        val appTasks = activityManager.getRunningTasks(1)
        // getRunningTasks may return an empty list, and in that case the result is false.
        val last = appTasks.firstOrNull()?.topActivity
        last?.className == clsName
    } catch (e: SecurityException) {
        e.printStackTrace()
        false
    }
}

/**
 * Time in ms of the last back press that showed the exit toast. It is file-level, so every
 * activity that installs the handler shares it. It starts at 0, so the first press shows the
 * toast.
 */
private var exitTime = 0L

/**
 * activity 返回键双击退出
 */
fun AppCompatActivity.exitAppForDoubleClick() {
    onBackPressedDispatcher.addCallback(this) {
        // A second press within 2000 ms exits. After a toast at t=4000, a press at 5000 (a gap of
        // 1000) finishes everything. A press at 6500 (a gap of 2500) shows the toast again and
        // resets exitTime.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showAppToast(getString(R.string.exit_by_double))
            exitTime = System.currentTimeMillis()
        } else {
            finishAllActivity(exit = true)
        }
    }
}

/**
 * 完成所有 activity
 */
fun AppCompatActivity.finishAllActivity(exit: Boolean = false, clearTask: Boolean = false) {
    // Notifications are cleared even when exit is false and the process keeps running.
    JPushInterface.clearAllNotifications(this)
    for (myActivity in App.instance().activityList) {
        if (clearTask)
            // With clearTask set, finishAndRemoveTask also removes each activity's task from
            // recents.
            myActivity.finishAndRemoveTask()
        else
            myActivity.finish()
    }
    if (exit)
        // exitProcess ends the process at once, so lifecycle callbacks still pending for the
        // finished activities may not run.
        exitProcess(0)
}

/**
 * Returns true and finishes this activity when it is not its task's root yet was started by a
 * MAIN/LAUNCHER intent, such as a launcher tap landing on an already running task. Callers should
 * stop their setup when this returns true.
 */
fun AppCompatActivity.checkTaskRoot(): Boolean {
    if (!isTaskRoot) {
        val intent = intent
        val action = intent.action
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            Intent.ACTION_MAIN == action
        ) {
            finish()
            return true
        }
    }
    return false
}

fun AppCompatActivity.appearanceLightStatusBars(isLight: Boolean = true) {
    // isLight true asks for dark status bar icons, for use on a light background.
    val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
    windowInsetsController.isAppearanceLightStatusBars = isLight
}

/**
 * appCompatActivity
 * @receiver AppCompatActivity
 * @param statusColor Int
 * @param naviColor Int
 */
fun AppCompatActivity.configImmersionBar(
    statusColor: Int,
    naviColor: Int,
    darkFont: Boolean = true
) {
    // The activity version makes the status bar transparent and then applies statusColor. The
    // Flyme OS font color is also taken from statusColor.
    ImmersionBar.with(this, false)
        .transparentStatusBar()
        .statusBarColor(statusColor)
        .navigationBarColor(naviColor)
        .statusBarDarkFont(darkFont)
        .flymeOSStatusBarFontColor(statusColor)
        .init()
}

/**
 * Fragment
 * @receiver Fragment
 * @param statusColor Int
 * @param naviColor Int
 */
fun Fragment.configImmersionBar(
    statusColor: Int,
    naviColor: Int,
    darkFont: Boolean = true
) {
    // Unlike the activity version, this one sets fitsSystemWindows(true) instead of a transparent
    // status bar.
    ImmersionBar.with(this, false)
        .fitsSystemWindows(true)
        .statusBarColor(statusColor)
        .navigationBarColor(naviColor)
        .statusBarDarkFont(darkFont)
        .flymeOSStatusBarFontColor(statusColor)
        .init()
}

@SuppressLint("WrongConstant")
fun AppCompatActivity.navigationBarHeight(): Int {
    // From API 30 the height comes from the content view's current root insets. It is 0 while no
    // insets are available. Older versions fall back to the framework dimen resource.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val ins =
            ViewCompat.getRootWindowInsets(findViewById<View>(android.R.id.content)!!) ?: return 0
        ins.getInsets(WindowInsets.Type.navigationBars()).bottom
    } else {
        getNavigationBarHeight()
    }
}

/**
 * 获取底部虚拟导航栏高度
 *
 * @return 返回导航栏高度
 */
fun AppCompatActivity.getNavigationBarHeight(): Int {
    var result = 0
    // The framework's navigation_bar_height dimen is looked up by name. An id of 0 means not found
    // and leaves result at 0. The dimen gives the configured size whether or not a bar is shown.
    val resourceId: Int =
        resources.getIdentifier("navigation_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

private fun AppCompatActivity.getStatusBarHeight(): Int {
    // The resource lookup runs first. Only a result of 0 or less triggers the reflection fallback,
    // whose failure also gives 0.
    return getStatusBarByResId().let { statusBarByResId ->
        if (statusBarByResId <= 0) {
            return getStatusBarByReflex()
        }
        statusBarByResId
    }
}

private fun AppCompatActivity.getStatusBarByResId(): Int {
    var result = 0
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        try {
            result = resources.getDimensionPixelSize(resourceId)
            result
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            result
        }
    } else
        result
}

@SuppressLint("PrivateApi")
private fun AppCompatActivity.getStatusBarByReflex(): Int {
    try {
        // Reads the status_bar_height id from the internal R.dimen class by reflection. Any
        // failure, including a null field value hitting !!, is caught and gives 0.
        val cls = Class.forName("com.android.internal.R\$dimen")
        val obj = cls.newInstance()
        val resId = cls.getField("status_bar_height")[obj]?.toString()?.toInt()
        return resources.getDimensionPixelSize(resId!!)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}

@SuppressLint("WrongConstant")
fun AppCompatActivity.statusBarHeight(): Int {
    // Same split as navigationBarHeight, using the top status bar inset from API 30 and the
    // resource or reflection path before that.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val ins =
            ViewCompat.getRootWindowInsets(findViewById<View>(android.R.id.content)!!) ?: return 0
        ins.getInsets(WindowInsets.Type.statusBars()).top
    } else {
        getStatusBarHeight()
    }
}

/**
 * 发送mtd数据
 */
fun sendMTDData() {
    Tracker.trackEvent()
}

/**
 * 设置是否上传数据
 * @param isOn Boolean
 */
fun setMTDEnable(isOn: Boolean) {
    // A thrown exception is printed and dropped, so the caller cannot tell whether the switch took
    // effect.
    try {
        ReportManager.Instance.setIsReport(isOn)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Emits startCount down to endCount inclusive, one value per second, on the main dispatcher. The
 * defaults 60 and 0 give 61 ticks over about 61 s, since a delay also follows the last value. If
 * endCount is greater than startCount nothing is emitted, but onStart and onComplete still run.
 */
fun countDown(
    startCount: Int = 60,
    endCount: Int = 0,
    onStart: () -> Unit,
    onEach: (Int) -> Unit,
    onComplete: () -> Unit
): CoroutineScope {
    val scope = MainScope()
    (flow {
        if (endCount <= startCount) {
            for (i in startCount downTo endCount) {
                emit(i)
                delay(timeMillis = 1000)
            }
        }
    }).onStart {
        // 倒计时开始
        onStart.invoke()
    }.onEach {
        // 每次倒计时
        onEach.invoke(it)
    }.onCompletion {
        onComplete.invoke()
        // onCompletion also runs on cancellation, so cancelling the returned scope early still
        // calls onComplete.
        scope.cancel()
    }.launchIn(scope)
    return scope
}

/**
 * The resend lock's countdown: [countDown] from [total] seconds to 0 with no start step, in place of
 * the countdown running in [scope] (a countdown scope the caller keeps, if any), which is cancelled.
 */
fun countDownCoroutines(total: Long, scope: CoroutineScope?, onTick: (Long) -> Unit, onFinish: () -> Unit): CoroutineScope {
    scope?.cancel()
    // total is narrowed to Int and endCount keeps its default 0. Cancelling the previous scope
    // runs that countdown's own onComplete.
    return countDown(total.toInt(), onStart = {}, onEach = { onTick(it.toLong()) }, onComplete = onFinish)
}

fun delayDown(delayTime: Int, onComplete: () -> Unit): CoroutineScope {
    val scope = MainScope()
    (flow<Int> {
        // The flow emits nothing and only waits delayTime seconds (3 gives 3000 ms) before
        // onCompletion fires. Early cancellation also fires onComplete. The scope is not cancelled
        // after completion.
        delay((delayTime * 1000).toLong())
    }).onCompletion {
        onComplete.invoke()
    }.launchIn(scope)
    return scope
}

/**
 * 检测app是否合法
 * @return
 */
fun Context.checkAppLegal(): Boolean {
    return AppSecurityKt.isSecurity(this)
}

/**
 * 打开app的设置页
 */
fun Context.openSettingActivity() {
    // A package: URI naming this app makes the details screen open for it.
    val packageURI = Uri.fromParts("package", this.packageName, null)
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = packageURI
    this.startActivity(intent)
}

/**
 * 打开通知设置页面
 * @receiver AppCompatActivity
 * @param notifyManager NotifyManager
 */
fun AppCompatActivity.openNotificationSettingsForApp(notifyManager: NotifyManager) {
    // Returns early when notifications are already enabled, so the screen opens only when they are
    // off.
    if (notifyManager.isNotifyEnable()) return
    val intent = Intent()
    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
    // The app_package and app_uid extras are set alongside EXTRA_APP_PACKAGE, so the intent
    // carries both key styles the settings screen may read.
    intent.putExtra("app_package", "com.cydevio.security.moblie")
    intent.putExtra("app_uid", this.applicationInfo.uid)
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.cydevio.security.moblie")
    startActivity(intent)
}
