/*
 * Sets whether the bind-user button shows: a BindUserBtnVisible intent reads the stored server URL
 * and emits an updated state copy, while other intents do nothing.
 */
package com.cydevio.security.mobile.ui.active

import com.cydevio.security.mobile.ui.base.BaseViewModel

class ActiveViewModel : BaseViewModel<ActiveStates, ActiveIntent>() {

    private fun checkButtonVisible(){
        // An empty URL hides the button, and any non-empty value shows it.
        dataStoreUtil.getServerUrl().also { url->
           sendUiState { copy(showBindButton = url.isNotEmpty()) }
        }
    }

    override fun initUiState(): ActiveStates {
        return ActiveStates()
    }

    override fun handlerUserIntent(intent: ActiveIntent) {
        when(intent){
            is ActiveIntent.BindUserBtnVisible ->{
                checkButtonVisible()
            }
            else ->{}
        }
    }



}
