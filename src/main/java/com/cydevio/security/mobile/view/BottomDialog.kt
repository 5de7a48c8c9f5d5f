/*
 * A bottom-anchored option dialog built with Compose: one 44dp row per string in the texts
 * argument, then a cancel row labelled by the cancel argument. Tapping an option row calls
 * onItemClickListener with the row's index, and tapping the cancel row dismisses the dialog.
 * onStart pins the window to the screen bottom at full display width with a transparent
 * background. Every dismissal that reaches onDismiss runs dismissListener, and callers assign both
 * listeners after creating the fragment.
 */
package com.cydevio.security.mobile.view

import android.content.DialogInterface
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.bindArgument
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.navigationBarHeight
import com.cydevio.security.mobile.ui.base.BaseDialogFragment

class BottomDialog: BaseDialogFragment() {

    /**
     * Both arguments are read from the fragment arguments under the companion keys, so the caller
     * must put a String and an Array<String> there.
     */
    private val cancelArg by bindArgument<String>(CANCEL_KEY)
    private val textArgs by bindArgument<Array<String>>(TEXTS_KEY)

    @Composable
    override fun InitDialogView() {
        val density = LocalDensity.current
        // The navigation bar height comes from the host activity in pixels and is converted to dp,
        // so the host must be an AppCompatActivity.
        val navBarHeight = density.run { (activity as AppCompatActivity).navigationBarHeight().toDp() }
        Column (Modifier.fillMaxWidth().wrapContentSize()) {
            textArgs.forEachIndexed { index, s ->
                Column (Modifier.fillMaxWidth().height(44.dp)) {
                    // The clickable cell takes the remaining height, leaving room for the divider below it
                    Box(Modifier.fillMaxSize().weight(1f).configShapeAndClick(
                        backgroundColor = R.color.white, pressedColor = R.color.c_eaeaea) {
                        // The index is the string's position in textArgs, so the third string
                        // reports 2; the dialog stays open unless the listener dismisses the
                        // passed fragment.
                        onItemClickListener(this@BottomDialog, index)
                    }, contentAlignment = Alignment.Center) {
                        Text(text = s, color = colorResource(id = R.color.theme_color), fontSize = 14.sp)
                    }
                    AppDivider(backgroundColor = R.color.c_e6e6e6)
                }
            }
            Column (Modifier.fillMaxWidth().configShapeAndClick(
                backgroundColor = R.color.white, pressedColor = R.color.c_eaeaea) {
                dialog?.dismiss()
            }) {
                Box(Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
                    Text(text = cancelArg, color = colorResource(id = R.color.c_cccccc), fontSize = 16.sp)
                }
                // This padding keeps the cancel label above the navigation bar.
                Spacer(Modifier.height(navBarHeight))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.bottomDialog)
            var params: WindowManager.LayoutParams? = attributes
            params?.gravity = Gravity.BOTTOM
            // Setting the width to the display width lets the rows span the whole screen rather
            // than the default dialog width.
            params?.width = resources.displayMetrics.widthPixels
            attributes = params
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs before the base dismissal logic.
        dismissListener()
        super.onDismiss(dialog)
    }


    var onItemClickListener: (fragment: DialogFragment, index: Int) -> Unit = { _, _ -> }
    var dismissListener: () -> Unit = { }

    companion object {
        const val CANCEL_KEY = "cancel_key"
        const val TEXTS_KEY = "text_key"
    }
}
