package com.cydevio.security.mobile.ui.active

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.anotation.IgnoreProtect
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.ui.binduser.BindUserActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

@IgnoreProtect
class ActiveActivity: BaseActivity<ActiveViewModel>(pageBackground = R.color.white){
    @Composable
    override fun InitView() {
        //监听状态事件
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        Column {
            SpacerHeightOrWidth(130f)
            MaxWidthText(text = stringResource(id = R.string.welcome_text), fontSize = 24)
            // The weighted spacer pushes the bind button to the bottom of the column.
            Spacer(modifier = Modifier.weight(1f))
            // The bind button shows only when the state asks for it. The state starts with the
            // button hidden.
            if (state.showBindButton){
                AppButton(horizontalPadding = 37f, text = stringResource(id = R.string.bind_user), action = {
                    startActivity<BindUserActivity>()
                    overridePendingTransition(R.anim.slide_right_to_left, R.anim.none_anim)
                })
                SpacerHeightOrWidth(50f)
            }
        }
        // This box fills the screen and is drawn over the column, so the scan control stays
        // centred on the screen whatever the column contains.
        Box(modifier = Modifier.fillMaxSize()){
            Column(Modifier.align(Alignment.Center)) {
                //扫码绑定功能
                Box(modifier = Modifier
                    .size(100.dp)
                    .align(Alignment.CenterHorizontally)
                    .configShapeAndClick(shape = CircleShape, click = {
                        startActivity(intentFor<ScanActivity>("scanType" to ScanType.ACTIVE))
                        overridePendingTransition(R.anim.enter_scale, R.anim.none_anim)
                    })){
                    Icon(painter = painterResource(id = R.drawable.scan_icon), contentDescription = "", modifier = Modifier.align(Alignment.Center), tint = colorResource(id = R.color.white))
                }
                SpacerHeightOrWidth(20f)
                MaxWidthText(text = stringResource(id = R.string.scan_bind_str), fontSize = 15)
            }
        }

    }

    /**
     * Visibility is checked again on every resume, so the button reflects changes made on other
     * screens, such as after binding.
     */
    override fun onResumeEvent() {
        viewModel.dispatch(ActiveIntent.BindUserBtnVisible)
    }

}
