/*
 * Implements a pull-to-refresh container with an optional load-more footer. SmartSwipeRefreshState
 * owns the indicator offset as an Animatable, guarded by a MutatorMutex, and passes drag deltas
 * through a shared flow. SmartSwipeRefresh collects that flow and feeds scroll events to a
 * connection built from the measured header and footer heights. Its effects react to refreshFlag
 * and loadMoreFlag by calling onRefresh or onLoadMore, and collapse the indicator once a result
 * flag is set. The content and both indicators are shifted by the same offset, and RefreshHeader
 * draws the state.
 */
package com.cydevio.security.mobile.view

import androidx.annotation.ColorRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.core.VectorConverter
import com.cydevio.security.mobile.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.math.roundToInt

/**
 * 下拉刷新 / 上拉加载的状态
 */
enum class SmartSwipeStateFlag {
    /**
     * REFRESHING on either flag makes isRefreshing true. SUCCESS and ERROR are transient:
     * SmartSwipeRefresh collapses the indicator and then sets the flag back to IDLE. TIPS_DOWN and
     * TIPS_RELEASE only change the header's text and arrow.
     */
    IDLE, REFRESHING, SUCCESS, ERROR, TIPS_DOWN, TIPS_RELEASE
}

/**
 * 刷新控件的状态: 指示器偏移 (正数为头部, 负数为底部) 与刷新/加载标记
 */
class SmartSwipeRefreshState {
    /**
     * snapToOffset uses UserInput priority, higher than the default priority of animateToOffset,
     * so a drag snap cancels a running collapse or expand animation.
     */
    private val mutatorMutex = MutatorMutex()
    /**
     * Starts at 0.dp, the resting position where neither indicator is visible.
     */
    private val indicatorOffsetAnimatable = Animatable(0.dp, Dp.VectorConverter)
    /**
     * tryEmit never suspends; up to 64 deltas can wait for a busy collector, and beyond that
     * tryEmit fails and the delta is dropped. With no replay, deltas emitted before a collector
     * subscribes are lost.
     */
    private val offsetDelta = MutableSharedFlow<Float>(extraBufferCapacity = 64)

    /**
     * Backed by the Animatable's state, so composables that read it recompose on each animation
     * frame.
     */
    val indicatorOffset: Dp get() = indicatorOffsetAnimatable.value
    val offsetDeltaFlow: Flow<Float> get() = offsetDelta

    /**
     * Both flags are snapshot state, so the LaunchedEffect blocks keyed on them restart whenever
     * they are set.
     */
    var refreshFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)
    var loadMoreFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)

    val isRefreshing: Boolean
        get() = refreshFlag == SmartSwipeStateFlag.REFRESHING || loadMoreFlag == SmartSwipeStateFlag.REFRESHING
    /**
     * derivedStateOf makes readers recompose only when the sign of the offset flips, not on every
     * frame of movement.
     */
    val headerIsShow by derivedStateOf { indicatorOffset > 0.dp }
    val footerIsShow by derivedStateOf { indicatorOffset < 0.dp }

    /** 手指拖动的距离 (像素), 由 SmartSwipeRefresh 换算后移动指示器 */
    fun updateOffsetDelta(value: Float) {
        // The Boolean result of tryEmit is ignored, so a delta dropped by a full buffer is
        // silently lost.
        offsetDelta.tryEmit(value)
    }

    /**
     * Jumps without animation, so the indicator follows the finger exactly.
     */
    suspend fun snapToOffset(value: Dp) {
        mutatorMutex.mutate(MutatePriority.UserInput) { indicatorOffsetAnimatable.snapTo(value) }
    }

    suspend fun animateToOffset(value: Dp) {
        // A 300 ms tween; it suspends until it finishes or a higher-priority snap cancels it.
        mutatorMutex.mutate { indicatorOffsetAnimatable.animateTo(value, tween(300)) }
    }
}

/**
 * Kept across recompositions, so the offset and flags survive until this call leaves the
 * composition.
 */
@Composable
fun rememberSmartSwipeRefreshState(): SmartSwipeRefreshState = remember { SmartSwipeRefreshState() }

/**
 * 下拉刷新控件: 下拉超过头部高度后松手开始刷新 (refreshFlag 为 REFRESHING 时调用 onRefresh),
 * refreshFlag 变为 SUCCESS/ERROR 后收起头部
 */
@Composable
fun SmartSwipeRefresh(
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit = {},
    onLoadMore: () -> Unit = {},
    state: SmartSwipeRefreshState,
    isNeedRefresh: Boolean = true,
    isNeedLoadMore: Boolean = false,
    headerIndicator: @Composable () -> Unit = { RefreshHeader(state.refreshFlag) },
    footerIndicator: @Composable () -> Unit = { RefreshHeader(state.loadMoreFlag) },
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // Both heights stay 0.dp until onSizeChanged measures the indicators, so the first connection
    // is built with zero heights.
    var headerHeight by remember { mutableStateOf(0.dp) }
    var footerHeight by remember { mutableStateOf(0.dp) }
    // Rebuilt whenever a key changes, such as when a height is first measured. A disabled header
    // or footer is passed as 0.dp.
    val connection = remember(state, headerHeight, footerHeight, isNeedRefresh, isNeedLoadMore) {
        SmartSwipeRefreshNestedScrollConnection(
            state, if (isNeedRefresh) headerHeight else 0.dp, if (isNeedLoadMore) footerHeight else 0.dp
        )
    }
    // Keyed on state, so a single collector runs per state instance and is restarted if a
    // different state is passed in.
    LaunchedEffect(state) {
        state.offsetDeltaFlow.collect(SmartSwipeRefreshOffsetCollector(density, state, null, null))
    }
    // Each change of refreshFlag cancels the previous run, so a result set during the expand
    // animation stops that animation and starts the collapse path.
    LaunchedEffect(state.refreshFlag) {
        when (state.refreshFlag) {
            SmartSwipeStateFlag.REFRESHING -> {
                // When refresh is started from code with the header hidden, the header first
                // slides to its full height. onRefresh runs only after that animation returns.
                if (state.indicatorOffset != headerHeight) state.animateToOffset(headerHeight)
                onRefresh()
            }
            SmartSwipeStateFlag.SUCCESS, SmartSwipeStateFlag.ERROR -> {
                // Keeps the success or failure text visible for 500 ms before the header
                // collapses.
                delay(500)
                state.animateToOffset(0.dp)
                // Setting IDLE restarts this effect, which then takes the empty branch.
                state.refreshFlag = SmartSwipeStateFlag.IDLE
            }
            else -> {}
        }
    }
    LaunchedEffect(state.loadMoreFlag) {
        when (state.loadMoreFlag) {
            // Unlike refresh, load-more calls onLoadMore at once without moving the footer to its
            // full height.
            SmartSwipeStateFlag.REFRESHING -> onLoadMore()
            SmartSwipeStateFlag.SUCCESS, SmartSwipeStateFlag.ERROR -> {
                // The footer collapses with no delay, unlike the header's 500 ms pause.
                state.animateToOffset(0.dp)
                state.loadMoreFlag = SmartSwipeStateFlag.IDLE
            }
            else -> {}
        }
    }
    // clipToBounds hides the indicators while they sit outside the box, and nestedScroll routes
    // the content's scrolling through the connection.
    Box(modifier = modifier.clipToBounds().nestedScroll(connection)) {
        // Rounded pixel offset; for example, 30.dp at density 2.5 gives 75 px. Because it is read
        // in composition, it is recomputed on each frame of an animation.
        val offsetPx = with(density) { state.indicatorOffset.toPx() }.roundToInt()
        // The content is measured with the box constraints and shifted down by offsetPx, or up
        // when the offset is negative for the footer.
        Layout(content, Modifier.offset { IntOffset(0, offsetPx) }) { measurables, constraints ->
            val contentPlaceable = measurables.first().measure(constraints)
            // The layout takes the content's own measured size.
            layout(contentPlaceable.width, contentPlaceable.height, placementBlock = SubComposePlacer(contentPlaceable))
        }
        if (isNeedRefresh) {
            // Placed one header height above the top edge, so it is hidden at offset 0 and fully
            // shown when the offset equals headerHeight. For example, a 60.dp header at density 2
            // sits at 120 − 120 = 0 px when the offset is 60.dp.
            Box(Modifier
                .align(Alignment.TopCenter)
                .onSizeChanged { headerHeight = with(density) { it.height.toDp() } }
                .offset { IntOffset(0, offsetPx - with(density) { headerHeight.roundToPx() }) }) {
                headerIndicator()
            }
        }
        if (isNeedLoadMore) {
            // Mirrors the header below the bottom edge. An offset of −footerHeight brings it to
            // rest exactly inside the box.
            Box(Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { footerHeight = with(density) { it.height.toDp() } }
                .offset { IntOffset(0, offsetPx + with(density) { footerHeight.roundToPx() }) }) {
                footerIndicator()
            }
        }
    }
}

/**
 * 刷新头部: 箭头随状态转动, 刷新中显示旋转的加载图标
 */
@Composable
fun RefreshHeader(
    refreshFlag: SmartSwipeStateFlag,
    @ColorRes textColor: Int = R.color.c_999999,
    @ColorRes backgroundColor: Int = R.color.white
) {
    // The arrow turns to 180° over 500 ms when the flag is TIPS_RELEASE, and back to 0° for any
    // other flag.
    val arrowDegrees by updateTransition(refreshFlag, label = "arrow").animateFloat(
        transitionSpec = { tween(500) }, label = "arrowDegrees"
    ) { if (it == SmartSwipeStateFlag.TIPS_RELEASE) 180f else 0f }
    // One linear full turn per second, repeating forever. It keeps running even while the loading
    // icon is not shown.
    val loadingDegrees by rememberInfiniteTransition(label = "loading").animateFloat(
        0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing)), label = "loadingDegrees"
    )
    // Fixed 60.dp height, which becomes headerHeight through onSizeChanged when this is used as
    // the header.
    Row(
        Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(colorResource(backgroundColor)),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val refreshing = refreshFlag == SmartSwipeStateFlag.REFRESHING
        // SUCCESS and ERROR show text only; any other flag shows an icon, either the spinning
        // loading image or the turning arrow.
        if (refreshFlag != SmartSwipeStateFlag.SUCCESS && refreshFlag != SmartSwipeStateFlag.ERROR) {
            Image(
                painter = painterResource(if (refreshing) R.drawable.refresh_loading else R.drawable.refresh_down),
                contentDescription = "",
                modifier = Modifier.size(20.dp).rotate(if (refreshing) loadingDegrees else arrowDegrees)
            )
        }
        // IDLE and TIPS_DOWN both fall through to the else text.
        Text(
            text = when (refreshFlag) {
                SmartSwipeStateFlag.REFRESHING -> "刷新中..."
                SmartSwipeStateFlag.SUCCESS -> "刷新成功"
                SmartSwipeStateFlag.ERROR -> "刷新失败"
                SmartSwipeStateFlag.TIPS_RELEASE -> "释放立即刷新"
                else -> "下拉可以刷新"
            },
            modifier = Modifier.padding(start = 10.dp),
            color = colorResource(textColor),
            fontSize = 14.sp
        )
    }
}
