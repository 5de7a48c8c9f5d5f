/*
 * Draws a text captcha of codeNum characters with disturbLineNum gradient lines over it, and hands
 * the generated string to codeResult. Tapping the box flips a remembered flag; the character loop
 * reads that flag, so each tap recomposes the content and produces a new string and new lines.
 */
package com.cydevio.security.mobile.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.R

/**
 * 根据宽高、偏移位置、扰动线条等参数，返回验证码控件
 *
 * @property width Dp
 * @property height Dp
 * @property topLeft DpOffset
 * @property codeNum Int
 */
@Composable
fun CaptchaView(width: Dp, height: Dp, topLeft: DpOffset = DpOffset.Zero, codeNum: Int = 4, disturbLineNum: Int = 10,changeCaptcha : Boolean = false, codeResult: (result:String) -> Unit) {
    //记录当前验证码刷新状态
    var flag by remember { mutableStateOf(changeCaptcha) }
    //验证码框
    Box(
        Modifier
            .width(width)
            .height(height)
            .background(colorResource(R.color.white))
            .border(1.dp, Color.Gray)
            .offset(3.dp, 3.dp)
            .configShapeAndClick(backgroundColor = R.color.white) {
            // Only the change matters, not the value; changeCaptcha seeds the flag once, since
            // remember has no key.
            flag = !flag
        },
        contentAlignment = Alignment.Center
    ) {

        // Both are reset on every recomposition, so each pass builds a fresh string and layout.
        var offset = 0.dp
        var codeString = ""
        // Reading flag here subscribes this content to the state, which is what makes a tap
        // regenerate the characters.
        repeat(flag.run { codeNum }) {
            val code = Code.code
            Code.run {
                codeString += code

                Text(
                    text = code,
                    Modifier
                        .width(width / codeNum)
                        .height(height)
                        .offset(offset + topLeft.x, topLeft.y),
                    color,
                    fontSize = 23.sp,
                    fontStyle,
                    fontWeight,
                    FontFamily.Cursive,
                    textDecoration = textDecoration,
                    textAlign = textAlign,
                )
                // The step is narrower than each Text's width, so cells overlap; e.g. width 100dp
                // and codeNum 4 give cells 25dp wide placed 22.5dp apart, at 0, 22.5, 45 and
                // 67.5dp.
                offset += (width - 10.dp) / codeNum
            }
        }

        // This runs during composition, so the caller receives a new string on every
        // recomposition; codeNum 0 reports an empty string.
        codeResult(codeString)

        repeat(disturbLineNum) {
            // Endpoint bounds are inset by 5dp from the right and bottom edges, shifted by
            // topLeft.
            val startOffset = Code.getLineOffset(
                topLeft.x,
                topLeft.x + (width - 5.dp),
                topLeft.y,
                topLeft.y + (height - 5.dp)
            )
            val endOffset = Code.getLineOffset(
                topLeft.x,
                topLeft.x + (width - 5.dp),
                topLeft.y,
                topLeft.y + (height - 5.dp)
            )
            // For height 40dp the bounds are 0.4dp and 1dp.
            val strokeWidth = Code.getStrokeWidth(height / 100, height / 40)
            val colorList = Code.colorList
            val cap = Code.cap
            // Each line gets its own full-size Canvas, stacked in the Box above the text.
            Canvas(modifier = Modifier.width(width).height(height), onDraw = {
                drawLine(
                    brush = Brush.linearGradient(
                        colorList
                    ),
                    startOffset,
                    endOffset,
                    strokeWidth,
                    cap = cap
                )
            }
            )
        }
    }

}
