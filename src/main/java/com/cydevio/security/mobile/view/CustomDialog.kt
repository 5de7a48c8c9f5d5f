/*
 * Shows a centered confirmation dialog built with Compose, with a message area above a row of one
 * or two buttons. The message and button labels come from fragment arguments stored under the
 * three companion keys. Callers react through three replaceable listener properties that default
 * to doing nothing. InitDialogView draws the content, onStart resizes and restyles the platform
 * window once it exists, and onDismiss forwards dismissal to the dismiss listener.
 */
package com.cydevio.security.mobile.view

import android.content.DialogInterface
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.MaxWidthText
import com.cydevio.security.mobile.ext.bindArgument
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ui.base.BaseDialogFragment

import com.cydevio.security.mobile.R

class CustomDialog : BaseDialogFragment() {
    companion object {

        /**
         * Argument keys under which callers store the message, the cancel label and the confirm
         * label before showing the dialog.
         */
        const val MSG_KEY = "msg_key"
        const val CANCEL_KEY = "cancel_key"
        const val SURE_KEY = "sure_key"

    }

    private val msgArg: String by bindArgument(MSG_KEY)

    private val cancelArg: String by bindArgument(CANCEL_KEY)

    private val sureArg: String by bindArgument(SURE_KEY)

    /**
     * Called with this dialog when the confirm button is clicked; no code here dismisses the
     * dialog on a click, so the listener decides what happens next.
     */
    var sureListener: (DialogFragment) -> Unit = { }

    var cancelListener: (DialogFragment) -> Unit = { }

    var dismissListener: () -> Unit = { }

    @Composable
    override fun InitDialogView() {
        val useScrollState: ScrollState = rememberScrollState()
        Column {
            // The message area has a fixed 80dp height and 15dp side padding, with the text
            // centered inside it.
            Box(
                Modifier
                    .scrollable(useScrollState, Orientation.Vertical)
                    .padding(horizontal = 15.dp)
                    .fillMaxWidth()
                    .height(80.dp), contentAlignment = Alignment.Center
            ) {
                MaxWidthText(text = msgArg, textColor = R.color.c_999999, fontSize = 14)
            }
            AppDivider(backgroundColor = R.color.c_eeeeee)
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                // The cancel button is only shown when a cancel label was given
                if (cancelArg.isNotEmpty()) {
                    // Both buttons take weight 1f, so with a cancel label they split the row
                    // evenly, and with an empty label the confirm button fills the whole 40dp row
                    // alone.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .configShapeAndClick(backgroundColor = R.color.white, pressedColor = R.color.c_eaeaea) {
                                cancelListener.invoke(this@CustomDialog)
                            }, contentAlignment = Alignment.Center
                    ) {
                        Text(text = cancelArg, color = colorResource(id = R.color.c_cccccc), fontSize = 16.sp)
                    }
                    // The 0.6dp vertical line separates the two buttons, so it is drawn only
                    // together with the cancel button.
                    Spacer(modifier = Modifier
                        .width(0.6.dp)
                        .fillMaxHeight()
                        .background(color = colorResource(id = R.color.c_eeeeee)))
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .configShapeAndClick(backgroundColor = R.color.white, pressedColor = R.color.c_eaeaea) {
                            sureListener.invoke(this@CustomDialog)
                        }, contentAlignment = Alignment.Center
                ) {
                    Text(text = sureArg, color = colorResource(id = R.color.theme_color), fontSize = 16.sp)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs before the base class handles the dismissal.
        dismissListener.invoke()
        super.onDismiss(dialog)
    }


    override fun onStart() {
        super.onStart()
        // The dialog window exists only once super.onStart has run, so the size and background are
        // set here; each step is null-safe in case there is no dialog.
        val window: Window? = dialog?.window
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        // Width is 75 percent of the screen width, truncated toward zero, so a 1080 px screen
        // gives 810 px.
        layoutParams?.width = (resources.displayMetrics.widthPixels * 0.75).toInt()
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.dialog_bg))

    }
}
