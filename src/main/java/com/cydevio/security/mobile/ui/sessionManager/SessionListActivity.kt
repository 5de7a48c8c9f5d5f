/*
 * Shows the user's login sessions as a pull-to-refresh list, where each row can be swiped to
 * reveal a delete action that logs that session out. The view model's uiState drives both the list
 * rows and the refresh header. When its refresh flag becomes REFRESHING, the screen dispatches
 * GetSessionList; a pull and every resume dispatch BeginRefresh. Tapping a row opens
 * SessionDetailActivity with that session attached. A String event on the "session_list_refresh"
 * bus is passed to the view model as the tgtId of a session to remove.
 */
package com.cydevio.security.mobile.ui.sessionManager

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.SessionManager
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.view.RefreshHeader
import com.cydevio.security.mobile.view.SmartSwipeRefresh
import com.cydevio.security.mobile.view.SmartSwipeStateFlag
import com.cydevio.security.mobile.view.SwipeItem
import com.cydevio.security.mobile.view.rememberSmartSwipeRefreshState

import org.jetbrains.anko.intentFor

/**
 * Supplies the Compose content through InitView and hooks into resume and bus events through
 * onResumeEvent and receiverBus; viewModel and dispatch come from BaseActivity.
 */
class SessionListActivity : BaseActivity<SessionManagerViewModel>(popEnterAnim = R.anim.pop_right_to_left) {
    @Composable
    override fun InitView() {
        // collectAsStateWithLifecycle collects the flow only while the lifecycle is at least
        // STARTED, so the UI reads the latest state on return.
        val uiState =
            viewModel.uiState.collectAsStateWithLifecycle()
        val smartSwipeRefreshState = rememberSmartSwipeRefreshState()
        smartSwipeRefreshState.run {
            // Because the effect is keyed on refreshFlag, it runs only when the flag changes to a
            // new value, not on every recomposition. It first copies the flag into the swipe state
            // so the header matches it. Loading happens here, not in onRefresh, so any path that
            // moves the flag to REFRESHING triggers exactly one GetSessionList.
            LaunchedEffect(key1 = uiState.value.refreshFlag) {
                refreshFlag = uiState.value.refreshFlag
                if (uiState.value.refreshFlag == SmartSwipeStateFlag.REFRESHING) {
                    viewModel.dispatch(SessionManagerIntent.GetSessionList())
                }
            }
        }
        // Shared by all rows: onCurrentIndexChange stores the index of the row the user swiped,
        // for example 2. Every SwipeItem then receives that value alongside its own currentIndex.
        var currentSwipeIndex by remember {
            mutableStateOf(0)
        }

        Column {
            ActionBar(
                titleColor = R.color.c_333333,
                actionTitle = stringResource(id = R.string.web_session_manager),
                actionBarClick = {
                    handlerActionBarDefaultLeftClick(it)
                })

            // weight(1f) gives the list all the height below the action bar. Only pull-down
            // refresh is enabled. In each row, the bottom divider is suppressed for the last
            // index. The delete tap reads tgtId from the current list at the clicked index, at the
            // moment of the click.
            SmartSwipeRefresh(modifier = Modifier
                .weight(1f)
                .background(colorResource(id = R.color.window_gray_color)),
                onRefresh = {
                    viewModel.dispatch(SessionManagerIntent.BeginRefresh)
                },
                state = smartSwipeRefreshState,
                isNeedRefresh = true,
                isNeedLoadMore = false,
                headerIndicator = {
                    RefreshHeader(
                        refreshFlag = smartSwipeRefreshState.refreshFlag,
                        textColor = R.color.c_333333,
                        backgroundColor = R.color.window_gray_color
                    )
                },
                content = {
                    LazyColumn(modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 5.dp), content = {
                        if (uiState.value.sessionManagerList.isEmpty()) {
                            // With no sessions, the list holds a single placeholder item in place
                            // of rows.
                            item(content = SessionComposableSingletons.SessionListActivityKt.emptyItem)
                        } else {
                            // Each row's swipe state is keyed by its tgtId, so after a session is
                            // removed the row that moves up into its place does not take over its
                            // open state.
                            itemsIndexed(uiState.value.sessionManagerList) { index, item ->
                                key(item.tgtId) { SwipeItem(
                                    currentIndex = index,
                                    currentSwipeIndex = currentSwipeIndex,
                                    slideWidth = 100.dp,
                                    height = 90.dp,
                                    slideContent = {
                                        SlideDeleteView()
                                    },
                                    content = {
                                        SessionManagerItem(sessionManager = item,
                                            isShowBottomLine = index < uiState.value.sessionManagerList.size - 1,
                                            onItemClick = {
                                                itemClick(item)
                                            })
                                    },
                                    onCurrentIndexChange = {
                                        currentSwipeIndex = index
                                    },
                                    onSwipeItemClick = { index, _ ->
                                        //Log off the session
                                        viewModel.dispatch(
                                            SessionManagerIntent.SessionLogout(
                                                tatId = uiState.value.sessionManagerList[index].tgtId
                                            )
                                        )
                                    }
                                ) }
                            }
                        }
                    })
                })
        }
    }

    @Composable
    @Preview(showBackground = true)
    private fun SessionManagerItem(
        sessionManager: SessionManager = SessionManager(
            agent = "WEB(Chrome) ON Windows",
            ipAddr = "203.0.113.24",
            loginTime = "09/23 16:04",
            userId = "", userName = "", account = "", sessionTime = "0", authWay = "", tgtId = "", appCount = "0",
            accessApp = null
        ),
        isShowBottomLine: Boolean = true,
        onItemClick: () -> Unit = {}
    ) {
        // The whole row is one click target, and configShapeAndClick paints the pressed colour
        // while it is held.
        Column(modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.white))
            .configShapeAndClick(
                backgroundColor = R.color.white,
                pressedColor = R.color.c_eaeaea,
                onClick = {
                    onItemClick.invoke()
                })) {
            // weight(1f) gives the text area the row's height minus the divider, indented 20dp on
            // both sides.
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .weight(1f)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Agent and IP use the darker text colour; the login time below uses the
                    // lighter one.
                    Text(
                        text = sessionManager.agent,
                        fontSize = 14.sp,
                        color = colorResource(id = R.color.c_333333),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Text(
                        text = sessionManager.ipAddr,
                        fontSize = 14.sp,
                        color = colorResource(id = R.color.c_333333),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Text(
                        text = sessionManager.loginTime,
                        fontSize = 14.sp,
                        color = colorResource(id = R.color.c_999999),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Aligned to CenterEnd, the image sits over the right edge of the text column
                // inside the same Box. Its empty contentDescription gives it no spoken label.
                Image(
                    painter = painterResource(id = R.drawable.image_next),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.CenterEnd)
                )
            }

            // The caller passes index < size - 1, so in a three-row list only rows 0 and 1 draw
            // the line.
            if (isShowBottomLine) {
                AppDivider()
            }
        }
    }

    /**
     * This is the red label revealed behind a swiped row. It has no click handler of its own; the
     * tap arrives through SwipeItem's onSwipeItemClick.
     */
    @Composable
    private fun SlideDeleteView() {
        Box(
            modifier = Modifier
                .width(90.dp)
                .fillMaxHeight()
                .background(
                    color = colorResource(id = R.color.c_ff5553),
                ), contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.delete),
                fontSize = 15.sp,
                color = colorResource(id = R.color.white),
            )
        }
    }

    /**
     * The whole SessionManager travels as an extra under the key "sessionManager", which the
     * detail screen must read back under the same key.
     */
    private fun itemClick(model: SessionManager) {
        startActivity(
            intentFor<SessionDetailActivity>(
                "sessionManager" to model
            )
        )
        // This is called straight after startActivity, so it sets this transition: the new screen
        // slides in and this one gets the none animation.
        overridePendingTransition(
            R.anim.slide_right_to_left,
            R.anim.none_anim
        )
    }

    /**
     * Each resume, including the return from the detail screen, asks for a fresh list through
     * BeginRefresh.
     */
    override fun onResumeEvent() {
        viewModel.dispatch(SessionManagerIntent.BeginRefresh)
    }

    /**
     * Each String posted under this key is taken as a tgtId. It is dispatched as
     * RemoveLogOutSession, so the list drops that entry rather than reloading.
     */
    override fun receiverBus() {
        FlowBus
            .with<String>("session_list_refresh")
            .register(this) { tgtId ->
                viewModel.dispatch(
                    SessionManagerIntent.RemoveLogOutSession(tgtId)
                )
            }
    }
}
