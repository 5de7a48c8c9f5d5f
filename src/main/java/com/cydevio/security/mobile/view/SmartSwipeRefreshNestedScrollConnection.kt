/*
 * Feeds vertical nested-scroll drags and flings into a shared SmartSwipeRefreshState to pull a
 * header down or a footer up. A drag the child leaves unused reaches onPostScroll and moves the
 * indicator. Once the header or footer shows, onPreScroll takes drags that push it back before the
 * child sees them. On release, onPreFling snaps the indicator and sets the REFRESHING flags.
 */
package com.cydevio.security.mobile.view

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

internal class SmartSwipeRefreshNestedScrollConnection(
    val state: SmartSwipeRefreshState,
    val headerHeight: Dp,
    val footerHeight: Dp
) : NestedScrollConnection {
    //在子级滑动之前发送滑动
    //下拉刷新并且有一个drag是否超过深度的状况
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        return if (source == NestedScrollSource.Drag && !state.isRefreshing) {
            if (state.headerIsShow || state.footerIsShow) {
                if (state.headerIsShow){
                    // The hint flips to TIPS_RELEASE only after the offset passes headerHeight.
                    // For example, with a 60dp header it flips at 61dp.
                    state.refreshFlag = if (state.indicatorOffset > headerHeight) SmartSwipeStateFlag.TIPS_RELEASE else SmartSwipeStateFlag.TIPS_DOWN
                    if (available.y < 0) {
                        // Half the delta goes to updateOffsetDelta, but the full delta is reported
                        // as consumed, so the child does not scroll.
                        state.updateOffsetDelta(available.y / 2)
                        return Offset(0f, available.y)
                    }
                }else if (state.footerIsShow){
                    state.loadMoreFlag = if (state.indicatorOffset < -footerHeight) SmartSwipeStateFlag.TIPS_RELEASE else SmartSwipeStateFlag.TIPS_DOWN
                    if (available.y > 0) {
                        state.updateOffsetDelta(available.y / 2)
                        return Offset(0f, available.y)
                    }
                }
            }
            // A drag that pulls further reaches the child first, then any leftover arrives in
            // onPostScroll.
            Offset.Zero
        } else {
            // While refreshing, all vertical pre-scroll is consumed from any source, which keeps
            // the content still.
            if (state.isRefreshing)
                return Offset(0f, available.y)
            else
                Offset.Zero
        }
    }

    //在子级滑动之后调度滑动
    //从上拉刷新/下拉加载更多或者开始的滑动滑动
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        // The condition consumed.y == 0 means the child is already at its edge.
        return if (source == NestedScrollSource.Drag && !state.isRefreshing && available.y != 0f && consumed.y == 0f) {
            if (headerHeight != 0.dp && available.y > 0) {
                state.updateOffsetDelta(available.y / 2)
            }

            // A zero footerHeight turns off pull-up, just as a zero headerHeight turns off
            // pull-down.
            if (footerHeight != 0.dp && available.y < 0) {
                state.updateOffsetDelta(available.y / 2)
            }
            Offset(0f, available.y)
        } else
            Offset.Zero
    }

    //松开手指后
    override suspend fun onPreFling(available: Velocity): Velocity {
        if (state.isRefreshing)
            return super.onPreFling(available)
        //Header
        if (state.indicatorOffset <= headerHeight) {
            //Footer
            if (state.indicatorOffset < -footerHeight) {
                // Past the footer threshold, the indicator settles at -footerHeight and loading
                // starts.
                state.animateToOffset(-footerHeight)
                state.loadMoreFlag = SmartSwipeStateFlag.REFRESHING
            } else if (state.indicatorOffset == 0.dp) {
                return super.onPreFling(available)
            } else {
                // Below a threshold, the indicator returns to 0. For example, a 40dp pull on a
                // 60dp header springs back.
                state.animateToOffset(0.dp)
            }
        } else {
            state.animateToOffset(headerHeight)
            state.refreshFlag = SmartSwipeStateFlag.REFRESHING
        }
        // Returning the whole velocity stops the child from flinging while the indicator animates.
        return available
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return super.onPostFling(consumed, available)
    }
}
