/*
 * Supplies random characters and drawing styles for a captcha. Every property is a getter, so each
 * read rolls a fresh value and two reads of the same property can differ. Dp ranges are turned
 * into pixels with the system display density, not with a composition's LocalDensity.
 */
package com.cydevio.security.mobile.view

import android.content.res.Resources
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import kotlin.random.Random

/**
 * 验证码的随机字符与样式, 每次读取都给出新的随机值 (CaptchaView 使用)
 */
object Code {
    /**
     * Contains 62 characters (10 digits, 26 lowercase and 26 uppercase letters), and code picks
     * one uniformly.
     */
    private const val CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    /**
     * Read from the system Resources on each use, so it follows the whole display rather than any
     * per-window density override.
     */
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    /** 一个随机字符 */
    val code: String get() = CHARS[Random.nextInt(CHARS.length)].toString()

    /**
     * Picks one of the six colours; colorList builds and shuffles a new list first.
     */
    val color: Color get() = colorList.random()
    val fontStyle: FontStyle get() = if (Random.nextBoolean()) FontStyle.Italic else FontStyle.Normal
    val fontWeight: FontWeight get() = listOf(FontWeight.Normal, FontWeight.Medium, FontWeight.Bold).random()
    /**
     * Random.nextInt(4) is 0 for one value in four, so about a quarter of characters are
     * underlined.
     */
    val textDecoration: TextDecoration get() = if (Random.nextInt(4) == 0) TextDecoration.Underline else TextDecoration.None
    val textAlign: TextAlign get() = listOf(TextAlign.Start, TextAlign.Center, TextAlign.End).random()

    /**
     * Builds a new shuffled copy on every read, so callers that index into it get a different
     * order each time.
     */
    val colorList: List<Color>
        get() = listOf(Color.Red, Color.Blue, Color.Green, Color.Magenta, Color(0xFFFF9800), Color.DarkGray).shuffled()
    /**
     * One of three stroke caps, chosen with equal chance on every read.
     */
    val cap: StrokeCap get() = listOf(StrokeCap.Butt, StrokeCap.Round, StrokeCap.Square).random()

    /** 范围内的随机点 (像素) */
    fun getLineOffset(minX: Dp, maxX: Dp, minY: Dp, maxY: Dp): Offset =
        Offset(random(minX.value, maxX.value) * density, random(minY.value, maxY.value) * density)

    /** 范围内的随机线宽 (像素) */
    fun getStrokeWidth(min: Dp, max: Dp): Float = random(min.value, max.value) * density

    /**
     * Uniform in from to until when the range is non-empty; an empty or inverted range gives from.
     * For example, getStrokeWidth(1.dp, 3.dp) at density 2 yields a value between 2 and 6 pixels.
     */
    private fun random(from: Float, until: Float): Float =
        if (until > from) from + Random.nextFloat() * (until - from) else from
}
