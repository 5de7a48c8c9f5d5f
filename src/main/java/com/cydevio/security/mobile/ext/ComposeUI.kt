/*
 * Shared Jetpack Compose building blocks for the app's screens: a title bar, buttons, a divider, a
 * spinning loading dialog, a two-button notification dialog, a toast that dismisses itself, an
 * empty-state view, a filtered text input, a settings-style row and a text helper. Colors, icons
 * and strings come in as resource ids and are resolved with colorResource, painterResource and
 * stringResource while composing. Several clickable parts go through configShapeAndClick with a
 * normal and a pressed color. MaxWidthText and SpacerHeightOrWidth are reused inside the other
 * composables for titles and gaps. None of these keeps its own text or visibility; callers drive
 * both through parameters and callbacks.
 */
package com.cydevio.security.mobile.ext

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ActionBarClickType
import kotlinx.coroutines.delay

/**
 * Title bar 50dp tall with a 50dp square slot on each side and the title filling the space between
 * them. Because both slots are always 50dp wide, the title stays centered even when one side has
 * no icon.
 */
@Composable
fun ActionBar(backgroundColor: Int = R.color.white,
              @DrawableRes leftImage: Int? = R.drawable.back,
              @ColorRes leftImageTint: Int = R.color.white,
              actionTitle: String,
              @ColorRes titleColor: Int = R.color.c_333333,
              @DrawableRes rightImage: Int? = null,
              rightText: Int? = null,
              @ColorRes rightTextColor: Int = R.color.c_333333,
              actionBarClick: (actionBarClickType: ActionBarClickType) -> Unit = {}) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(colorResource(id = backgroundColor)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pressed color equals the background, so a tap on this slot does not change its
        // color.
        Box(modifier = Modifier
            .width(50.dp)
            .fillMaxHeight()
            .configShapeAndClick(
                backgroundColor = backgroundColor,
                pressedColor = backgroundColor,
                onClick = {
                    if (leftImage != null) {
                        actionBarClick.invoke(ActionBarClickType.LEFT_CLICK)
                    }
                }),
            contentAlignment = Alignment.Center) {
            leftImage?.let {
                Icon(painterResource(id = leftImage),
                    contentDescription = "",
                    tint = colorResource(id = leftImageTint),
                )
            }
        }

        // The weight of 1f lets the title take whatever width the two fixed 50dp slots leave over.
        // MaxWidthText keeps it to one line and centers it by default.
        MaxWidthText(modifier = Modifier.weight(weight = 1f),
            text = actionTitle,
            textColor = titleColor)
        Box(modifier = Modifier
            .width(50.dp)
            .fillMaxHeight()
            .configShapeAndClick(
                backgroundColor = backgroundColor,
                pressedColor = backgroundColor,
                onClick = {
                    if (rightImage != null) {
                        actionBarClick.invoke(ActionBarClickType.RIGHT_CLICK)
                    }
                }),
            contentAlignment = Alignment.Center) {
            // rightImage and rightText are not exclusive. If both are given they are drawn on top
            // of each other in the same centered Box.
            rightImage?.let {
                Image(painter = painterResource(id = rightImage), contentDescription = "")
            }
            rightText?.let {
                Text(text = stringResource(id = rightText),
                    fontSize = 14.sp,
                    style = TextStyle(colorResource(id = rightTextColor),
                        fontWeight = FontWeight.Normal))
            }
        }
    }
}

/**
 * Full-width button whose horizontal inset and height are given as plain Floats and turned into
 * dp. With the default padding of 40 the button ends up 80dp narrower than its parent. isEnable is
 * passed to configShapeAndClick together with disableColor, and the icon and text sit centered in
 * a Row.
 */
@Composable
fun AppButton(
    modifier: Modifier = Modifier,
    padding: Float = 40f,
    height: Float = 45f,
    shape: Shape = RoundedCornerShape(6.dp),
    @ColorRes disableColor: Int = R.color.c_cccccc,
    @ColorRes backgroundColor: Int = R.color.theme_color,
    @ColorRes isPressedColor: Int = R.color.t_theme_color,
    iconRes: Int? = null,
    isEnable: Boolean = true,
    text: String,
    fontSize: Int = 15,
    textColor: Color = colorResource(R.color.white),
    tint: Color = colorResource(R.color.white),
    onButtonClick: () -> Unit
) {
    // The order of the modifiers matters: padding comes before fillMaxWidth, so the inset is taken
    // out of the full width rather than added to it.
    Box(modifier = modifier
        .padding(start = padding.dp, end = padding.dp)
        .height(height = height.dp)
        .fillMaxWidth()
        .configShapeAndClick(
            enable = isEnable,
            shape = shape,
            disableColor = disableColor,
            backgroundColor = backgroundColor,
            pressedColor = isPressedColor,
            onClick = { onButtonClick() }),
        contentAlignment = Alignment.Center) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            iconRes?.apply {
                Icon(painter = painterResource(id = iconRes),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = tint)
                // This 10dp spacer is added only with an icon, between the icon and the text.
                SpacerHeightOrWidth(width = 10f)
            }
            Text(text = text, color = textColor, fontWeight = FontWeight.Normal, style = TextStyle(fontSize = fontSize.sp))
        }
    }
}

/**
 * Horizontal line across the full width. Its thickness is given as a Float in dp, 0.5dp by
 * default.
 */
@Composable
fun AppDivider(modifier: Modifier = Modifier,
               height: Float = 0.5f,
               @ColorRes backgroundColor: Int = R.color.c_eaeaea) {
    Divider(modifier = modifier.fillMaxWidth(),
        thickness = height.dp,
        color = colorResource(backgroundColor))
}

/**
 * Modal spinner with an icon and a label. Its onDismissRequest does nothing, so back presses and
 * taps outside do not close it; it goes away only when the caller stops composing it.
 */
@Composable
fun AppLoadingDialog(loadingText: String = stringResource(id = R.string.loading)) {
    Dialog(onDismissRequest = {}) {
        @Composable
        fun rememberFloatAnimation(duration: Int = 1000): State<Float> {
            val transition = rememberInfiniteTransition()
            return transition.animateFloat(initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(tween(duration, easing = LinearEasing)))
        }
        val rotation by rememberFloatAnimation()
        Row(
            Modifier
                .background(colorResource(id = R.color.t_black), shape = RoundedCornerShape(8.dp))
                .padding(20.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painter = painterResource(id = R.drawable.dialog_loading_img),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .graphicsLayer { rotationZ = rotation })
            SpacerHeightOrWidth(width = 10f)
            Text(text = loadingText,
                color = colorResource(id = R.color.white),
                fontSize = 15.sp)
        }
    }
}

/**
 * Notification prompt in a dialog, with reject and resolve buttons. All three outcomes are
 * reported through callbacks; the dialog itself does not close after a button is clicked.
 */
@Composable
fun AppNotificationDialog(
    onDismissRequest: () -> Unit,
    rejectButtonClick: () -> Unit = {},
    resolveButtonClick: () -> Unit = {}
) {
    // remember keeps the same interaction source across recompositions. Both click areas below use
    // it, and they pass no indication, so neither shows a ripple.
    val myInterActionSource = remember { MutableInteractionSource() }
    Dialog(onDismissRequest = { onDismissRequest() })
    {
        // This Box fills the dialog window, so a tap anywhere outside the card counts as a dismiss
        // request.
        Box(modifier = Modifier
            .fillMaxSize()
            .clickable(interactionSource = myInterActionSource, indication = null) {
                onDismissRequest()
            }) {
            // 卡片内容
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.white), shape = RoundedCornerShape(8.dp)) // 设置背景颜色和圆角
                    .padding(horizontal = 20.dp)
                    .clickable(interactionSource = myInterActionSource, indication = null) {},
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SpacerHeightOrWidth(height = 20f)
                Image(painter = painterResource(id = R.mipmap.idaas_icon),
                    contentDescription = "",
                    modifier = Modifier.size(30.dp))
                SpacerHeightOrWidth(height = 10f)
                // The notify_title string is used as a format pattern, and the app name is put
                // into it.
                Text(text = String.format(stringResource(id = R.string.notify_title), stringResource(id = R.string.app_name)), color = Color.Black, fontSize = 17.sp)
                SpacerHeightOrWidth(height = 20f)
                Text(text = stringResource(id = R.string.notify_tip), color = colorResource(id = R.color.c_333333), fontSize = 15.sp)
                SpacerHeightOrWidth(height = 20f)
                Row(modifier = Modifier.fillMaxWidth()) {
                    // padding is set to 0 because the weights already split the row, giving two
                    // equal buttons with the 20dp spacer between them. The 22dp corner radius on a
                    // 44dp height gives pill-shaped ends.
                    AppButton(modifier = Modifier.weight(1f), padding = 0f,
                        height = 44f,
                        shape = RoundedCornerShape(22.dp),
                        backgroundColor = R.color.c_eeeeee,
                        isPressedColor = R.color.c_eeeeee,
                        text = stringResource(id = R.string.reject),
                        fontSize = 16,
                        textColor = colorResource(R.color.c_333333),
                        onButtonClick = { rejectButtonClick() })
                    SpacerHeightOrWidth(width = 20f)
                    AppButton(modifier = Modifier.weight(1f),
                        padding = 0f,
                        height = 44f,
                        shape = RoundedCornerShape(22.dp),
                        backgroundColor = R.color.c_eeeeee,
                        isPressedColor = R.color.c_eeeeee,
                        text = stringResource(id = R.string.reslove),
                        fontSize = 16,
                        textColor = colorResource(R.color.c_333333),
                        onButtonClick = { resolveButtonClick() })
                }
                SpacerHeightOrWidth(height = 30f)
            }
        }
    }
}

/**
 * Green check-mark message, 200dp wide, centered horizontally. It asks its caller to remove it
 * after two seconds.
 */
@Composable
fun AppToastView(text: String, onToastDismiss: () -> Unit) {
    // With the key Unit the timer starts once, when this view enters composition. A change to text
    // while it is shown does not restart the two seconds. The delay is cancelled if the view
    // leaves composition before then.
    LaunchedEffect(key1 = Unit) {
        delay(2000L)
        // This only notifies the caller; the snackbar stays on screen until the caller stops
        // composing AppToastView.
        onToastDismiss()
    }
    Box(modifier = Modifier
        .wrapContentSize()
        .fillMaxWidth(),
        contentAlignment = Alignment.Center) {
        Snackbar(modifier = Modifier
            .wrapContentSize()
            .width(width = 200.dp)) {
            Row(modifier = Modifier
                .wrapContentSize()
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Default.Check, contentDescription = "",
                    tint = Color.Green)
                Text(text = text,
                    modifier = Modifier.padding(start = 10.dp),
                    style = TextStyle(color = Color.Green, fontSize = 20.sp))
            }
        }
    }
}

/**
 * Placeholder shown when there is nothing to list: an icon above a centered one-line message, with
 * optional top and bottom padding given in dp as Floats.
 */
@Composable
fun EmptyView(@ColorRes backgroundColor: Int = R.color.white,
              emptyIcon: Int = R.drawable.rv_no_data,
              emptyText: Int = R.string.no_app,
              topPadding: Float = 0f,
              bottomPadding: Float = 0f,
) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(colorResource(backgroundColor))
        .padding(start = 0.dp, top = topPadding.dp, end = 0.dp, bottom = bottomPadding.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(id = emptyIcon), contentDescription = "")
        SpacerHeightOrWidth(height = 20f)
        MaxWidthText(text = stringResource(id = emptyText), fontSize = 16)
    }
}

/**
 * Controlled single-box text field. It shows only the text parameter, so the caller must feed each
 * accepted value from onValueChanged back into text, or typing has no visible effect. Edits pass
 * through a filter before they reach the caller. The hint, left icon and optional 50dp right icon
 * slot are drawn around the inner field.
 */
@Composable
fun InputText(
    modifier: Modifier = Modifier,
    text: String = "",
    centerText: Boolean = false,
    @DrawableRes leftIcon: Int? = null,
    leftPadding: Float = 15f,
    @DrawableRes rightIcon: Int? = null,
    hint: String = "",
    textSize: Int = 15,
    isEnable: Boolean = true,
    maxLength: Int = Int.MAX_VALUE,
    inputType: KeyboardType = KeyboardType.Text,
    digits: List<String> = emptyList(),
    @ColorRes textColor: Int = R.color.c_333333,
    singleLine: Boolean = true,
    password: Boolean = false,
    rightIconClick: () -> Unit = {},
    onValueChanged: (String) -> Unit = {}
) {
    BasicTextField(value = text,
        onValueChange = { newValue: String ->
            if (newValue.length > maxLength) return@BasicTextField
            if (newValue.isEmpty()) onValueChanged(newValue)
            if (digits.isNotEmpty()) {
                // Every character must be an entry of digits. With digits ["0","1"], the input
                // "102" is rejected because "2" is not in the list. inputType is not checked in
                // this branch.
                if (!digits.containsAll(newValue.map { it.toString() }.toList())) return@BasicTextField
            } else {
                if (inputType == KeyboardType.Number && !newValue.isNumber()) {
                    return@BasicTextField
                } else if (inputType == KeyboardType.Phone) {
                    AppLog.e("input content is $newValue,isPhoneNumber is ${newValue.startWith1Number()}")
                    // For Phone input, every edit whose whole value fails startWith1Number is
                    // refused before it reaches the caller.
                    if (!newValue.startWith1Number()) return@BasicTextField
                }
            }
            onValueChanged(newValue)
        },
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(colorResource(id = R.color.white), RoundedCornerShape(4.dp)) // 设置输入框背景
            .border(1.dp, colorResource(R.color.c_d7d7d7), shape = RoundedCornerShape(4.dp)), // 输入框边框
        enabled = isEnable,
        textStyle = TextStyle(color = colorResource(if (isEnable) textColor else R.color.c_bcbcbc),
            fontSize = textSize.sp),
        keyboardOptions = KeyboardOptions(keyboardType = inputType),
        singleLine = singleLine,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        cursorBrush = SolidColor(colorResource(id = R.color.theme_color)),
        decorationBox = { innerTextField ->
            Row(modifier = Modifier.padding(start = leftPadding.dp),
                verticalAlignment = Alignment.CenterVertically) { // 内容居中
                leftIcon?.let {
                    Image(painter = painterResource(id = leftIcon), contentDescription = "")
                    SpacerHeightOrWidth(width = 10f)
                }
                Box(modifier = Modifier.weight(1f),
                    contentAlignment = if (centerText) Alignment.Center else Alignment.CenterStart // 控制文本位置
                ) {
                    // The hint depends on the text parameter, not on what is being typed, so it
                    // disappears only once the caller has passed the new value back in.
                    if (text.isEmpty()) {
                        Text(text = hint,
                            maxLines = 1,
                            style = TextStyle(color = colorResource(R.color.c_bcbcbc), fontSize = textSize.sp))
                    }
                    innerTextField()
                }
                // With no right icon the slot is 0dp wide and takes no room. With an icon it
                // reserves 50dp even while the field is disabled and the image is hidden.
                Box(modifier = Modifier.fillMaxHeight().width(width = if (rightIcon == null) 0.dp else 50.dp).configShapeAndClick(
                    backgroundColor = R.color.white, pressedColor = R.color.white, onClick = {
                        if (rightIcon != null) {
                            rightIconClick()
                        }
                    }),contentAlignment = Alignment.Center) {
                    if (rightIcon != null && isEnable) {
                        Image(painter = painterResource(id = rightIcon),
                            contentDescription = "",
                            modifier = Modifier.size(20.dp))
                    }
                }
            }
        })
}

/**
 * Settings-style row with a 60dp icon area, a label that takes the remaining width, and a trailing
 * image or custom content. itemClickEnable decides whether a tap is handled by the whole row
 * through onItemClick or by the trailing image through onCheckedChanged.
 */
@Composable
fun ItemRow(
    @ColorRes backgroundColor: Int = R.color.white,
    @DrawableRes leftImageResource: Int?,
    @StringRes text: Int,
    @DrawableRes rightImageResource: Int? = R.drawable.turn_on,
    height: Float = 44.0f,
    rightPadding: Float = 10.0f,
    content: @Composable RowScope.() -> Unit = { },
    itemClickEnable: Boolean = false,
    onItemClick: () -> Unit = {},
    onCheckedChanged: () -> Unit = {},
) {
    Row(Modifier
        .height(height.dp)
        .fillMaxWidth()
        .background(colorResource(backgroundColor)) // 背景色
        .configShapeAndClick(enable = itemClickEnable, disableColor = backgroundColor, backgroundColor = backgroundColor, pressedColor = R.color.c_e0e0e0, onClick = { onItemClick() }),
        verticalAlignment = Alignment.CenterVertically) { // 左侧区域
        // The 60dp box is kept even without a left icon, so the labels of rows with and without
        // icons start at the same x.
        Box(modifier = Modifier.width(60.dp),
            contentAlignment = Alignment.Center) { // 内容居中
            leftImageResource?.let {
                SpacerHeightOrWidth(width = 20f)
                Image(painter = painterResource(id = leftImageResource), contentDescription = "",)
                SpacerHeightOrWidth(width = 20f)
            }
        }

        Text(text = stringResource(id = text),
            modifier = Modifier.weight(1f), // 使文本区域自适应
            fontSize = 16.sp,
            textAlign = TextAlign.Start,
            style = TextStyle(color = colorResource(id = R.color.c_333333)))
        // rightImageResource has a non-null default, so callers must pass null to have the content
        // slot used instead.
        rightImageResource?.let {
            var clickModifier: Modifier = Modifier
            // Adding the image's own click only when the row is not clickable keeps the two
            // handlers from both taking the same tap.
            if (!itemClickEnable) {
                clickModifier = Modifier.configShapeAndClick(backgroundColor = backgroundColor, pressedColor = backgroundColor, onClick = { onCheckedChanged() })
            }
            Image(painter = painterResource(id = rightImageResource),
                contentDescription = "",
                modifier = clickModifier)
        } ?: content.invoke(this)
        // The trailing gap is added after either the image or the custom content, 10dp by default.
        SpacerHeightOrWidth(width = rightPadding)
    }
}

/**
 * Full-width Text with no ripple that reports its own text on click. The caller's modifier is
 * chained after fillMaxWidth and clickable, so a weight given by ActionBar still applies.
 * singleLine true limits it to one line, and false allows any number of lines.
 */
@Composable
fun MaxWidthText(modifier: Modifier = Modifier,
                 text: String,
                 @ColorRes textColor: Int = R.color.c_333333,
                 fontSize: Int = 17,
                 textAlign: TextAlign = TextAlign.Center,
                 fontWeight: FontWeight = FontWeight.Normal,
                 singleLine: Boolean = true, letterSpacing: TextUnit = TextUnit.Unspecified, onTextClick: (String) -> Unit = {}) {
    val interactionSource = MutableInteractionSource() // 创建InteractionSource
    Text(text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null) {
                onTextClick(text)
            }
            .then(modifier),
        color = colorResource(id = textColor),
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textAlign = textAlign,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        style = TextStyle(fontSize = fontSize.sp))
}

/**
 * When height is above 0 it takes priority and width is ignored. For example, height 20 and width
 * 10 give a full-width 20dp-tall gap, and calling it with no arguments gives a gap of width 0.
 */
@Composable
fun SpacerHeightOrWidth(height: Float = 0.0f, width: Float = 0.0f) {
    // 高度大于0时占满宽度并设置高度，否则只设置宽度
    Spacer(modifier = if (height.dp > 0.dp) Modifier
        .fillMaxWidth()
        .height(height.dp) else Modifier.width(width.dp))
}
