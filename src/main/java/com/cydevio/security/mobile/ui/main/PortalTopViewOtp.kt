/*
 * Composable header for the OTP portal type that spreads the one-time code across the full width,
 * drawing each element of states.otpNumber as its own large white Text.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.cydevio.security.mobile.R

/**
 * @Desc 门户header类型-OTP码
 *
 */
internal class PortalTopViewOtp(private val states: MainStates): @Composable (AnimatedVisibilityScope, String) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
        number: String
    ) {
        // SpaceEvenly puts equal gaps before, between and after the children, so six digits get
        // seven equal gaps.
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly) {
            // Each element is turned into text with toString, and an empty otpNumber leaves the
            // row blank.
            for (value in states.otpNumber) {
                Text(
                    text = value.toString(),
                    fontSize = 44.sp,
                    style = TextStyle(color = colorResource(id = R.color.white)),
                )
            }
        }
    }
}
