/*
 * Shows the details of one session, passed in as an intent extra, and lets the user log it out. On
 * creation the session's time value is sent to the view model, and the session-duration row shows
 * the view model's state instead of the raw extra. The other header rows and the list of visited
 * apps come straight from the extra. The logout button only dispatches an intent. The screen
 * closes once the view model emits a logout-success event, after the session id has been posted on
 * the FlowBus key "session_list_refresh".
 */
package com.cydevio.security.mobile.ui.sessionManager

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.AccessApp
import com.cydevio.security.mobile.bean.ActionBarClickType
import com.cydevio.security.mobile.bean.SessionManager
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.AppButton
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.formatBy
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ui.base.BaseActivity

/**
 * The white page background is passed to BaseActivity, and the root Column paints the same colour.
 */
class SessionDetailActivity :
    BaseActivity<SessionManagerViewModel>(pageBackground = R.color.white) {
    /**
     * The session comes from the intent extra under the key "sessionManager", through the
     * bindExtra delegate, and every section of the screen reads its fields from here.
     */
    private val sessionManager: SessionManager by bindExtra("sessionManager")

    override fun onCreateEvent() {
        // A sessionTime that does not parse as a Long, for example an empty or non-numeric string,
        // is sent as 0L rather than failing.
        viewModel.dispatch(
            SessionManagerIntent.DurationIncrement(
                sessionManager.sessionTime.toLongOrNull() ?: 0L
            )
        )
    }

    @Composable
    override fun InitView() {
        // The state is collected with the lifecycle, so updates arrive only while the screen is at
        // least started, and only the duration row depends on it.
        val sessionManagerUiState by viewModel.uiState.collectAsStateWithLifecycle()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.white))
        ) {
            ActionBar(
                leftImage = null,
                actionTitle = sessionManager.agent,
                rightImage = R.drawable.close
            ) {
                // There is no left image, so only a right click, on the close icon, finishes the
                // activity.
                if (ActionBarClickType.RIGHT_CLICK == it) {
                    finish()
                }
            }
            TopView(states = sessionManagerUiState)
            AppDivider()
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(15.dp)
                    .background(colorResource(R.color.window_gray_color))
            )
            // The weight of 1 gives the app list all height left between the header and the
            // button, which keeps the logout button at the bottom of the screen.
            Box(modifier = Modifier.fillMaxHeight().weight(1f)) {
                AppDetailView()
            }
            AppDivider()
            AppButton(
                height = 44f,
                shape = RectangleShape,
                backgroundColor = R.color.white,
                isPressedColor = R.color.c_eaeaea,
                text = stringResource(R.string.session_logout),
                textColor = colorResource(R.color.c_ff2e29)
            ) {
                // The activity does not finish here; it waits for LogOutSuccessEvent in initEvent,
                // so a logout that never succeeds leaves the screen open.
                viewModel.dispatch(
                    SessionManagerIntent.SessionLogout(true, sessionManager.tgtId)
                )
            }
        }
    }

    @Composable
    private fun TopView(states: SessionManagerStates) {
        Column(
            modifier = Modifier.padding(start = 20.dp, end = 30.dp)
        ) {
            SpacerHeightOrWidth(20f)
            TopItemView(stringResource(R.string.login_ip), sessionManager.ipAddr)
            SpacerHeightOrWidth(15f)
            TopItemView(stringResource(R.string.login_time), sessionManager.loginTime)
            SpacerHeightOrWidth(15f)
            TopItemView(stringResource(R.string.auth_type), sessionManager.authWay)
            SpacerHeightOrWidth(15f)
            // This is the only row bound to view-model state, so it is the only row that can
            // change after the screen opens.
            TopItemView(stringResource(R.string.session_duration), states.sessionTime)
            SpacerHeightOrWidth(15f)
        }
    }

    @Composable
    private fun TopItemView(leftText: String, rightText: String) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(leftText, color = colorResource(id = R.color.c_333333), fontSize = 14.sp)
            Text(rightText, color = colorResource(id = R.color.c_777777), fontSize = 14.sp)
        }
    }

    /**
     * Draws the visited-apps timeline: a vertical line behind the list whose start point is
     * reported back by each AccessAppItem.
     */
    @Composable
    private fun AppDetailView() {
        // leftMargin and topMargin are held as state so that the drawBehind block redraws when an
        // item reports a new position. Each item overwrites them, so the last item laid out
        // decides the values.
        var leftMargin by remember {
            mutableStateOf(0)
        }
        var topMargin by remember {
            mutableStateOf(0)
        }
        // This converts 20dp to pixels for the current density, for example 60px at density 3.
        val app20DpPX = with(LocalDensity.current) {
            20.dp.toPx()
        }

        Row(
            modifier = Modifier.padding(top = 15.dp)
        ) {
            SpacerHeightOrWidth(width = 20f)
            Box(
                modifier = Modifier
                    .fillMaxHeight()
            ) {
                Text(
                    stringResource(R.string.visited),
                    color = colorResource(id = R.color.c_333333),
                    fontSize = 14.sp
                )
            }
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                Text(
                    stringResource(R.string.apps),
                    color = colorResource(id = R.color.c_333333),
                    fontSize = 14.sp
                )
                SpacerHeightOrWidth(20f)
                if (!sessionManager.accessApp.isNullOrEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            // vertical line running down through the app icons
                            .drawBehind {
                                // The line runs at x = leftMargin, from topMargin down to the full
                                // height of the Box, and is drawn beneath the LazyColumn.
                                drawLine(
                                    color = Color.Black,
                                    start = Offset(leftMargin.toFloat(), topMargin.toFloat()),
                                    end = Offset(leftMargin.toFloat(), this.size.height)
                                )
                            }
                    ) {
                        LazyColumn {
                            // The list is non-empty here because of the isNullOrEmpty check above;
                            // the elvis operator only satisfies the nullable type.
                            itemsIndexed(sessionManager.accessApp ?: emptyList()) { _, item ->
                                AccessAppItem(item) {
                                    // it.width carries the image's root x minus its width. For
                                    // example, an image at root x 300px with a width of 60px gives
                                    // 240, and subtracting 60px for 20dp leaves leftMargin at 180.
                                    // topMargin takes the image width carried in height.
                                    leftMargin = (it.width - app20DpPX).toInt()
                                    topMargin = it.height
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun AccessAppItem(item: AccessApp, lineSize: (IntSize) -> Unit) {
        var imageWidth by remember {
            mutableStateOf(0)
        }
        // accessTime may not parse, and formatBy then receives null. Indexing arr[1] below relies
        // on the formatted text containing a space, as the date and time pattern does.
        val timeStr = formatBy(item.accessTime.toLongOrNull(), "yyyy-MM-dd HH:mm:ss")
        val arr = timeStr.split(" ")
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        arr[0],
                        color = colorResource(
                            id = R.color.c_999999
                        ),
                        fontSize = 12.sp
                    )
                    Text(
                        arr[1],
                        color = colorResource(
                            id = R.color.c_999999
                        ),
                        fontSize = 12.sp
                    )
                }

                SpacerHeightOrWidth(width = 20f)
                // The layout modifier records the measured width in imageWidth and places the
                // image unchanged. Measurement runs before the global-position callback, so the
                // width is already set when lineSize is invoked.
                Image(
                    painter = painterResource(id = R.drawable.session_item_icon),
                    modifier = Modifier
                        .onGloballyPositioned {
                            // The callback packs two values into an IntSize: the icon's root x
                            // minus its width, and the width itself. It fires again whenever the
                            // icon's position changes, for example while the list scrolls.
                            lineSize.invoke(
                                IntSize(
                                    (it.positionInRoot().x - imageWidth).toInt(),
                                    imageWidth
                                )
                            )
                        }
                        .layout(
                            measure = { measurable, constraints ->
                                val placeable = measurable.measure(constraints)
                                imageWidth = placeable.width
                                layout(placeable.width, placeable.height) {
                                    placeable.place(0, 0)
                                }
                            }),
                    contentDescription = ""
                )
                SpacerHeightOrWidth(width = 15f)
                Text(
                    item.name,
                    color = colorResource(id = R.color.c_333333),
                    fontSize = 14.sp
                )
            }
        }
    }

    /**
     * The view-model events are observed with the activity as owner; only the logout-success event
     * is handled.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(this) {
            when (it) {
                is SessionManagerEvent.LogOutSuccessEvent -> {
                    // The logged-out session id is posted in lifecycleScope on
                    // "session_list_refresh" for any subscriber of that key before the screen is
                    // closed.
                    FlowBus.with<String>("session_list_refresh").post(lifecycleScope,
                        sessionManager.tgtId
                    )
                    finish()
                }
            }
        }
    }
}
