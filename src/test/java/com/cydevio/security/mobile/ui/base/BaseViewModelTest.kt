package com.cydevio.security.mobile.ui.base

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResponse
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.di.registerKoin
import com.cydevio.security.mobile.network.ResultErrorException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.io.IOException

/**
 * The request helper every screen's view model uses: status 1000 is a success, any other status,
 * a failed connection or a thrown error becomes an error result and the loading dialog closes.
 */
@RunWith(AndroidJUnit4::class)
class BaseViewModelTest {
    /**
     * The smallest subclass that reaches getData: the UI state is an Int that each intent
     * replaces.
     */
    private class Probe : BaseViewModel<Int, Int>() {
        override fun initUiState() = 0
        override fun handlerUserIntent(intent: Int) = sendUiState { intent }
    }

    private val app = ApplicationProvider.getApplicationContext<App>()
    private lateinit var vm: Probe

    @Before
    fun start() {
        registerKoin(app)
        vm = Probe()
    }

    private fun <T> result(request: suspend () -> ApiResponse<T>): List<ApiResult<T>> {
        val results = mutableListOf<ApiResult<T>>()
        vm.getData(request = request) { results += it }
        // The request runs on the IO dispatcher; its result comes back on the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper()
        }
        ShadowLooper.idleMainLooper()   // events sent with the result reach their collectors
        // The loading dialog is closed after success and after every failure.
        assertFalse(vm.loadingDialogShowing)
        return results
    }

    @Test
    fun responsesAndFailuresBecomeResults() {
        assertEquals(listOf(ApiResult.Success("body")), result { ApiResponse(1000, "", "body") })
        // Any status other than 1000 keeps its code and message.
        assertEquals(listOf(ApiResult.Error(9011, "check failed")), result { ApiResponse<String>(9011, "check failed", null) })
        // A thrown IOException becomes the network-error message with no server code.
        assertEquals(listOf(ApiResult.Error(msg = app.getString(R.string.network_error))),
            result<String> { throw IOException("refused") })
        // A ResultErrorException keeps its code and message.
        assertEquals(listOf(ApiResult.Error(2000, "server")), result<String> { throw ResultErrorException(2000, "server") })
    }
}
