package com.cydevio.security.mobile.ui.protect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.ExitDoubleClick
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.ItemRow
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.finger.FingerOpenActivity
import com.cydevio.security.mobile.ui.gesture.GestureInitActivity

import org.jetbrains.anko.startActivity

/**
 * Excluded from the protect check, so this screen stays reachable while protection is being set
 * up.
 */
@ExitDoubleClick
@IgnoreProtect
class ProtectActivity : BaseActivity<ProtectViewModel>(popExitAnim = R.anim.pop_alpha) {

    @Composable
    override fun InitView() {

        val uiState = viewModel.uiState.collectAsStateWithLifecycle()

        Column {
            //头部
            ActionBar(title = stringResource(id = R.string.setting_login_type), onLeftClick = {
                handlerActionBarDefaultLeftClick(it)
            })

            //内容视图
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.window_gray_color))
            ) {

                SpacerHeightOrWidth(10F)


                //手势密码
                ItemRow(
                    icon = R.drawable.gesture_icon,
                    title = R.string.gesture_str,
                    state = if (uiState.value.gestureChecked) R.drawable.turn_on else R.drawable.turn_off,
                    height = 60F,
                    onSwitch = {
                        viewModel.dispatch(ProtectIntent.GestureIsChecked)
                    })

                SpacerHeightOrWidth(10F)

                //指纹/面容
                ItemRow(icon = R.drawable.finger_icon,
                    title = R.string.finger_str,
                    state = if (uiState.value.showFingerCheckedView) {
                        //显示
                        if (!uiState.value.fingerChecked) {
                            R.drawable.turn_off
                        } else {
                            R.drawable.turn_on
                        }

                    } else {
                        null
                    },
                    height = 60F,
                    extra = {
                        Text(text = uiState.value.fingerCanNotUseTip)
                        SpacerHeightOrWidth(width = 10F)
                        Image(painter = painterResource(id = R.drawable.image_next), "")
                        SpacerHeightOrWidth(width = 10F)
                    },
                    enabled = !uiState.value.showFingerCheckedView,//不显示开关的时候 可以点击进入设置
                    onSettingClick = {
                        //打开设置页面
                        viewModel.dispatch(ProtectIntent.OpenSystemSettingPage)

                    },
                    onSwitch = {
                        viewModel.dispatch(ProtectIntent.FingerIsChecked)
                    })

            }

        }

    }


    override fun receiverBus() {
        // Any post on this key closes the screen, whatever the String payload is.
        FlowBus.with<String>("pop_back_protect").register(this) {
            finish()
        }

    }

    /**
     * The only event handled here is the dialog event. Its type picks the setup screen to open.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) { event ->
            when (event) {
                is ProtectEvent.ShowFingerOrGestureDialogEvent -> {
                    //指纹或者手势密码开启需要弹出跳转设置的弹框提示
                    val customDialog = showCustomDialog(event.msg)
                    customDialog.setSureListener { dialog ->
                        dialog.dismiss()

                        // Any type other than gesture opens the finger or face setup screen.
                        if (event.protectType == ProtectType.PROTECT_GESTURE) {
                            //设置手势密码
                            startActivity<GestureInitActivity>()
                        } else {
                            //设置指纹或者面容
                            startActivity<FingerOpenActivity>()
                        }

                        // Runs after the new screen has been started, so the slide-in animation
                        // applies to that transition rather than to this screen.
                        overridePendingTransition(
                            R.anim.slide_right_to_left, R.anim.none_anim
                        )
                    }
                    customDialog.setCancelListener {
                        it.dismiss()
                    }
                    //取消 或者返回重置按钮状态
                    customDialog.setDismissListener {
                        viewModel.dispatch(ProtectIntent.UpdateGestureChecked(false))
                        viewModel.dispatch(ProtectIntent.UpdateFingerChecked(false))
                    }

                }
            }
        }

    }

    /**
     * Finger availability is checked again each time the screen comes back, since it can change in
     * system settings or after setup. Both switches are then reset to off, so the state shown is
     * never left over from before.
     */
    override fun onResume() {
        super.onResume()
        //去在界面重新展示的时候，检测指纹或者面容是否可以开启
        viewModel.dispatch(ProtectIntent.CanOpenFingerVerify)
        //然后默认重置按钮状态
        viewModel.dispatch(ProtectIntent.UpdateGestureChecked(false))
        viewModel.dispatch(ProtectIntent.UpdateFingerChecked(false))
    }


}
