/*
 * Builds the "mine" screen in Compose: a header with the user's real name and account, then a
 * column of setting rows and a delete-binding row. The screen reads its data from
 * `viewModel.uiState` and recomposes whenever a new `MineStates` arrives. Row clicks either start
 * another activity directly or dispatch a `MineIntent`. The view model answers intents with
 * one-off events on `uiEvent`, which `initEvent` turns into dialogs or navigation. `onCreateEvent`
 * dispatches the intents that load the name, the account, the face flag and the version flag.
 */
package com.cydevio.security.mobile.ui.mine

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.finishAllActivity
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ext.showUpdateDialog
import com.cydevio.security.mobile.ui.appsafe.AppSafeActivity
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.biometricIdentification.BiometricIdentificationActivity
import com.cydevio.security.mobile.ui.devicesManager.DevicesManagerActivity
import com.cydevio.security.mobile.ui.face.FaceActivity
import com.cydevio.security.mobile.ui.main.MainActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * The color passed to BaseActivity is the same `theme_color` used by the action bar and the header
 * below, so the top of the screen shares one background.
 */
class MineActivity : BaseActivity<MineViewModel>(R.color.theme_color, isDarkFont = false) {
    @Composable
    override fun InitView() {
        // `collectAsStateWithLifecycle` only collects while the lifecycle is at least STARTED.
        // Each new `MineStates` it delivers recomposes both `MineTopView` and `MineView`.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        Column {
            //标题
            ActionBar(
                backgroundColor = R.color.theme_color,
                actionTitle = stringResource(R.string.mine),
                titleColor = R.color.white,
                actionBarClick = {
                    handlerActionBarDefaultLeftClick(it)
                }
            )
            Column {
                // 个人资料
                MineTopView(uiState)
                // 设置部分
                MineView(uiState)
            }
        }
    }

    @Composable
    private fun MineTopView(states: MineStates) {
        // The header has a fixed height of 97dp and centers its two children. The name is capped
        // at 200dp wide through `MaxWidthText`, and the account sits in a pill under it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(97.dp)
                .background(colorResource(id = R.color.theme_color)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MaxWidthText(
                Modifier.width(200.dp),
                text = states.userRealName, textColor = R.color.white, fontSize = 24
            )
            // The border and the background use the same 12dp `RoundedCornerShape`, so their
            // outlines line up. Half of the 24dp height is 12dp, so the pill's ends come out fully
            // round.
            Box(
                modifier = Modifier
                    .border(0.6.dp, colorResource(id = R.color.t66_white), shape = RoundedCornerShape(12.dp))
                    .height(24.dp)
                    .background(colorResource(id = R.color.t66_blue), shape = RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // With one line and an ellipsis, a long account is cut off inside the pill instead
                // of wrapping and breaking the 24dp height.
                Text(
                    text = states.userAccount, color = colorResource(id = R.color.white), fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
    }

    @Composable
    private fun MineView(states: MineStates) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.window_gray_color))
        ) {
            SpacerHeightOrWidth(10f)
            // The face row is drawn only when `hasFace` is true. Its click does not open a screen
            // itself. It asks the view model, and the navigation comes back as a `MineEvent`
            // handled in `initEvent`.
            if (states.hasFace) {
                // 人脸识别安全设置
                MineItem(R.drawable.face_icon, R.string.face_str, onItemClick = {
                    // 检查人脸是否存在
                    viewModel.dispatch(MineIntent.CheckFaceExist)
                })
            }
            // 应用安全策略
            MineItem(R.drawable.app_safe_icon, R.string.app_safe_str, onItemClick = {
                startActivity<AppSafeActivity>()
                overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
            })
            // Each 10dp spacer splits the rows into separate groups on the gray background.
            SpacerHeightOrWidth(10f)
            // 设备管理
            MineItem(R.drawable.devices_icon, R.string.devices_manager_str, onItemClick = {
                startActivity<DevicesManagerActivity>()
                overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
            })
            SpacerHeightOrWidth(10f)
            // 同步OTP时间
            MineItem(R.drawable.time_adjustment_icon, R.string.time_adjustment_str, rightIcon = R.drawable.time_sync_icon,
                onItemClick = {
                    viewModel.dispatch(MineIntent.SyncOtpTime)
                })
            // This row passes `rightIcon = null`, so `MineItem` renders the `content` slot (red
            // dot plus version text) instead of the arrow image.
            SpacerHeightOrWidth(10f)
            // 版本更新
            MineItem(R.drawable.version_icon, R.string.version_str, rightIcon = null,
                content = {
                    if (states.showVersionTip) {
                        // `colorResource` can only be called in composable scope. `onDraw` runs in
                        // `DrawScope`, so the color has to be read here first and captured.
                        val tipColor = colorResource(id = R.color.c_ff2e29)
                        // The `radius` of 10f is in pixels, but the box is 20dp. On a density of 3
                        // the box is 60px and the dot is 20px across, drawn at the box's center.
                        Canvas(
                            modifier = Modifier
                                .size(20.dp),
                            onDraw = {
                                drawCircle(color = tipColor, radius = 10f)
                            }
                        )
                    }
                    Text(
                        text = "V3.5.0",
                        color = colorResource(id = R.color.c_999999), fontSize = 16.sp
                    )
                },
                onItemClick = {
                    viewModel.dispatch(MineIntent.CheckProperties)
                })
            // The 20dp gap, twice the other spacers, sets the destructive row apart from the
            // settings rows.
            SpacerHeightOrWidth(20f)
            // The delete row is written out here instead of using `MineItem`, since it has no icon
            // and centered red text. It keeps `MineItem`'s 10dp side padding, 44dp height, white
            // background and `c_eaeaea` pressed color so the rows line up.
            Column(modifier = Modifier
                .padding(horizontal = 10.dp)
                .height(44.dp)
                .background(colorResource(id = R.color.white), shape = RoundedCornerShape(8.dp))
                .configShapeAndClick(
                    backgroundColor = R.color.white,
                    pressedColor = R.color.c_eaeaea,
                    onClick = {
                        deleteApp()
                    }
                ),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // `weight(1f)` gives the text box the column's height minus the divider, so the
                // text centers in the space above the line.
                Box(
                    modifier =
                    Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.delete_bind),
                        color = colorResource(id = R.color.c_ff2e29), fontSize = 16.sp, textAlign = TextAlign.Center
                    )
                }
                AppDivider(Modifier.padding(horizontal = 2.dp))
            }
        }
    }

    /**
     * 删除app
     */
    private fun deleteApp() {
        // Deletion always goes through a confirmation first. `DeleteApp` is dispatched only from
        // the confirm listener, after the dialog is dismissed. Cancel only closes the dialog.
        this@MineActivity.showCustomDialog(
            msgTxt = getString(R.string.delete_devices_tip),
        ).apply {
            sureListener = {
                it.dismiss()
                viewModel.dispatch(MineIntent.DeleteApp)
            }
            cancelListener = {
                it.dismiss()
            }
        }
    }

    /**
     * The `when` has no else branch, so an event of any other type is received and ignored.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) { event ->
            when (event) {
                is ShowDialogEvent -> {
                    // A plain message dialog: the second argument is an empty string, and
                    // confirming only dismisses it.
                    showCustomDialog(event.msg, "").apply {
                        sureListener = {
                            it.dismiss()
                        }
                    }
                }
                is MineEvent.ToFaceRegisterActivityEvent -> {
                    // The face screen is opened with `isCheckFace = false` and a `verifyToken`
                    // extra, passed as Intent extras through Anko's `intentFor`.
                    startActivity(
                        intentFor<FaceActivity>(
                            "isCheckFace" to false,
                            "verifyToken" to "dummy_token"
                        )
                    )
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }
                is MineEvent.ToBiometricIdentificationActivityEvent -> {
                    startActivity<BiometricIdentificationActivity>()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                }
                is MineEvent.ShowUpdateDialogEvent -> {
                    showUpdateDialog()
                }
                is MineEvent.PropertiesUpdateEvent -> {
                    // With `isCancelable = false`, the dialog can't be dismissed by back or an
                    // outside tap, so the user has to confirm. Confirming dismisses it, calls
                    // `finishAllActivity`, starts `MainActivity`, finishes this activity and then
                    // applies the fade-in transition.
                    showCustomDialog(getString(R.string.propties_update), "").apply {
                        isCancelable = false
                        // 配置更新后重新启动到主页
                        sureListener = {
                            it.dismiss()
                            this@MineActivity.finishAllActivity()
                            this@MineActivity.startActivity<MainActivity>()
                            this@MineActivity.finish()
                            this@MineActivity.overridePendingTransition(R.anim.enter_alpha, R.anim.none_anim)
                        }
                    }
                }
            }
        }
    }

    /**
     * The three intents are dispatched in this order on creation. Their results are not used here;
     * they come back through `uiState` and `uiEvent`.
     */
    override fun onCreateEvent() {
        viewModel.dispatch(MineIntent.ShowMineView)
        viewModel.dispatch(MineIntent.IsShowUpdateTipDrawable)
        viewModel.dispatch(MineIntent.GetUser)
    }

    /**
     *  个人item
     * @param icon Int
     * @param text Int
     * @param rightIcon Int?
     * @param topCorner Int
     * @param bottomCorner Int
     * @param onItemClick Function0<Unit>
     */
    @Composable
    private fun MineItem(
        @DrawableRes icon: Int, @StringRes text: Int, rightIcon: Int? = R.drawable.image_next, topCorner: Int = 8, bottomCorner: Int = 8,
        bottomLinePadding: Int = 2, onItemClick: () -> Unit = {}, content: @Composable RowScope.() -> Unit = {},
    ) {
        // Each row is a 44dp column holding the content row and a divider. `topCorner` and
        // `bottomCorner` set the background's rounding per edge, and both default to 8dp. The
        // click goes through `configShapeAndClick` with white normal and `c_eaeaea` pressed
        // colors.
        Column(modifier = Modifier
            .padding(horizontal = 10.dp)
            .fillMaxWidth()
            .height(44.dp)
            .background(
                colorResource(id = R.color.white), shape = RoundedCornerShape(
                    topStart = topCorner.dp,
                    topEnd = topCorner.dp,
                    bottomStart = bottomCorner.dp,
                    bottomEnd = bottomCorner.dp
                )
            )
            .configShapeAndClick(
                backgroundColor = R.color.white,
                pressedColor = R.color.c_eaeaea,
                onClick = {
                    onItemClick()
                }
            )) {
            // `weight(1f)` lets the row take the column's height minus the divider, and
            // `CenterVertically` centers the icon and text in it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SpacerHeightOrWidth(width = 20f)
                Image(painter = painterResource(id = icon), contentDescription = "")
                SpacerHeightOrWidth(width = 30f)
                // The label's `weight(1f)` takes up the leftover width. That pushes the right icon
                // or the content to the trailing edge, 10dp from the end.
                Text(
                    text = stringResource(id = text),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    color = colorResource(id = R.color.c_333333),
                    fontSize = 16.sp
                )
                // Only one of the trailing pieces is shown. A non-null `rightIcon` (the
                // `image_next` arrow by default) wins and `content` is never called. With null,
                // `content` is run in the `RowScope`.
                if (rightIcon != null) {
                    Image(painter = painterResource(id = rightIcon), contentDescription = "")
                } else {
                    content()
                }
                SpacerHeightOrWidth(width = 10f)
            }
            // The divider is inset by `bottomLinePadding` dp on each side, 2dp by default, the
            // same inset the delete row uses.
            AppDivider(Modifier.padding(horizontal = bottomLinePadding.dp))
        }
    }
}
