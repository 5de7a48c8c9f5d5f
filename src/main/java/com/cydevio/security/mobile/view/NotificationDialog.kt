/*
 * Shows a notification prompt as a bottom-anchored dialog with reject and resolve buttons whose
 * actions the caller supplies. InitDialogView builds the Compose card: icon, title, tip text and a
 * row of two buttons. onStart then styles the dialog window. It makes the background transparent,
 * animates the dialog from the bottom and stretches it to screen width. Each button hands this
 * fragment to its callback, so the handler can act on the dialog itself.
 */
package com.cydevio.security.mobile.view

import android.view.Gravity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ui.base.BaseDialogFragment

class NotificationDialog : BaseDialogFragment() {

    /**
     * Both handlers default to a no-op, so a tap does nothing until the caller assigns one.
     */
    var rejectButtonClick: (DialogFragment) -> Unit = {}
    var resolveButtonClick: (DialogFragment) -> Unit = {}

    @Composable
    override fun InitDialogView() {
        // The first padding keeps the white rounded card 20dp off the screen sides. The padding
        // after the background insets the content inside the card.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 0.dp)
                .fillMaxWidth()
                .background(
                    color = colorResource(id = R.color.white),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerHeightOrWidth(20f)
            Image(
                painter = painterResource(id = R.mipmap.idaas_icon),
                contentDescription = "",
                modifier = Modifier.size(30.dp)
            )
            SpacerHeightOrWidth(10f)
            // notify_title is used as a format pattern whose placeholder receives the app name. It
            // is read through the fragment's getString, not stringResource.
            Text(
                String.format(
                    getString(R.string.notify_title),
                    getString(R.string.app_name)
                ),
                color = Color.Black,
                fontSize = 17.sp
            )
            SpacerHeightOrWidth(20f)
            Text(
                stringResource(id = R.string.notify_tip),
                color = colorResource(id = R.color.c_333333),
                fontSize = 15.sp
            )
            SpacerHeightOrWidth(20f)
            // Both buttons take weight 1, so they split the remaining row width equally around the
            // 20dp spacer.
            Row(modifier = Modifier.fillMaxWidth()) {
                AppButton(
                    Modifier.weight(1f),
                    backgroundColor = R.color.c_eeeeee,
                    textColor = colorResource(id = R.color.c_333333),
                    text = stringResource(id = R.string.reject),
                    fontSize = 16,
                    height = 44f,
                    shape = RoundedCornerShape(22.dp)
                ){
                    // The labelled this passes the fragment, not the composable scope, to the
                    // handler.
                    rejectButtonClick(this@NotificationDialog)
                }
                SpacerHeightOrWidth(width = 20f)
                AppButton(
                    Modifier.weight(1f),
                    backgroundColor = R.color.c_eeeeee,
                    textColor = colorResource(id = R.color.c_333333),
                    text = stringResource(id = R.string.reslove),
                    fontSize = 16,
                    height = 44f,
                    shape = RoundedCornerShape(22.dp)
                ){
                    resolveButtonClick(this@NotificationDialog)
                }
            }
            SpacerHeightOrWidth(30f)
        }

    }

    /**
     * Window changes are made in onStart because the dialog and its window are set up by then. The
     * safe calls skip every step if either is null.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // A transparent window background lets the card's rounded corners show.
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog?.window?.setWindowAnimations(R.style.bottomDialog)
        // Gravity BOTTOM anchors the dialog to the screen's bottom edge.
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM

        // The full display width in pixels fills the screen; the card's 20dp outer padding then
        // gives the side margins.
        dialog?.window?.attributes?.width = resources.displayMetrics.widthPixels

        // Reassigning the attributes is what applies the changed gravity and width to the window.
        // Mutating the returned object alone does not.
        dialog?.window?.attributes = dialog?.window?.attributes
    }

}
