/*
 * Provides a Modifier that paints a shaped background and attaches a click handler with no ripple.
 * The background colour follows the enabled state and the pressed state. composed gives each call
 * site its own remembered interaction source.
 */
package com.cydevio.security.mobile.ext

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource

import com.cydevio.security.mobile.R

/**
 * compose中的clip和click无法按顺序设置
 * 统一使用此方式进行设置背景颜色
 */
fun Modifier.configShapeAndClick(
    enable:Boolean = true,
    disableColor:Int = R.color.c_cccccc,
    backgroundColor: Int = R.color.theme_color,
    pressedColor:Int = R.color.t_theme_color,
    shape:Shape = RectangleShape,
    onClick: () -> Unit
):Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    // The same source is passed to clickable, so this state tracks presses on this element only.
    val pressedState = interactionSource.collectIsPressedAsState()
    val backgroundColorValue: Color = if (enable) {
        // The pressed colour applies only while enabled, and a disabled element always shows
        // disableColor.
        colorResource(id = if(pressedState.value) pressedColor else backgroundColor)
    } else{
        colorResource(id = disableColor)
    }
    // The background is applied before clickable, so it draws in the given shape. With no
    // indication, the colour change is the only press feedback. Taps while disabled are still
    // received, but the lambda ignores them.
    this.then(this.background(backgroundColorValue,shape).clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { if(enable) onClick() }
    ))
}
