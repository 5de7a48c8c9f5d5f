/*
 * Wraps permission requests for one activity. registerLauncher sets up a RequestPermission
 * launcher, and each public request method passes a permission constant to requestPermissions. A
 * permission that is already held runs the caller's callback at once; otherwise the launcher asks
 * the system. A grant runs the stored callback, while a denial opens an explanation dialog whose
 * confirm button either asks again or opens the settings screen. The callback and permission are
 * kept in fields, so only one request is tracked at a time.
 */
package com.cydevio.security.mobile.ext

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.component.KoinComponent
import com.cydevio.security.mobile.R
import androidx.core.content.ContextCompat

class PermissionUtils(private val context: Context) :KoinComponent {

    /**
     * Set only by registerLauncher, which must run before the activity reaches STARTED, as the
     * Activity Result API requires; asking for a permission that is not yet held before that
     * throws.
     */
    private lateinit var launcher: ActivityResultLauncher<String>

    /**
     * 回调方法
     */
    private var onPermissionGrantedDown: () -> Unit = {}

    /**
     * 请求的权限，用于在 shouldShowRequestPermissionRationale 返回值的时候在次请求
     */
    private lateinit var requestPermission: String

    /**
     * 注册激活器
     */
    fun registerLauncher() {
        /**
         * 注册激活器
         */
        launcher = (context as AppCompatActivity).registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->

            when (isGranted) {
                true -> {
                    onPermissionGrantedDown()
                }
                // A denial shows the explanation for the permission that was saved just before
                // launch.
                false -> showDialog(requestPermission)
            }
        }
    }

    /**
     * 权限申请描述
     */
    private fun getExplain(permission: String) = when (permission) {
        // Read and write storage share one message; any other permission, such as
        // POST_NOTIFICATIONS, falls through to the fixed literal text.
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ->
            context.getString(R.string.storage_permission_failed)

        Manifest.permission.CAMERA -> context.getString(R.string.camera_permission_failed)

        Manifest.permission.RECORD_AUDIO -> context.getString(R.string.record_permission_failed)

        else -> "获取权限失败，请授权后使用"
    }

    /**
     * 申请权限
     */
    private fun requestPermissions(permission: String, onPermissionGranted: () -> Unit) {
        // Stored first so the denial dialog can retry with the same callback; a second request
        // before the result arrives replaces it.
        onPermissionGrantedDown = onPermissionGranted
        /**
         * 当权限已与申请的时候使用
         */
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted, the callback runs synchronously and the
            // launcher is never used.
            onPermissionGrantedDown()
            return
        } else {
            requestPermission = permission
            launcher.launch(requestPermission)
        }
    }

    /**
     * 权限申请失败
     */
    private fun showDialog(permission: String) {

        val explain = getExplain(permission)

        //去授权弹窗
        (context as AppCompatActivity).showCustomDialog(explain, "", "去授权").also { dialog ->

            dialog.sureListener = {

                it.dismiss()

                val shouldShowRequestPermissionRationale =
                    (dialog.activity?.shouldShowRequestPermissionRationale(requestPermission) == true)

                when (shouldShowRequestPermissionRationale) {
                    // True means the user denied without blocking further prompts, so asking again
                    // can still show the system dialog.
                    true -> {
                        AppLog.e("shouldShowRequestPermissionRationale")
                        requestPermissions(requestPermission, onPermissionGrantedDown)
                    }
                    // After a denial, false means the system will not prompt again, so the user
                    // goes to settings; if the dialog has no activity, nothing happens.
                    false -> dialog.activity?.openSettingActivity()
                }

            }
        }
    }

    /**
     * 请求录音
     */
    fun requestRecordPermission(onPermissionGranted: () -> Unit) {
        requestPermissions(
            Manifest.permission.RECORD_AUDIO,

            onPermissionGranted
        )
    }

    /**
     * 请求相机
     */
    fun requestCameraPermission(onPermissionGranted: () -> Unit) {
        requestPermissions(Manifest.permission.CAMERA, onPermissionGranted)
    }

    /**
     * 请求存储
     */
    fun requestStoragePermission(onPermissionGranted: () -> Unit) {
        requestPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onPermissionGranted
        )
    }

    /**
     * 请求通知
     */
    fun requestNotificationsPermission(onPermissionGranted: () -> Unit) {
        /**
         * Android 13 及以上才需要申请通知权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 no request is needed and the callback runs at once.
            requestPermissions(Manifest.permission.POST_NOTIFICATIONS, onPermissionGranted)
        } else {
            onPermissionGranted()
        }

    }
}
