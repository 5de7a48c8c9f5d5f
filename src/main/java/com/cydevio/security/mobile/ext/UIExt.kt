/*
 * Adds UI helpers: a debounced click listener, window brightness, two styled toasts and four
 * helpers that add dialogs as fragments. The click gate keeps one global timestamp, so the
 * debounce covers every view that uses click. Each dialog helper removes any fragment under its
 * fixed tag and adds a new one in the same transaction. It then returns the new instance, so the
 * caller can attach listeners before the asynchronous commit shows it.
 */
package com.cydevio.security.mobile.ext

import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.view.BottomDialog
import com.cydevio.security.mobile.view.CustomDialog
import com.cydevio.security.mobile.view.NotificationDialog
import com.cydevio.security.mobile.view.UpdateDialog

/**
 * Clicks inside the 500 ms window are dropped, not queued; the cast back to T holds because the
 * listener is set on this same view.
 */
fun <T : View> T.click(block: T.() -> Unit) {
    setOnClickListener {
        if (clickEnable()) {
            block(it as T)
        }
    }
}

/**
 * 上次触发点击的时间，用于防止重复点击
 */
var triggerLastTime: Long = 0L

/**
 * Example: with the last accepted click at 1000 ms, a click at 1300 is refused, while one at 1500
 * passes and moves the stamp to 1500.
 */
private fun <T : View> T.clickEnable(): Boolean {
    var flag = false
    val currentClickTime = System.currentTimeMillis()
    if ((currentClickTime - triggerLastTime) >= 500L) {
        flag = true
        triggerLastTime = currentClickTime
    }
    return flag
}

/**
 * 设置当前页面亮度跟随系统调节亮度
 */
fun AppCompatActivity.setBrightness(){
    var mBrightness = 0
    try {
        mBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    } catch (e: java.lang.Exception) { }
    val lp = window.attributes
    // The value read is shifted by 100 and scaled from 0–255 to the window's 0–1 range, so 100
    // gives 200/255 ≈ 0.78; if the read fails, the default of 0 gives 100/255 ≈ 0.39.
    lp.screenBrightness = (mBrightness+100)*(1f / 255f)
    window.attributes = lp
}

/**
 * 显示Toast信息
 *
 * @param msg
 */
fun showAppToast(msg: String) {
    val toast = Toast(App.instance())
    val view = LayoutInflater.from(App.instance()).inflate(R.layout.view_app_toast, null)
    val toastTv = view.findViewById<TextView>(R.id.toastTv)!!
    toastTv.text = msg

    // The toast sits 150dp's pixel size above the bottom edge.
    val dimentionHeight = App.instance().resources.getDimensionPixelSize(R.dimen.dp_150)
    toast.setGravity(Gravity.BOTTOM, 0, dimentionHeight)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.show()
}

/**
 * 显示底部弹窗，支持自定义取消说明
 *
 * @param textArray 布局区域的文本内容
 * @param cancelTxt 取消按钮的文字
 */
fun AppCompatActivity.showBottomDialog(
    cancelTxt: String = this.getString(R.string.cancel),
    textArray: Array<String> = arrayOf(),
): BottomDialog {

    val fragmentTransaction = supportFragmentManager.beginTransaction()

    // Removing any earlier instance under the tag in the same transaction stops repeated calls
    // from stacking two dialogs.
    supportFragmentManager.findFragmentByTag("bottomDialog")?.let { fragment ->
        fragmentTransaction.remove(fragment)
    }

    // The texts go in as fragment arguments, which the framework restores when the fragment is
    // recreated.
    val bundle = Bundle()
    bundle.putString("cancel_key", cancelTxt)
    bundle.putStringArray("text_key", textArray)

    val bottomDialog = BottomDialog()
    bottomDialog.arguments = bundle
    fragmentTransaction.add(bottomDialog, "bottomDialog")
    // This commits even after the activity has saved its state; in that case the add can be lost
    // on restore instead of throwing.
    fragmentTransaction.commitAllowingStateLoss()

    return bottomDialog
}

/**
 * 显示Toast弹窗
 *
 * @param msg
 */
fun showCustomToast(msg: String) {
    val toast = Toast(App.instance())
    val view = LayoutInflater.from(App.instance()).inflate(R.layout.view_toast, null)
    val toastTv = view.findViewById<TextView>(R.id.toastTv)!!
    toastTv.text = msg
    // Centred with no offset, unlike showAppToast.
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.show()
}

/**
 * 显示自定义弹窗，支持自定义取消，确定按钮的文字说明
 *
 * @param msgTxt 显示的文字
 * @param cancelTxt 取消按钮的文字
 * @param sureTxt 确定按钮的文字
 */
fun AppCompatActivity.showCustomDialog(
    msgTxt: String,
    cancelTxt: String = this.getString(R.string.cancel),
    sureTxt: String = this.getString(R.string.sure),
): CustomDialog {
    val fragmentTransaction = supportFragmentManager.beginTransaction()

    supportFragmentManager.findFragmentByTag("customDialog")?.let { fragment ->
        fragmentTransaction.remove(fragment)
    }

    val bundle = Bundle()
    bundle.putString("msg_key", msgTxt)
    bundle.putString("sure_key", sureTxt)
    bundle.putString("cancel_key", cancelTxt)

    val dialog = CustomDialog()
    dialog.arguments = bundle
    fragmentTransaction.add(dialog, "customDialog")
    fragmentTransaction.commitAllowingStateLoss()

    return dialog
}


/**
 * 版本更新弹窗
 */
fun AppCompatActivity.showUpdateDialog(): UpdateDialog {
    val fragmentTransaction = supportFragmentManager.beginTransaction()

    supportFragmentManager.findFragmentByTag("updateDialog")?.let { fragment ->
        fragmentTransaction.remove(fragment)
    }

    val dialog = UpdateDialog()
    fragmentTransaction.add(dialog, "updateDialog")
    fragmentTransaction.commitAllowingStateLoss()

    return dialog
}

/**
 * 平台消息通知弹窗
 */
fun AppCompatActivity.showNotificationDialog(): NotificationDialog {
    val fragmentTransaction = supportFragmentManager.beginTransaction()

    supportFragmentManager.findFragmentByTag("notify")?.let { fragment ->
        fragmentTransaction.remove(fragment)
    }

    // The tag "notify" means a call replaces only an earlier notification dialog.
    val dialog = NotificationDialog()
    fragmentTransaction.add(dialog, "notify")
    fragmentTransaction.commitAllowingStateLoss()

    return dialog
}
