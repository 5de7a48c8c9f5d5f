/*
 * Shows an app-update dialog built with Compose: a header image with a title, a scrollable
 * description taken from the stored properties info, and one button that both downloads and
 * installs the APK. The button keeps two remembered values, a download stage and a percent. Both
 * are fed by a DownloadManager flow collected in the fragment's lifecycleScope, and the Success
 * state launches the package installer. The target file is computed once and shared by the
 * download and by a later install tap. When the properties mark a forced update, the cancel text
 * is hidden, the dialog cannot be cancelled and the back key finishes the host activity.
 */
package com.cydevio.security.mobile.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.cydevio.security.App
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.DownloadManager
import com.cydevio.security.mobile.ext.DownloadState
import com.cydevio.security.mobile.ext.DownloadType
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.checkMobileNetworkAvailable
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.showAppToast
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.BaseDialogFragment

import java.io.File

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

//点击更新
class UpdateDialog :
    BaseDialogFragment() {
    /**
     * Injected lazily through Koin, so the lookup happens on first access rather than at
     * construction.
     */
    private val dataStoreUtil: AppDataStoreUtil by KoinJavaComponent.inject(AppDataStoreUtil::class.java)

    /**
     * Read from the data store on first access and then cached for the life of this dialog object,
     * so later changes to the stored info are not seen here.
     */
    private val properties: PropertiesInfo by lazy {
        dataStoreUtil.getPropertiesInfo()
    }
    /**
     * Lazy because the downLoadFile getter calls requireContext, which only works once the
     * fragment is attached; downLoadApp and the install-on-tap path both use this same File
     * instance.
     */
    private val file: File by lazy {
        downLoadFile
    }

    @Composable
    override fun InitDialogView() {
        // Created here and passed down so the description's scroll position survives
        // recomposition.
        val scrollState = rememberScrollState()
        //对话框布置，背景色，圆角等
        Column(
            Modifier
                .background(
                    color = colorResource(com.cydevio.security.mobile.R.color.white),
                    RoundedCornerShape(8.dp)
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            UpdateTopView()
            UpdateContentView(scrollState)
            UpdateButtonView()
        }
    }

    /**
     * 对话框顶部，主要内容为标题和图标。
     */
    @Composable
    private fun UpdateTopView() {
        // The Box stacks its children in order, so the title is drawn over the cropped header
        // image, 20dp from the top of the fixed 90dp area.
        Box(
            Modifier
                .fillMaxWidth()
                .height(90.dp), contentAlignment = Alignment.TopCenter
        ) {
            Image(
                painter = painterResource(id = com.cydevio.security.mobile.R.drawable.update_dialog_header),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(topStart = 8.dp)),
                contentScale = ContentScale.Crop
            )
            Text(
                text = stringResource(id = com.cydevio.security.mobile.R.string.new_version),
                modifier = Modifier
                    .padding(top = 20.dp)
                    .wrapContentSize(),
                color = colorResource(com.cydevio.security.mobile.R.color.white),
                fontSize = 18.sp
            )
        }
    }

    /**
     * 对话框中间内容，主要是更新提示信息。
     */
    @Composable
    private fun UpdateContentView(scrollState: ScrollState) {
        // The 150dp height cap combined with verticalScroll makes a long description scroll inside
        // the dialog instead of stretching it.
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .heightIn(max = 150.dp)
                .verticalScroll(scrollState),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = properties.description,
                fontSize = 14.sp,
                color = colorResource(com.cydevio.security.mobile.R.color.c_666666),
            )
        }
        SpacerHeightOrWidth(20f)
    }

    /**
     * 对话框底部，主要是更新按钮和取消按钮
     * 核心功能，包括下载和安装。
     */
    @Composable
    private fun UpdateButtonView() {
        // Holds a download percent; drawBehind divides it by 100f, so 40 fills 40% of the button's
        // width.
        val currentProgress = remember {
            mutableStateOf(0)
        }
        // Starts at PRE_DOWNLOAD, and only that stage starts a download on tap, so taps during
        // BEGIN_DOWNLOAD or DOWNLOADING do nothing.
        val downLoadState = remember {
            mutableStateOf(DownloadType.PRE_DOWNLOAD)
        }
        val buttonColor = colorResource(com.cydevio.security.mobile.R.color.theme_color)
        val density = LocalDensity.current
        // drawRoundRect takes pixels, so the 4dp corner is converted with the current density.
        val cornerRadius = density.run { 4.dp.toPx() }

        // Keyed on Unit, so this runs once when the button area enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            isCancelable = false
            handlerBackPressed()
        }
        //按钮布置
        Box(
            Modifier
                .padding(horizontal = 60.dp)
                .fillMaxWidth()
                .height(44.dp)
                .border(0.6.dp, buttonColor, RoundedCornerShape(4.dp))
                .drawBehind {
                    // Paints the button fill behind the label. While downloading, the width
                    // follows the percent, so a 300px button at 40 is filled to 120px; in every
                    // other stage it is filled completely. The border is drawn at full size, so
                    // the unfilled part still shows an outline.
                    drawRoundRect(
                        color = buttonColor,
                        size = Size(
                            if (downLoadState.value == DownloadType.DOWNLOADING) size.width * (currentProgress.value / 100f) else size.width,
                            size.height
                        ),
                        cornerRadius = CornerRadius(cornerRadius)
                    )
                }
                .clickable {
                    // After a successful download, a tap installs from the already-downloaded file
                    // without downloading again.
                    if (downLoadState.value == DownloadType.SUCCESS)
                        update(file)
                    if (downLoadState.value == DownloadType.PRE_DOWNLOAD) {
                        // The callback runs inside the coroutine that collects the download flow,
                        // and each assignment triggers a recomposition of the fill and the label.
                        downLoadApp { downloadState ->
                            when (downloadState) {
                                is DownloadState.DownLoadBegin -> {
                                    downLoadState.value = DownloadType.BEGIN_DOWNLOAD
                                }
                                is DownloadState.InProgress -> {
                                    downLoadState.value = DownloadType.DOWNLOADING
                                    currentProgress.value = downloadState.progress
                                    AppLog.e("currentProgress is ${currentProgress.value}")
                                }
                                is DownloadState.Success -> {
                                    downLoadState.value = DownloadType.SUCCESS
                                    // Installation starts automatically on success; the label then
                                    // switches to click_install, so the user can start it again
                                    // with a tap.
                                    update(downloadState.file)
                                }
                                is DownloadState.Error -> {
                                    // Returning to PRE_DOWNLOAD makes the button tappable again,
                                    // so the user can retry.
                                    downLoadState.value = DownloadType.PRE_DOWNLOAD
                                    showAppToast(getString(com.cydevio.security.mobile.R.string.update_failed))
                                    AppLog.e("更新文件下载失败，${downloadState.throwable}")
                                }
                            }
                        }
                    }
                }
        ) {
            Text(
                text = when (downLoadState.value) {
                    DownloadType.PRE_DOWNLOAD -> stringResource(id = com.cydevio.security.mobile.R.string.update_now)
                    DownloadType.BEGIN_DOWNLOAD -> stringResource(id = com.cydevio.security.mobile.R.string.pre_download)
                    // Appends the number and a percent sign to the downloading text, giving for
                    // example the text followed by 40%.
                    DownloadType.DOWNLOADING -> stringResource(id = com.cydevio.security.mobile.R.string.downloading) + currentProgress.value + "%"
                    DownloadType.SUCCESS -> stringResource(id = com.cydevio.security.mobile.R.string.click_install)
                },
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(if (downLoadState.value == DownloadType.DOWNLOADING) com.cydevio.security.mobile.R.color.c_333333 else com.cydevio.security.mobile.R.color.white),
                fontSize = 16.sp,
            )
        }
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .padding(20.dp)
        ) {
            // Only non-forced updates get a cancel option. Together with isCancelable = false, a
            // forced update leaves only installing or the back-key path in handlerBackPressed.
            if (!properties.isForceUpdate) {
                Text(
                    text = stringResource(id = com.cydevio.security.mobile.R.string.update_cancel),
                    color = colorResource(com.cydevio.security.mobile.R.color.c_999999),
                    modifier = Modifier.configShapeAndClick(
                        pressedColor = com.cydevio.security.mobile.R.color.white,
                        backgroundColor = com.cydevio.security.mobile.R.color.white
                    ) {
                        dismiss()
                    },
                    fontSize = 14.sp
                )
            }
        }
    }

    /**
     * Stops early when the network check fails; otherwise it builds the download URL, makes sure
     * the target file exists, and collects the download flow in the fragment's lifecycleScope, so
     * collection ends when that lifecycle is destroyed.
     */
    private fun downLoadApp(onDownloadStatesChanged: (DownloadState) -> Unit) {
        val context = App.instance().applicationContext
        // On this early return nothing is emitted, so the button stays in PRE_DOWNLOAD and only
        // the toast is shown.
        if (!context.checkMobileNetworkAvailable()) {
            Toast.makeText(App.instance(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show()
            return
        }
        val url = if (!properties.apk_url.startsWith("http://") && !properties.apk_url.startsWith(
                "https://"
            ))
            RetrofitClient.BASE_URL + properties.apk_url else properties.apk_url
        // An existing file is not deleted here; it is handed to DownloadManager as the target.
        if (!file.exists()) {
            file.createNewFile()
        }
        lifecycleScope.launch {
            DownloadManager.download(url, file).collect {
                onDownloadStatesChanged(it)
            }
        }
    }

    /**
     * File.separator  等效于/ 这里的"/"在不同系统中可能表现不一致
     */
    private val downLoadFile: File
        get() {
            // Uses the app-specific external directory "downloadApk" when external storage is
            // mounted or not removable, and the internal filesDir otherwise.
            val filesDir: File = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                requireContext().getExternalFilesDir("downloadApk")!!
            } else {
                requireContext().filesDir
            }
            val path = filesDir.path
            // Always resolves to update.apk inside the chosen directory.
            return File(path + File.separator + parseSuffix())
        }

    /**
     * Appends .apk only when the name lacks it; with the fixed name update.apk it returns the name
     * unchanged.
     */
    private fun parseSuffix() =
        File("update.apk").name.run {
            if (!endsWith(".apk")) "$this.apk" else this
        }

    // 强制更新时按返回键直接关闭当前页面
    private fun handlerBackPressed() {
        // Non-forced updates keep the default back behaviour, which dismisses the dialog, so no
        // listener is installed.
        if (!properties.isForceUpdate) {
            return
        }
        // On a back key event, finishes the host activity when it is a BaseActivity.
        dialog?.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && activity != null && activity is BaseActivity<*>) {
                (activity as BaseActivity<*>).finish()
            }
            // Returning false leaves the key event unconsumed, so the dialog's default key
            // handling still runs.
            false
        }
    }

    /**
     * 安装apk
     */
    private fun update(apkFile: File) {
        // Opens the APK with the system installer through an ACTION_VIEW intent carrying the
        // package-archive MIME type.
        val intent = Intent(Intent.ACTION_VIEW)
        val data: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags; both branches include FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(
                requireContext(),
                "com.cydevio.security.moblie.fileProvider",
                apkFile
            )
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Uri.fromFile(apkFile)
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        requireContext().startActivity(intent)
    }

    /**
     * The dialog window exists by onStart, so its size is set here: centred and 75% of the screen
     * width, for example 810px on a 1080px-wide display, with dialog_bg as its background.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = (resources.displayMetrics.widthPixels * 0.75).toInt()
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                com.cydevio.security.mobile.R.drawable.dialog_bg
            )
        )
    }
}
