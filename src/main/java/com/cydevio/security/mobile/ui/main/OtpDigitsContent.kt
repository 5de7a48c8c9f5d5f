/*
 * Lays out OTP digits as a centered row of large white texts, one per element. The invoke
 * signature matches an AnimatedContent content lambda, which passes in the animation scope and the
 * target string. The characters come from the otpNumber of the MainStates instance held since
 * construction.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydevio.security.mobile.R

/** OTP digits row: one centered text per digit. */
class OtpDigitsContent(private val states: MainStates) :
    @Composable (AnimatedVisibilityScope, String) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
        number: String,
    ) {
        // The 30 dp padding applies on every side before fillMaxWidth, which fills the width that
        // remains. Arrangement.Center keeps the digits grouped in the middle with no space between
        // them.
        Row(
            modifier = Modifier
                .padding(30.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each element becomes its own Text through toString, so six digits give six Text
            // items side by side. An empty otpNumber leaves the row empty.
            for (item in states.otpNumber) {
                Text(
                    text = item.toString(),
                    fontSize = 44.sp,
                    style = TextStyle(
                        color = colorResource(R.color.white),
                    ),
                )
            }
        }
    }
}
