/*
 * Draws a portal cell's dividers in a three-column grid: a right line except in the third column,
 * and a bottom line except in the last row.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * @Desc 门户卡片样式 分界线
 *
 */
internal class PortalViewDividerDrawer(
    private val index: Int,
    private val activity: MainActivity,
    private val dividerColor: Color,
    private val dataLength: Int
): (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        if ((index + 1) % 3 != 0) with(activity) { drawScope.drawRightLine(dividerColor) } // 第3列不绘制
        // With dataLength 7, index 4 is in row 1, which is less than 2, so it gets a bottom line;
        // index 6 does not.
        if (index / 3 < (dataLength - 1) / 3) with(activity) { drawScope.drawBottomLine(dividerColor) } // 行边界
    }
}
