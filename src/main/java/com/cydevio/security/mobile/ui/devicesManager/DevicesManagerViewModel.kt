/*
 * Backs the device manager screen. User intents arrive in handlerUserIntent and go to private
 * handlers that either emit one-shot dialog events or call httpService through getData. Dialog
 * intents only build prompt text and send an event carrying the position. The matching confirm
 * intent, PushOpenOrClose or DeleteDevices, then makes the request. On success, handlers publish a
 * modified copy of devicesList through sendUiState instead of changing the current list.
 */
package com.cydevio.security.mobile.ui.devicesManager

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.DevicesInfoList
import com.cydevio.security.mobile.ui.base.BaseViewModel

class DevicesManagerViewModel :
    BaseViewModel<DevicesManagerStates, DevicesManagerIntent>() {

    override fun initUiState(): DevicesManagerStates {
        return DevicesManagerStates()
    }

    override fun handlerUserIntent(intent: DevicesManagerIntent) {
        // Intents not listed here fall into the empty else branch and are ignored.
        when (intent) {
            is DevicesManagerIntent.GetDevice -> getDevices()
            is DevicesManagerIntent.ShowPushDialog -> openOrClosePush(
                intent.isSelected,
                intent.position
            )

            is DevicesManagerIntent.PushOpenOrClose -> pushOpenOrClose(
                intent.isSelected,
                intent.position
            )

            is DevicesManagerIntent.ShowDeleteDialog -> showDeleteDialog(intent.position)
            is DevicesManagerIntent.DeleteDevices -> deleteDevices(intent.position)
            else -> {}
        }
    }

    private fun deleteDevices(position: Int) {
        // The entry is captured before the request, so the isSelf check after success uses this
        // device's data.
        val data = uiState.value.devicesList[position]
        getData(request = {
            httpService.devicesDelete("", data.uuid, "")
        }) {
            when (it) {
                is ApiResult.Success -> {
                    if (data.isSelf()) {
                        //是自己的设备，清空数据并重新激活
                        sendClearDataAndReActiveEvent()
                    } else {
                        // Deleting another device drops the entry at the same position from a
                        // copied list, then shows the success toast.
                        val list = uiState.value.devicesList.toMutableList()
                        list.removeAt(position)
                        sendUiState { copy(devicesList = list) }
                        showToast(getString(R.string.devices_delete_success))
                    }
                }

                is ApiResult.Error -> {
                    showToast(getString(R.string.devices_delete_failed))
                }

                else -> {}
            }
        }
    }

    private fun getDevices() {
        getData(request = {
            httpService.getDevicesList("", "", "")
        }) {
            when (it) {
                is ApiResult.Success -> {
                    val responseResultBean = it.data
                    val deviceinfos = responseResultBean.deviceinfos
                    // An empty result leaves the previously shown list unchanged.
                    if (deviceinfos.isNotEmpty()) {
                        sendUiState {
                            // Sorting by the negated isSelf flag puts self devices first because
                            // false orders before true. The sort is stable, so the other devices
                            // keep the server's order.
                            copy(devicesList = deviceinfos.sortedBy { item -> !item.isSelf() })
                        }
                    }
                }

                is ApiResult.Error -> {
                    showToast(it.msg)
                }

                else -> {}
            }
        }
    }

    private fun openOrClosePush(isSelected: Boolean, position: Int) {
        val dialogTip =
            if (isSelected) getString(R.string.app_push_close) else getString(R.string.app_push_open)
        sendEvent(DevicesManagerEvents.ShowPushOpenOrCloseDialogEvent(dialogTip, isSelected, position))
    }

    private fun pushOpenOrClose(isSelected: Boolean, position: Int) {
        val list = uiState.value.devicesList
        val data = list[position].copy()
        // The device uuid goes in the second pushConfig slot when isSelected is true and in the
        // first otherwise. The other slot gets an empty string.
        val op = if (isSelected) Pair("", data.uuid) else Pair(data.uuid, "")
        getData(request = {
            httpService.pushConfig("", op.first, op.second, "")
        }) {
            when (it) {
                is ApiResult.Success -> {
                    val copyList = uiState.value.devicesList.toMutableList()
                    // Only the entry at position is replaced, with ifpush taken from
                    // changePushState, so the list keeps its length and order.
                    copyList[position] = copyList[position].let { dat ->
                        dat.copy(ifpush = dat.changePushState())
                    }
                    sendUiState { copy(devicesList = copyList) }
                }

                is ApiResult.Error -> {
                    showToast(it.msg)
                }

                else -> {}
            }
        }
    }

    private fun showDeleteDialog(position: Int) {
        val data = uiState.value.devicesList[position]
        // The tip string is filled with the self-device label for this device, or with getRealName
        // for any other device.
        val dialogMsg = String.format(
            getString(R.string.devices_delete_tip),
            if (data.isSelf()) getString(R.string.devices_self) else data.getRealName()
        )
        sendEvent(DevicesManagerEvents.ShowDeleteDialogEvent(dialogMsg, position))
    }
}
