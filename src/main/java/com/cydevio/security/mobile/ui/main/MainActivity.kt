/*
 * Runs the app's main screen in Jetpack Compose: an action bar, a one-time-code display with a
 * countdown indicator, and a lower area that shows either a portal grid or a large scan button,
 * chosen by `states.hasPortal`. UI state comes from `viewModel.uiState`, collected in `InitView`
 * and passed down as `MainStates` to every top and bottom composable. User actions, lifecycle
 * callbacks and `FlowBus` messages all go back to the view model as `MainIntent` values through
 * `dispatch`. One-off results come back on `viewModel.uiEvent`, and `initEvent` turns them into
 * navigation, dialogs or permission requests. Drawing and grid bodies live in helper classes that
 * the private functions at the end construct and invoke.
 */
package com.cydevio.security.mobile.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.ExitDoubleClick
import com.cydevio.security.mobile.bean.ActionBarClickType
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.EmptyView
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ext.showNotificationDialog
import com.cydevio.security.mobile.ext.showUpdateDialog
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.BaseEvent
import com.cydevio.security.mobile.ui.mine.MineActivity
import com.cydevio.security.mobile.ui.protect.ProtectActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity
import com.cydevio.security.mobile.ui.sessionManager.SessionListActivity
import com.cydevio.security.mobile.ui.webview.WebViewActivity
import com.cydevio.security.mobile.view.SmartSwipeRefresh
import com.cydevio.security.mobile.view.SmartSwipeRefreshState
import com.cydevio.security.mobile.view.rememberSmartSwipeRefreshState
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.android.ext.android.inject

/**
 * `MainViewModel` is the type of the inherited `viewModel` field that every dispatch and state
 * read in this class goes through.
 */
@ExitDoubleClick
class MainActivity : BaseActivity<MainViewModel>(R.color.theme_color) {

    /**
     * Resolved lazily through Koin on first read. It supplies the raw screen height for the
     * refresh content in `InitView` and the screen width that sizes the progress ring in
     * `NoPortalTopView`.
     */
    private val displayMetrics: DisplayMetrics by inject()

    /**
     * The banner is composed only while `authInfoStates` is non-null. Entry and exit both slide
     * vertically over 300 ms with a fade, and a tap anywhere on the row goes to
     * `certificationClick`.
     */
    @Composable
    fun CertificationView(states: MainStates) {
        AnimatedVisibility(
            visible = states.authInfoStates != null,
            enter = slideInVertically(tween(300, easing = LinearOutSlowInEasing)) + fadeIn(),
            exit = slideOutVertically(tween(300, easing = LinearOutSlowInEasing)) + fadeOut()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(colorResource(id = R.color.c_bde4ff))
                    .padding(start = 20.dp, end = 20.dp)
                    .configShapeAndClick(
                        backgroundColor = R.color.c_bde4ff,
                        pressedColor = R.color.c_bde4ff,
                        onClick = {
                            certificationClick()
                        }
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `AnimatedVisibility` keeps composing this content while it animates out, when
                // `authInfoStates` may already be null. The elvis fallback keeps the formatted
                // text from showing "null" during that exit.
                Text(
                    text = String.format(
                        stringResource(id = R.string.auth_str_format),
                        states.authInfoStates?.authAppName ?: ""
                    ),
                    fontSize = 16.sp,
                    style = TextStyle(color = colorResource(id = R.color.theme_color)),
                    modifier = Modifier.weight(1f)
                )
                Image(
                    painter = painterResource(id = R.drawable.arrow_right),
                    contentDescription = ""
                )
            }
        }

    }


    /**
     * Lays portal entries out in three fixed columns and rounds only the bottom corners. These
     * pair with the top-rounded "portal" header in `PortalBottomView` so the two read as one card.
     * Cell content and divider color come from `portalGridContent`.
     */
    @Composable
    private fun PortalView(states: MainStates) {

        val portalColor = colorResource(id = R.color.c_eaeaea)
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(bottomEnd = 8.dp, bottomStart = 8.dp))
                    .padding(bottom = 10.dp)
                    .background(colorResource(id = R.color.white))
        ) { portalGridContent(states, this@MainActivity, portalColor) }


    }

    /**
     * Hands the URL to whatever app handles `ACTION_VIEW`. Any exception, such as no app being
     * able to open it, is reported as a short toast rather than crashing the screen.
     */
    private fun downloadPortalApp(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this@MainActivity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                this@MainActivity,
                R.string.downloadurl_error,
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace();
        }
    }


    /**
     * Draws a 1 dp stroke along the bottom edge. For a 100×50 area that runs from (0,50) to
     * (100,50), and because the stroke is centred on that line, half of it falls outside the
     * bounds.
     */
    fun DrawScope.drawBottomLine(portalColor: Color) {
        drawLine(
            color = portalColor,
            start = Offset(0f, size.height),
            end = Offset(size.width, size.height),
            strokeWidth = 1.dp.toPx()
        )
    }

    /**
     * Draws the matching vertical edge at x = width. Together with `drawBottomLine` it can form
     * grid separators between cells.
     */
    fun DrawScope.drawRightLine(portalColor: Color) {
        drawLine(
            color = portalColor,
            start = Offset(size.width, 0f),
            end = Offset(size.width, size.height),
            strokeWidth = 1.dp.toPx()
        )
    }

    /**
     * The extras are keyed "webViewTitle" and "webViewUrl". `WebViewActivity` must read exactly
     * these keys, so renaming either side breaks the hand-off.
     */
    private fun openWebView(title: String, url: String) {
        startActivity(
            createIntent(this,
                WebViewActivity::class.java,
                "webViewTitle" to title,
                "webViewUrl" to url
            )
        )
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
    }

    /**
     * Passes the token as the "authToken" extra and slides the auth screen up from the bottom. It
     * is reached only through `MainEvent.ToAuthActivityEvent`.
     */
    private fun toAuthActivity(token: String) {
        startActivity(
            createIntent(
                this, AuthActivity::class.java, "authToken" to token
            )
        )
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.none_anim)

    }


    /**
     * Uses the same `hasPortal` switch as `TopView`, so the top and bottom halves always change
     * layout together.
     */
    @Composable
    fun BottomView(states: MainStates) {
        if (states.hasPortal) {
            PortalBottomView(states)
        } else {
            NoPortalBottomView()
        }
    }


    /**
     * Collects UI state in a lifecycle-aware way, so collection pauses while the activity is
     * stopped. The refresh state and scroll state are remembered across recompositions and handed
     * to the swipe container and its content.
     */
    @Composable
    override fun InitView() {
        val mainStates by viewModel.uiState.collectAsStateWithLifecycle()
        val smartSwipeRefreshState = rememberSmartSwipeRefreshState()
        val scrollState = rememberScrollState()

        // Screen height in dp minus 50 dp. For example, 2400 px at density 3 gives 800 dp, so 750
        // dp goes to `refreshContent` as its height.
        val heightLp = with(LocalDensity.current) {
            (displayMetrics.heightPixels.toDp() - 50.dp)
        }
        // Relaunches every time `refreshFlag` changes. Each run reads `mainStates` as they were at
        // that moment.
        LaunchedEffect(mainStates.refreshFlag) {
            refreshFlagEffect(smartSwipeRefreshState, mainStates)
        }
        // Keyed on `Unit`, so it fires once per composition of this screen. A recreated activity
        // composes again and dispatches another refresh.
        LaunchedEffect(key1 = Unit) {
            viewModel.dispatch(MainIntent.BeginRefresh)
        }
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            // The left icon exists only when `hasSessionControl` is true. In the click handler,
            // `LEFT_CLICK` opens the session list, and any other click type opens the "mine"
            // screen. `anim` is assigned in both branches so the single transition call after the
            // `when` always has a value.
            ActionBar(
                backgroundColor = R.color.theme_color,
                leftImage = if (mainStates.hasSessionControl) R.drawable.session_manager_icon else null,
                actionTitle = stringResource(id = R.string.certification),
                titleColor = R.color.white,
                rightImage = R.drawable.mine_icon,
                actionBarClick = {
                    val anim: Int
                    when (it) {
                        ActionBarClickType.LEFT_CLICK -> {
                            anim = R.anim.slide_left_to_right
                            startActivityWithoutExtras(
                                this@MainActivity,
                                SessionListActivity::class.java
                            )
                        }

                        else -> {
                            anim = R.anim.slide_right_to_left
                            startActivityWithoutExtras(this@MainActivity, MineActivity::class.java)
                        }
                    }
                    overridePendingTransition(anim, R.anim.none_anim)
                }
            )
            // Supports pull-to-refresh only, with load-more switched off. `weight(1f)` gives it
            // all the height left under the action bar, and a pull dispatches the same
            // `BeginRefresh` as the first composition.
            SmartSwipeRefresh(
                modifier = Modifier
                    .weight(1f),
                onRefresh = {
                    viewModel.dispatch(MainIntent.BeginRefresh)
                },
                state = smartSwipeRefreshState,
                isNeedRefresh = true,
                isNeedLoadMore = false,
                headerIndicator = {
                    refreshHeader(smartSwipeRefreshState)
                }
            ) {
                // Receives the remembered scroll state, the derived content height and the current
                // states. See `refreshContent` for how the states are kept up to date.
                refreshContent(scrollState, heightLp, mainStates)
            }
        }

    }


    /**
     * The same interaction source feeds both `clickable` and `collectIsPressedAsState`, so the
     * pressed drawable appears exactly while a touch is down. `indication = null` removes the
     * ripple, which leaves that image swap as the only press feedback.
     */
    @Composable
    fun NoPortalBottomView() {
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.window_gray_color)), // 背景颜色
            contentAlignment = Alignment.Center // 内容居中对齐
        ) {

            val isPressed by interactionSource.collectIsPressedAsState()
            Image(
                painter = painterResource(
                    id = if (isPressed) R.drawable.main_scan_bottom_pressed else R.drawable.main_scan_bottom
                ),
                contentDescription = "",
                modifier = Modifier
                    .size(120.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            this@MainActivity.startActivity(
                                createIntent(
                                    this@MainActivity,
                                    ScanActivity::class.java,
                                    "scanType" to ScanType.AUTH
                                )
                            )
                            this@MainActivity.overridePendingTransition(
                                R.anim.enter_scale,
                                R.anim.none_anim
                            )
                        }
                    )
            )

        }
    }

    /**
     * The values named `textColor` and `textSize` are passed as the ring's `circleColor` and
     * `circleWidth` (3 dp in pixels). The white progress arc is drawn 5 dp wide.
     */
    @Composable
    fun NoPortalTopView(states: MainStates) {
        val textColor = colorResource(id = R.color.t_33333333)
        val textSize = with(LocalDensity.current) {
            3.dp.toPx()
        }
        val progressColor = colorResource(id = R.color.white)

        val progressSize = with(LocalDensity.current) {
            5.dp.toPx()
        }
        // Screen width in dp. The Canvas gets `maxSize - 90.dp`, and the Column gets `maxSize`
        // with 45 dp padding on each side. Both therefore use the same centred square; on a 360 dp
        // screen, each is 270 dp.
        val maxSize = with(LocalDensity.current) {
            displayMetrics.widthPixels.toDp()
        }
        // Takes 60% of the parent's height, which leaves the other 40% to `BottomView` in the same
        // layout.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                .background(colorResource(id = R.color.theme_color)),
            contentAlignment = Alignment.Center // 内容居中对齐
        ) {

            // Turns the remaining percentage into degrees. For example, progress 25 gives
            // (100−25)×360/100 = 270°, progress 0 gives a full 360°, and progress 100 gives 0°.
            // The value is passed on as the drawer's `startAngle`.
            val sweepAngle = (100 - states.progress) * 360f / 100f

            Canvas(modifier = Modifier.size(maxSize - 90.dp)) {
                drawNoPortalProgress(
                    textColor,
                    textSize,
                    progressColor,
                    sweepAngle,
                    progressSize
                )
            }

            Column(
                modifier = Modifier
                    .size(maxSize)
                    .padding(45.dp),
                verticalArrangement = Arrangement.Center
            ) {
                MaxWidthText(text = stringResource(id = R.string.otp_str), textColor = R.color.white, fontSize = 16)
                SpacerHeightOrWidth(height = 30f)
                // Crossfades whenever `otpNumber` changes. The lambda passes the animation's
                // target value `it` rather than `states.otpNumber`, so the outgoing copy keeps
                // showing the old code while it fades out.
                AnimatedContent(
                    targetState = states.otpNumber,
                    transitionSpec = { fadeIn() togetherWith fadeOut() }
                ) {
                    otpContent(states, it)
                }
                SpacerHeightOrWidth(height = 20f)

                // Inserts `remainTime` into the `etoken_count` format string beneath the code.
                MaxWidthText(
                    text = String.format(
                        stringResource(id = R.string.etoken_count),
                        states.remainTime
                    ),
                    textColor = R.color.t_white,
                    fontSize = 14
                )
            }

        }
    }

    /**
     * Stacks a white header with rounded top corners, a divider, and then the grid. `EmptyView`
     * replaces the grid when `portalData` holds no entries, so an empty list never builds an empty
     * grid.
     */
    @Composable
    fun PortalBottomView(states: MainStates) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top
        ) {
            Box(
                modifier = Modifier
                    .height(44.dp)
                    .fillMaxWidth()
                    .clip(
                        RoundedCornerShape(
                            topStart = 8.dp,
                            topEnd = 8.dp
                        )
                    )
                    .background(colorResource(id = R.color.white)),
                contentAlignment = Alignment.Center // 内容居中对齐
            ) {
                Text(
                    text = stringResource(id = R.string.portal),
                    fontSize = 14.sp,
                    style = TextStyle(color = colorResource(id = R.color.c_333333))
                )
            }
            AppDivider()
            if (states.portalData.isNotEmpty()) {
                PortalView(states)
            } else {
                Box {
                    EmptyView(topPadding = 30f)
                }
            }
        }
    }

    /**
     * A 120 dp band with two parts. The right box asks for 35% of the row width and is measured
     * before the weighted column, which then takes whatever width remains for the code and its
     * progress line.
     */
    @Composable
    fun PortalTopView(states: MainStates) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(colorResource(id = R.color.theme_color)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 30.dp)
                    .weight(1f)
            ) {
                AnimatedContent(
                    targetState = states.otpNumber,
                    transitionSpec = { fadeIn() togetherWith fadeOut() }
                ) {
                    otpContent(states = states, number = it)
                }
                Box {
                    val progressColor = colorResource(id = R.color.t_14000000)
                    val progressValueColor = colorResource(id = R.color.white)
                    // Draws the countdown line with a translucent track color (`t_14000000`) and a
                    // white value color, both read from the current states by
                    // `drawPortalTopProgress`.
                    Canvas(modifier = Modifier.fillMaxWidth()) {
                        drawPortalTopProgress(states, progressColor, progressValueColor)
                    }
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth(0.35f),
                contentAlignment = Alignment.Center // 内容居中对齐
            ) {
                // Opens the scanner with `ScanType.AUTH`, the same destination and animation as
                // the large button in `NoPortalBottomView`.
                Image(
                    painter = painterResource(id = R.drawable.main_scan_white),
                    contentDescription = "",
                    modifier = Modifier
                        .size(25.dp)
                        .configShapeAndClick(
                            onClick = {
                                startActivity(
                                    createIntent(
                                        this@MainActivity,
                                        ScanActivity::class.java,
                                        "scanType" to ScanType.AUTH
                                    )
                                )
                                overridePendingTransition(R.anim.enter_scale, R.anim.none_anim)
                            }
                        )
                )
            }
        }
    }

    /**
     * Chooses between the compact portal header and the full-height ring with the same flag that
     * `BottomView` uses.
     */
    @Composable
    fun TopView(states: MainStates) {
        if (states.hasPortal) {
            PortalTopView(states)
        } else {
            NoPortalTopView(states)
        }
    }

    /**
     * Routes each one-off event from the view model to a single UI action. The `when` covers eight
     * `MainEvent` kinds, and any other value falls through without doing anything.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is MainEvent.PropertiesUpdateEvent -> {
                    // `setCancelable(false)` stops the back key and outside taps from closing the
                    // dialog. Its sure listener is then the only way out.
                    val dialog = showCustomDialog(this.getString(R.string.propties_update), "")
                    dialog.setCancelable(false)
                    dialog.sureListener = propertiesUpdateSure()

                }

                is MainEvent.ToAuthActivityEvent -> {
                    // Passes the event's token through to `toAuthActivity`.
                    toAuthActivity(it.authToken)
                }

                is MainEvent.ShowUpdateDialogEvent -> {
                    showUpdateDialog()
                }

                is MainEvent.OpenAppEvent -> {
                    openApp(it.scheme, it.downloadUrl)
                }

                is MainEvent.DownLoadPortalAppEvent -> {
                    downloadPortalApp(it.downloadUrl)
                }

                is MainEvent.OpenWebView -> {
                    openWebView(it.appName, it.openUrl)
                }

                is MainEvent.ToSettingUnLockTypeActivity -> {
                    // Opens the protect screen with no transition animation in either direction.
                    startActivityWithoutExtras(
                        this@MainActivity, ProtectActivity::class.java
                    )
                    this@MainActivity.overridePendingTransition(R.anim.none_anim, R.anim.none_anim)

                }

                is MainEvent.ShowNotifyNotOpenEvent -> {
                    // Attaches both button handlers after the dialog is shown. The resolve handler
                    // also receives the triggering event.
                    val alertDialog = showNotificationDialog()
                    alertDialog.rejectButtonClick = rejectNotify()
                    alertDialog.resolveButtonClick = resolveNotify(it)
                }

                is MainEvent.RequestNotifyPermission -> {
                    permissionUtils.requestNotificationsPermission {
                    }
                }
            }

        }
    }

    /**
     * Sends three checks to the view model in this order: notification permission, properties,
     * then the first one-time code.
     */
    override fun onCreateEvent() {
        viewModel.dispatch(MainIntent.CheckNotifyPermission)
        viewModel.dispatch(MainIntent.CheckProperties)
        viewModel.dispatch(MainIntent.GetOtpNumber)
    }

    override fun onResumeEvent() {

    }

    /**
     * Runs on every start, including each return from another screen or app, so the unlock-type
     * check repeats whenever the activity becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        viewModel.dispatch(MainIntent.CheckNeedSetUnLockType)
    }

    /**
     * Builds an implicit intent from the scheme URI alone, with no action set, and starts it in a
     * fresh, cleared task. If starting it throws, the download URL goes back to the view model as
     * `AndroidSchemeOpenError`, which decides the fallback.
     */
    fun openApp(scheme: String, downloadUrl: String) {
        try {
            val intent = Intent()
            val u = Uri.parse(scheme)
            intent.data = u
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } catch (e: Exception) {
            viewModel.dispatch(MainIntent.AndroidSchemeOpenError(downloadUrl))
        }
    }

    /**
     * Both subscriptions are registered with this activity as owner. The first forwards its
     * payload as `RefreshPushList`. Only when that payload is non-empty does it then reset the
     * app's JPush token to an empty string, and it does so after the dispatch.
     */
    override fun receiverBus() {
        FlowBus.with<String>("bus_refresh_push_list").register(this) {
            this.viewModel.dispatch(MainIntent.RefreshPushList(it))
            if (it.isNotEmpty()) {
                App.instance().setJPushToken("")
            }
        }
        // The message payload is ignored, and any message on this channel triggers
        // `GetRefreshToken`.
        FlowBus.with<String>("get_refresh_token").register(this) {
            this.viewModel.dispatch(MainIntent.GetRefreshToken)
        }
    }

    // The helpers below join the screen to the lambda classes of this package that hold their bodies.

    private fun certificationClick() = CertificationAuthRequest(this)()

    /**
     * Builds the grid builder and invokes it with the grid scope as its argument, passing along
     * the states, this activity and the divider color.
     */
    private fun LazyGridScope.portalGridContent(states: MainStates, activity: MainActivity, portalColor: Color) =
        PortalViewGridBuilder(states, activity, portalColor)(this)

    /**
     * Wraps the states passed in at launch in a new, unremembered `mutableStateOf`. Changes to
     * `mainStates` after that reach the helper only when a new `refreshFlag` relaunches the
     * effect.
     */
    private fun refreshFlagEffect(refreshState: SmartSwipeRefreshState, states: MainStates) =
        MainRefreshSync(refreshState, this, mutableStateOf(states)).run()

    /**
     * Hands the shared refresh state to the header composable, so the header and the container
     * read the same state.
     */
    @Composable
    private fun refreshHeader(refreshState: SmartSwipeRefreshState) = RefreshHeaderContent(refreshState)()

    /**
     * Unlike `refreshFlagEffect`, this uses `rememberUpdatedState`, so the helper always reads the
     * latest states. The height is passed as a raw dp float through `.value`.
     */
    @Composable
    private fun refreshContent(scrollState: ScrollState, contentHeight: Dp, states: MainStates) =
        OverscrollContent(scrollState, contentHeight.value, this, rememberUpdatedState(states))()

    // The portal header spreads the digits over its width; the no-portal ring centres them.
    @Composable
    private fun AnimatedVisibilityScope.otpContent(states: MainStates, number: String) =
        if (states.hasPortal) PortalTopViewOtp(states)(this, number) else OtpDigitsContent(states)(this, number)

    /**
     * Maps the caller's arguments by position. The computed sweep arrives as `startAngle`, and the
     * 3 dp and 5 dp pixel widths arrive as `circleWidth` and `progressWidth`.
     */
    private fun DrawScope.drawNoPortalProgress(
        circleColor: Color, circleWidth: Float, progressColor: Color, startAngle: Float, progressWidth: Float
    ) = NoPortalCircleDrawer(circleColor, circleWidth, progressColor, startAngle, progressWidth)(this)

    /**
     * Builds the line drawer and runs it against the current `DrawScope`.
     */
    private fun DrawScope.drawPortalTopProgress(states: MainStates, lineBehindColor: Color, lineFontColor: Color) =
        PortalTopViewProgressLine(states, lineBehindColor, lineFontColor)(this)

    /**
     * Passes the vararg pairs as an array to Anko, which copies each pair into the intent extras.
     */
    private fun createIntent(context: Context, clazz: Class<out Activity>, vararg params: Pair<String, Any?>) =
        AnkoInternals.createIntent(context, clazz, params)

    /**
     * Starts the activity with an empty extras array, for screens that need no parameters.
     */
    private fun startActivityWithoutExtras(context: Context, clazz: Class<out Activity>) =
        AnkoInternals.internalStartActivity(context, clazz, emptyArray())

    /**
     * Returns the sure-button handler for the properties dialog as a function of the dismissed
     * dialog.
     */
    private fun propertiesUpdateSure(): (DialogFragment) -> Unit = InitEventDismissRefresh(this)

    private fun rejectNotify(): (DialogFragment) -> Unit = InitEventDismissReject(this)

    /**
     * Captures both this activity and the triggering event, so the settings handler can use the
     * event's data when the user accepts.
     */
    private fun resolveNotify(event: BaseEvent): (DialogFragment) -> Unit = InitEventOpenNotificationSettings(this, event)
}
