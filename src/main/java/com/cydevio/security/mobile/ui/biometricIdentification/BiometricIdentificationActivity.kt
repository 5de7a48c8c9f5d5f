/*
 * Builds the face settings screen in Compose, with an action bar, a face image, a row that starts
 * face verification and a button that asks to delete face data. Every tap goes through the view
 * model. The verify row calls initializeBaiduFace and opens FaceActivity in check mode when the
 * result is true. The delete button only dispatches a request. initEvent listens on the view
 * model's uiEvent stream: a ShowDialogEvent opens a confirm dialog whose confirm action dispatches
 * DeleteFaceOrVoices, and a PopBackSelfEvent closes the screen.
 */
package com.cydevio.security.mobile.ui.biometricIdentification

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ActionBarClickType
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.initializeBaiduFace
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.face.FaceActivity

/**
 * des:生物识别页面
 */
class BiometricIdentificationActivity :
    BaseActivity<BiometricIdentificationViewModel>() {

    /**
     * The action bar sits above a full-size gray column that centers its children and packs them
     * from the top, with 30, 30 and 10 spacers separating the image, the verify row and the delete
     * button.
     */
    @Composable
    override fun InitView() {
        Column {
            // ActionBar
            ActionBar(
                titleColor = R.color.c_333333,
                actionTitle = stringResource(R.string.face_str),
                actionBarClick = { type: ActionBarClickType -> handlerActionBarDefaultLeftClick(type) }
            )
            Column(
                Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.window_gray_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SpacerHeightOrWidth(height = 30f)
                //人脸图标
                Image(
                    painter = painterResource(R.drawable.face_type_bg),
                    contentDescription = "",
                    modifier = Modifier
                )
                SpacerHeightOrWidth(height = 30f)
                //尝试验证
                TryVerifyView()
                SpacerHeightOrWidth(height = 10f)
                //删除人脸信息
                DeleteView()
            }

        }

    }

    @Composable
    private fun TryVerifyView() {
        // The whole 44 dp row is the tap target: configShapeAndClick keeps it white, turns it gray
        // while pressed, and runs the initialization block on click.
        Row(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(colorResource(id = R.color.white))
                .configShapeAndClick(
                    backgroundColor = R.color.white,
                    pressedColor = R.color.c_e0e0e0
                ) { viewModel.initializeBaiduFace {
                    // Only an explicit true from the initialization callback opens the face
                    // screen; false or null leaves the user on this page with nothing shown here.
                    if (it == true) {
                        // isCheckFace set to true puts FaceActivity into verification mode, and
                        // the token is passed as the verifyToken extra.
                        val intent = Intent(this@BiometricIdentificationActivity, FaceActivity::class.java)
                        intent.putExtra("isCheckFace", true)
                        intent.putExtra("verifyToken", "dummy_token")
                        startActivity(intent)
                        // Called right after startActivity so the transition uses
                        // slide_right_to_left for the incoming screen and none_anim for this one.
                        this@BiometricIdentificationActivity.overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                    }
                } },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SpacerHeightOrWidth(width = 25f)
            // weight(1f) gives the label all width left after the spacers and arrow, which pushes
            // the arrow against the right-hand spacer.
            Text(text = stringResource(R.string.try_verify), Modifier.weight(1f), fontSize = 16.sp, color = colorResource(id = R.color.c_333333))
            Image(
                painter = painterResource(R.drawable.image_next),
                contentDescription = "",
                modifier = Modifier,
                colorFilter = null
            )
            SpacerHeightOrWidth(width = 20f)
        }
    }

    @Composable
    private fun DeleteView() {
        // The button does not delete anything itself; it only asks the view model for the confirm
        // dialog, so deletion waits for the user's choice in initEvent.
        AppButton(
            Modifier.fillMaxWidth(),
            0f,
            backgroundColor = R.color.white,
            isPressedColor = R.color.c_e0e0e0,
            text = stringResource(R.string.delete_faceInfo),
            textColor = colorResource(id = R.color.c_ff2e29),
            onButtonClick = { viewModel.dispatch(BiometricIdentificationIntent.ShowDeleteFaceOrVoicesDialog) }
        )
    }

    /**
     * 处理Flow事件（单次）
     */
    override fun initEvent() {
        //处理UI事件，每个子类复写。
        viewModel.uiEvent.observeEvent(this) { baseEvent ->
            when (baseEvent) {
                is ShowDialogEvent -> {
                    //弹窗
                    val dialog = showCustomDialog(baseEvent.msg)
                    // The dialog is dismissed before the delete intent is dispatched, so it closes
                    // whatever the delete outcome turns out to be.
                    dialog.sureListener = { dialog ->
                        dialog.dismiss()
                        viewModel.dispatch(BiometricIdentificationIntent.DeleteFaceOrVoices)
                    }
                    // Cancelling only dismisses the dialog and dispatches nothing, so the face
                    // data stays as it is.
                    dialog.cancelListener = { it.dismiss() }
                }

                is PopBackSelfEvent -> {
                    //退出当前界面
                    finish()
                }

                else -> {}
            }

        }
    }
}
