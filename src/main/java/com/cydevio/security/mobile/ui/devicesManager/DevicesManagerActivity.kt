/*
 * Shows the user's devices from the view model's UI state as a list of swipeable rows, each with a
 * push toggle and a hidden delete action. Gestures never change data directly: a toggle tap or
 * swipe-menu click dispatches a Show…Dialog intent with the row's position. The view model answers
 * through uiEvent, and initEvent opens a confirmation dialog whose confirm button dispatches
 * DeleteDevices or PushOpenOrClose with that same position. onCreateEvent dispatches GetDevice to
 * load the list, so the position travels intent, event, intent unchanged and must still match the
 * intended row when confirmed.
 */
package com.cydevio.security.mobile.ui.devicesManager

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.DevicesInfoList
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.AppDivider
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth
import com.cydevio.security.mobile.ext.configShapeAndClick
import com.cydevio.security.mobile.ext.observeEvent
import com.cydevio.security.mobile.ext.showCustomDialog
import com.cydevio.security.mobile.ui.base.BaseActivity
import com.cydevio.security.mobile.view.SwipeItem

class DevicesManagerActivity : BaseActivity<DevicesManagerViewModel>() {

    @Composable
    override fun InitView() {
        // Each new uiState value recomposes this tree, and collection pauses while the activity's
        // lifecycle is below STARTED, so updates arriving in the background show up on return.
        val states by viewModel.uiState.collectAsStateWithLifecycle()
        // Index of the item whose swipe menu is currently open
        var currentSwipeIndex by remember { mutableStateOf(0) }
        Column(
            modifier = Modifier,
        ) {
            // The action bar click is forwarded unchanged to handlerActionBarDefaultLeftClick.
            ActionBar(
                titleColor = R.color.c_333333,
                actionTitle = stringResource(id = R.string.devices_manager_str), actionBarClick = {
                    handlerActionBarDefaultLeftClick(it)
                })
            // Fills the space under the action bar with the gray window color, so the 10dp
            // vertical padding shows as gray bands above and below the list.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = colorResource(id = R.color.window_gray_color))
                    .padding(vertical = 10.dp),
            ) {
                // Every SwipeItem gets the same currentSwipeIndex, and opening one row's menu
                // writes that row's index into it. The first argument of onSwipeItemClick is
                // forwarded as the delete position and the second is ignored. The divider flag is
                // index < size - 1: with three devices, rows 0 and 1 draw a divider and row 2 does
                // not.
                LazyColumn {
                    // Items are keyed by devfp, so each row keeps its own swipe state. Every index
                    // dispatched from here refers to the list as it stands in the current state;
                    // after a delete or reload the same index can name a different device.
                    itemsIndexed(states.devicesList, key = { _, device -> device.devfp }) { index, item ->
                        SwipeItem(
                            currentIndex = index,
                            slideWidth = 70.dp,
                            height = 90.dp,
                            currentSwipeIndex = currentSwipeIndex,
                            slideContent = {
                                SlideDeleteView()
                            },
                            content = {
                                DevicesItem(item, index < states.devicesList.size - 1) {
                                    // isSelected carries the row's current canPush() value, not an
                                    // inverted one, and position is the row's index at composition
                                    // time.
                                    viewModel.dispatch(
                                        DevicesManagerIntent.ShowPushDialog(
                                            isSelected = item.canPush(),
                                            position = index
                                        )
                                    )
                                }
                            },
                            onCurrentIndexChange = { currentSwipeIndex = index },
                            onSwipeItemClick = { remove, _ ->
                                viewModel.dispatch(
                                    DevicesManagerIntent.ShowDeleteDialog(position = remove)
                                )
                            },
                        )
                    }
                }
            }

        }
    }

    /**
     * Red panel filling the row height with a centered delete label, passed to SwipeItem as
     * slideContent.
     */
    @Composable
    fun SlideDeleteView() {
        Box(
            modifier = Modifier
                .width(90.dp)
                .fillMaxHeight()
                .background(color = colorResource(id = R.color.c_ff5553)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.delete),
                fontSize = 15.sp,
                color = colorResource(id = R.color.white),
            )
        }
    }

    /**
     * Lays out one row: OS icon, a weighted name and OS column, then the push toggle column.
     * drawBottomLine defaults to true, so callers that omit it always get a divider.
     */
    @Composable
    fun DevicesItem(
        list: DevicesInfoList,
        drawBottomLine: Boolean = true,
        onPushChecked: () -> Unit,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.white))
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Any device for which isAndroidDevices() is false, not only iOS, gets the iOS
                // icon.
                Image(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .size(44.dp),
                    painter = painterResource(id = if (list.isAndroidDevices()) R.drawable.android_icon else R.drawable.ios_icon),
                    contentDescription = ""
                )
                // weight(1f) gives this column whatever width the icon and toggle column leave, so
                // a long name is ellipsized instead of pushing the toggle off screen.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 25.dp)
                        .weight(1f),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    SpacerHeightOrWidth(height = 10f)
                    // For the user's own device the localized self label is appended in
                    // parentheses right after the name with no space, e.g. "Pixel" becomes
                    // "Pixel(<self label>)". One line, ellipsized when too long.
                    Text(
                        text = if (list.isSelf()) "${list.getRealName()}(${stringResource(id = R.string.devices_self)})" else list.getRealName(),
                        fontSize = 16.sp,
                        color = colorResource(id = R.color.c_333333),
                        textAlign = TextAlign.Left,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // OS type and version are joined with a single space, with no line limit or
                    // truncation.
                    Text(
                        text = "${list.ostype} ${list.osversion}",
                        fontSize = 12.sp,
                        color = colorResource(id = R.color.c_cccccc),
                        textAlign = TextAlign.Left,
                    )
                    SpacerHeightOrWidth(height = 15f)
                }

                Column(
                    modifier = Modifier
                        .padding(end = 15.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // The on/off image comes only from canPush(), and a click only calls
                    // onPushChecked. The toggle does not flip locally; it changes only after a new
                    // devicesList arrives in the state.
                    Image(
                        modifier = Modifier
                            .height(44.dp)
                            .configShapeAndClick(
                                backgroundColor = R.color.white,
                                pressedColor = R.color.white
                            ) {
                                onPushChecked.invoke()
                            },
                        painter = painterResource(id = if (list.canPush()) R.drawable.turn_on else R.drawable.turn_off),
                        contentDescription = ""
                    )
                    Text(
                        text = stringResource(id = R.string.is_accept_push),
                        fontSize = 12.sp,
                        color = colorResource(id = R.color.c_cccccc),
                    )
                }
            }
            // Skipped for the last row, so the list ends without a trailing divider.
            if (drawBottomLine) AppDivider()
        }

    }

    /**
     * Turns one-off view model events into dialogs. Each dialog shows event.msg. Confirm dismisses
     * it and dispatches the follow-up intent with the values carried by the event. Cancel only
     * dismisses, so no data changes.
     */
    override fun initEvent() {
        viewModel.uiEvent.observeEvent(
            this@DevicesManagerActivity
        ) { event ->
            when (event) {
                is DevicesManagerEvents.ShowDeleteDialogEvent ->
                    showCustomDialog(msgTxt = event.msg).apply {
                        // The dialog is dismissed before the delete intent is dispatched, and
                        // event.position is passed through exactly as the view model sent it.
                        sureListener = {
                            it.dismiss()
                            viewModel.dispatch(
                                DevicesManagerIntent.DeleteDevices(
                                    position = event.position
                                )
                            )
                        }
                        cancelListener = { it.dismiss() }
                    }

                is DevicesManagerEvents.ShowPushOpenOrCloseDialogEvent ->
                    showCustomDialog(msgTxt = event.msg).apply {
                        // isSelected is returned as the event delivered it; any inversion to get
                        // the new push state happens outside the activity.
                        sureListener = {
                            it.dismiss()
                            viewModel.dispatch(
                                DevicesManagerIntent.PushOpenOrClose(
                                    isSelected = event.isSelected,
                                    position = event.position
                                )
                            )
                        }
                        cancelListener = { it.dismiss() }
                    }
            }
        }
    }


    /**
     * Starts the initial device load. The list shows whatever devicesList the initial state holds
     * until GetDevice produces a new state.
     */
    override fun onCreateEvent() {
        viewModel.dispatch(DevicesManagerIntent.GetDevice)
    }


}
