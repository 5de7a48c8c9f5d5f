/*
 * Drives the session manager screen: it loads a paged list of sessions, logs a session out and
 * runs a once-per-second session clock, publishing each change through sendUiState and one-off
 * results through showToast and sendEvent. Intents arrive through handlerUserIntent, which routes
 * each to one private action. pageNumber is the paging cursor shared by refresh and load-more
 * calls. The list held in uiState is the base that load-more appends to and logout removes from.
 */
package com.cydevio.security.mobile.ui.sessionManager

import androidx.lifecycle.viewModelScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SessionManager
import com.cydevio.security.mobile.ext.convertSecondToTimeFormat
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.view.SmartSwipeStateFlag
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SessionManagerViewModel : BaseViewModel<SessionManagerStates, SessionManagerIntent>() {
    /**
     * Page index sent with the next list request; it is set to 0 before a refresh request and
     * moved forward only after a successful response.
     */
    private var pageNumber = 0
    private val pageSize = 10

    private fun beginRefresh() {
        sendUiState { copy(refreshFlag = SmartSwipeStateFlag.REFRESHING) }
    }

    /**
     * Shows the starting value at once, then adds one second per tick inside a loop that runs
     * until viewModelScope is cancelled; each call launches its own loop.
     */
    private fun durationIncrement(sessionTime: Long) {
        var incrementTime = sessionTime
        sendUiState {
            copy(sessionTime = convertSecondToTimeFormat(incrementTime))
        }
        viewModelScope.launch {
            delay(1000L)
            while (true) {
                incrementTime += 1
                sendUiState {
                    copy(sessionTime = convertSecondToTimeFormat(incrementTime))
                }
                delay(1000L)
            }
        }
    }

    //获取会话列表
    private fun getSessionList(refresh: Boolean) {
        sendUiState {
            copy(showEmptyView = false)
        }
        // A refresh always asks for page 0, whatever load-more has reached.
        if (refresh) {
            pageNumber = 0
        }
        getData(false, request = {
            httpService.sessionList(
                "", "", "1", pageNumber.toString(), pageSize.toString()
            )
        }) { result ->
            when (result) {
                is ApiResult.Error -> {
                    sendUiState { copy(refreshFlag = SmartSwipeStateFlag.SUCCESS) }
                    showToast(result.msg)
                }

                is ApiResult.Success -> {
                    val data = result.data
                    // Example: a refresh that returns an empty list shows the empty view, while a
                    // load-more that returns nothing on top of 10 existing items does not.
                    sendUiState {
                        copy(
                            refreshFlag = SmartSwipeStateFlag.SUCCESS,
                            showEmptyView = data.isEmpty() && (refresh || sessionManagerList.isEmpty())
                        )
                    }
                    // After a refresh, pageNumber becomes 1, so the next load-more requests the
                    // page after the one just loaded.
                    val list = if (refresh) {
                        pageNumber = 1
                        data
                    } else {
                        // The page counter advances only after a successful load-more, so a failed
                        // page is requested again with the same number; refresh moves it past page 0.
                        pageNumber++
                        val res: MutableList<SessionManager> =
                            uiState.value.sessionManagerList.toMutableList()
                        res.addAll(data)
                        res
                    }
                    sendUiState {
                        copy(sessionManagerList = list)
                    }
                }
            }
        }
    }

    //将下线的session从list中移除
    private fun removeLogOutSession(tgtId: String) {
        // Works on a copy, removing only the first session whose tgtId matches; with no match the
        // list is republished unchanged, but the empty-view flag is still recomputed.
        val list: MutableList<SessionManager> = uiState.value.sessionManagerList.toMutableList()
        val logOutSession = list.find { it.tgtId == tgtId }
        logOutSession?.let {
            list.remove(it)
        }
        sendUiState {
            copy(showEmptyView = list.isEmpty(), sessionManagerList = list)
        }
    }

    //下线接口
    private fun sessionLogout(isListLogFragment: Boolean, tatId: String) {
        getData(request = {
            httpService.sessionLogout("", "", tatId)
        }) { result ->
            when (result) {
                is ApiResult.Error -> {
                    showToast(getString(R.string.logout_failed))
                }

                is ApiResult.Success -> {
                    showToast(getString(R.string.logout_success))
                    // The local list is pruned only when the caller says the logout came from the
                    // list screen; the success event is sent either way.
                    if (isListLogFragment) {
                        removeLogOutSession(tatId)
                    }
                    sendEvent(SessionManagerEvent.LogOutSuccessEvent)
                }
            }
        }
    }

    override fun handlerUserIntent(intent: SessionManagerIntent) {
        when (intent) {
            is SessionManagerIntent.GetSessionList -> {
                getSessionList(intent.isRefresh)
            }

            is SessionManagerIntent.SessionLogout -> {
                sessionLogout(intent.isListLogFragment, intent.tatId)
            }

            is SessionManagerIntent.DurationIncrement -> {
                durationIncrement(intent.sessionTime)
            }

            is SessionManagerIntent.RemoveLogOutSession -> {
                removeLogOutSession(intent.tgtId)
            }

            is SessionManagerIntent.BeginRefresh -> {
                beginRefresh()
            }
        }
    }

    override fun initUiState(): SessionManagerStates {
        return SessionManagerStates()
    }

}
