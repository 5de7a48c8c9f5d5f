/*
 * Base activity that gives each screen a Compose root, a ViewModel found through its generic
 * parameter, lifecycle hooks, and app-wide guards. onCreate sets the content, then resolves the
 * ViewModel, then starts subclass event wiring and bus listeners. Composition reports lifecycle
 * events to the open on*Event hooks. Class annotations decide whether a screen skips the
 * protection check in onStart and whether it uses double-click exit. A ClearDataAndReActiveEvent
 * from the ViewModel, or an SDP status from FlowBus, can show loading, show a toast, reconnect, or
 * wipe the user and restart activation.
 */
package com.cydevio.security.mobile.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.ExitDoubleClick
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.ActionBarClickType
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.bean.SDPConnectStatus
import com.cydevio.security.mobile.di.registerKoin
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLoadingDialog
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.PermissionUtils
import com.cydevio.security.mobile.ext.configImmersionBar
import com.cydevio.security.mobile.ext.exitAppForDoubleClick
import com.cydevio.security.mobile.ext.finishAllActivity
import com.cydevio.security.mobile.ext.isSdpChannel
import com.cydevio.security.mobile.ext.isUserInit
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.finger.FingerVerifyActivity
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserActivity
import com.cydevio.security.mobile.ui.sdpInit.SdpInitActivity
import com.cydevio.security.mobile.ui.splash.SplashActivity
import com.cydevio.cytavio.sdk.ApiV1
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.reflect.KClass

/**
 * BasePage
 */
abstract class BaseActivity<VM : BaseViewModel<*,*>>(
    @ColorRes val pageBackground: Int = R.color.white,
    @ColorRes val navigationBarColor: Int = R.color.window_gray_color,
    private val isDarkFont:Boolean = true,
    @AnimRes val popEnterAnim: Int = R.anim.none_anim,
    @AnimRes val popExitAnim: Int = R.anim.pop_left_to_right,
    val modifier: Modifier = Modifier.statusBarsPadding()
): AppCompatActivity() {

    /**
     * Set by initViewModel inside onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel:VM
    val permissionUtils by inject<PermissionUtils>()
    val dataStoreUtil by inject<AppDataStoreUtil>()

    //通知权限弹窗按钮回调
    var notificationDialogRejectButtonClick:()->Unit = {  }
    /**
     * Both callbacks default to no-ops, so they can be invoked before a screen assigns them.
     */
    var notificationDialogResolveButtonClick:()->Unit = {  }

    /**
     * 判断是否需要保护,如果启用保护,直接跳转到保护页面
     * */
    private fun checkProtect(){
        if (notNeedProtect()) return
        // Protection starts only when isAppBackground() returns true; the local name does not
        // change that.
        val isFrontend = App.instance().isAppBackground()
        val isSetupFinger = dataStoreUtil.isUserInit()  //是否已经设置过初始密码
        // The stored protect-type value is mapped through ProtectType.getType before the checks
        // below.
        val protectType = ProtectType.getType(dataStoreUtil.getProtectType())

        if (ProtectType.PROTECT_NONE != protectType &&
            isFrontend &&
            isSetupFinger){
            when(protectType){
                ProtectType.PROTECT_FINGER ->
                    startActivity(Intent(this, FingerVerifyActivity::class.java))
                ProtectType.PROTECT_GESTURE ->
                    startActivity(Intent(this, GestureVerifyActivity::class.java))
                // PROTECT_ALL also opens fingerprint verification first; any other non-NONE type
                // falls through to ProtectActivity.
                ProtectType.PROTECT_ALL ->
                    startActivity(Intent(this, FingerVerifyActivity::class.java))
                else -> startActivity(Intent(this, ProtectActivity::class.java))
            }
            // The fade-in with no exit animation lays the verify screen over the current page.
            overridePendingTransition(R.anim.enter_alpha,R.anim.none_anim)
        }
    }

    /**
     * 初始化ViewModel
     * */
    @Suppress("UNCHECKED_CAST")
    private fun initViewModel(){
        // 取父类泛型参数中的ViewModel类型
        val vmType = javaClass.kotlin.supertypes[0].arguments[0].type!!
        // Reads the first type argument of the first supertype, so it works only when the concrete
        // class directly extends BaseActivity with a concrete VM class; otherwise arguments[0] or
        // the !! casts throw.
        val vmClass = vmType.classifier!! as KClass<VM>
        viewModel = getViewModel(clazz = vmClass)
    }

    /**
     * Subclasses put their page content here; it is drawn inside the root Box above the loading
     * dialog.
     */
    @Composable
    abstract fun InitView()

    open fun initState(){}
    open fun initEvent(){}
    open fun receiverBus(){}

    /**
     * 初始化启动页面的动画和权限申请流程
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of every page built on this class.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        )//不允许截图

        // Runs before permissionUtils is first read, so the lazy inject can resolve against this
        // registration.
        registerKoin(this)
        permissionUtils.registerLauncher()


        setContent {
            // 在点击退出按钮时,再次点击退出即可
            LaunchedEffect(Unit) {
                // Runs once per composition because the key is Unit.
                if(needDoubleClickExit()) this@BaseActivity.exitAppForDoubleClick()
            }

            val owner = LocalLifecycleOwner.current
            DisposableEffect(owner) {
                // A new observer is sent the lifecycle events already passed, so ON_CREATE still
                // reaches onCreateEvent and initState even though this observer is added during
                // composition.
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            onCreateEvent()
                            initState()
                        }
                        Lifecycle.Event.ON_START -> onStartEvent()
                        Lifecycle.Event.ON_RESUME -> onResumeEvent()
                        Lifecycle.Event.ON_PAUSE -> onPauseEvent()
                        Lifecycle.Event.ON_STOP -> onStopEvent()
                        Lifecycle.Event.ON_DESTROY -> onDestroyEvent()
                        else -> {}
                    }
                }
                owner.lifecycle.addObserver(observer)
                // Removing the observer on dispose stops a recomposed or discarded tree from
                // sending events twice.
                onDispose {
                    owner.lifecycle.removeObserver(observer)
                }
            }

            Box(
                modifier = Modifier
                    .background(colorResource(pageBackground))
                    .navigationBarsPadding()
                    .fillMaxSize()
                    .then(modifier),
                contentAlignment = Alignment.Center) {

                InitView()

                /*显示加载状态*/
                if (viewModel.loadingDialogShowing){
                    // Driven by viewModel.loadingDialogShowing and loadingDialogText;
                    // changeLoadingDialogStates in the SDP handler sets them.
                    AppLoadingDialog(viewModel.loadingDialogText)
                }
            }
        }

        configImmersionBar(
            pageBackground,
            navigationBarColor,
            isDarkFont
        )
        // Runs after setContent, yet the Box reads viewModel, so this must finish before the
        // content is first composed.
        initViewModel()
        initEvent()
        receiverBus()
        // Needs viewModel, so it must stay after initViewModel.
        observerKeyExpires()
        if (isSdpChannel()){ //如果是SDP模式,需要判断sdp连接状态.
            // The SDP listener is registered only when isSdpChannel() is true.
            receiverSdpStatus()
        }
    }

    override fun onStart() {
        // Runs before super.onStart, so the verify screen is launched whenever this page comes to
        // the front.
        checkProtect()
        super.onStart()
    }

    /**
     * 页面的事件
     * */
    open fun onCreateEvent(){}
    open fun onStartEvent(){}
    open fun onResumeEvent(){}
    open fun onPauseEvent(){}
    open fun onStopEvent(){}
    open fun onDestroyEvent(){}

    /**
     * 进入导航
     * @param finish 是否结束当前页面
     * @param enterAnim 动画
     * @param exitAnim 关闭动画
     * @param finishAll 是否关闭所有页面
     * @param flags Intent的flag
     * @param params 参数
     * */
    inline fun <reified T:Activity> navigationToActivity(
        finish: Boolean = false,@AnimRes enterAnim: Int = R.anim.slide_right_to_left,@AnimRes exitAnim: Int = R.anim.none_anim,
        finishAll: Boolean = false,flags:Int?=null,vararg params: Pair<String, Any?>
    ){
        // All activities are finished before the new one is started.
        if(finishAll) finishAllActivity()
        // With no params, a plain intent carrying only the flags is started.
        if(params.isEmpty()) this.startActivity(Intent(this, T::class.java).also { intent -> flags?.let { intent.addFlags(it) } })
        else {
            // bundleOf throws IllegalArgumentException for value types a Bundle cannot hold.
            val intent = Intent(this, T::class.java).putExtras(bundleOf(*params))
            // Flags are added alongside the params.
            flags?.apply { intent.addFlags(this) }
            this.startActivity(intent)
        }
        if (finish) this.finish()
        // Called after startActivity and finish, so this pair replaces the pop animation set by
        // the overridden finish.
        overridePendingTransition(enterAnim,exitAnim)

    }

    //клик дважды выйти
    fun needDoubleClickExit():Boolean{
        // Reads the annotation from the runtime class, so it must be on the concrete subclass.
        return javaClass.getAnnotation(ExitDoubleClick::class.java)!=null
    }

    //判断是否需要保护
    private fun notNeedProtect():Boolean{
        val annotation = javaClass.getAnnotation(IgnoreProtect::class.java)
        return (annotation!=null)
    }

    //重写 finish 方法
    override fun finish() {
        super.finish()
        // Every finish, including the calls in navigationToActivity and
        // handlerActionBarDefaultLeftClick, gets this pair unless a later
        // overridePendingTransition replaces it.
        overridePendingTransition(popEnterAnim,popExitAnim)
    }

    /**
     * 监听Key过期信息.如果有Key过期,需要清空本地数据
     * */

    private fun observerKeyExpires(){
        // Every other uiEvent type is ignored here, so subclasses can send their own events
        // through the same stream.
        viewModel.uiEvent.observeEvent(this){
            when(it){
                // проверьте ключ с просроченным сроком действия
                is ClearDataAndReActiveEvent ->clearLocalDataAndReActive(it.userId)
                else ->{}
            }
        }
    }

    /**
     * 监听SDP的状态
     * */
    private fun receiverSdpStatus(){
        // Events arrive on the "sdp_connect_status" key and each is handled in a coroutine on the
        // main thread.
        FlowBus.with<SDPConnectStatus>("sdp_connect_status").register(this){
            lifecycleScope.launch(Dispatchers.Main) {
                when (it.status) {
                    /** SDP连接状态 */
                    2 -> {
                        AppLog.e("sdp connected")
                        //如果是SdpBindUserActivity,需要重新触发一次bind逻辑
                        if (this@BaseActivity::class.java.simpleName == SdpBindUserActivity::class.simpleName){
                            (this@BaseActivity as SdpBindUserActivity).bindIAMUser()
                        }
                        if (this@BaseActivity::class.java.simpleName == SplashActivity::class.simpleName){
                            (this@BaseActivity as SplashActivity).sdpConnectAndToMainAct()
                        }
                    }
                    // Status 1 shows the loading dialog with a connecting message until a status
                    // outside 1, 2 and 3 hides it.
                    1 -> {
                        viewModel.changeLoadingDialogStates(true,"Sdp连接中...")
                    }
                    //如果SDP连接失败,重新连接
                    3 -> {
                        // Status 3 calls connectSdp again each time it arrives, with no retry
                        // limit in this handler.
                        viewModel.connectSdp()
                    }
                    else -> {
                        // Any status outside 1, 2 and 3 hides the loading dialog, and shows msg as
                        // a toast only if msg is not null or empty.
                        viewModel.changeLoadingDialogStates(false)
                        if (!it.msg.isNullOrEmpty()){
                            viewModel.showToast(it.msg)
                        }
                    }
                }
            }
        }
    }

    fun clearLocalDataAndReActive(userId:String){
        // With an empty userId the SDK deactivation is skipped, but local data is still cleared.
        if (userId.isNotEmpty()){
            ApiV1.deactivateUser(App.instance(), userId)
        }
        dataStoreUtil.deleteUser()   // the user's local entries (user, id, lock) go with it
        // The channel is read before the activities are finished, and it picks the restart screen.
        val isSdpChannel = isSdpChannel()
        finishAllActivity()
        //重新进入到启动页面
        if (isSdpChannel){
            startActivity(Intent(this, SdpInitActivity::class.java))
        }else{
            startActivity(Intent(this, ActiveActivity::class.java))
        }
        // finish runs after the restart activity has been started.
        finish()
        // Replaces the pop animation from the overridden finish with a fade-in.
        overridePendingTransition(R.anim.enter_alpha,R.anim.none_anim)
    }

    fun handlerActionBarDefaultLeftClick(type: ActionBarClickType){
        // Only LEFT_CLICK is handled and it closes the page; other click types do nothing here.
        when(type){
            ActionBarClickType.LEFT_CLICK ->{
                finish()
            }
            else ->{}
        }
    }
}
