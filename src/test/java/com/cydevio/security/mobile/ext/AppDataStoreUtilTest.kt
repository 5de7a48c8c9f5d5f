package com.cydevio.security.mobile.ext

import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ProtectType
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The local data store every job reads, as AppInitializer sets it up, and the resources the build compiles. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AppDataStoreUtilTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var store: AppDataStoreUtil

    @Before
    fun setUp() {
        ApiV1.initEnv(context, "com.example.demo")
        store = AppDataStoreUtil(context)
    }

    @Test
    fun userIdAndProtectTypeAreKeptEncryptedAndReadBack() {
        store.saveUserId("u-1001")
        store.saveProtectType(ProtectType.PROTECT_GESTURE.type)

        assertEquals("u-1001", store.getUserId())
        assertEquals(ProtectType.PROTECT_GESTURE.type, store.getProtectType())
        val raw = MMKV.defaultMMKV().decodeString("USER_ID", "")
        assertFalse(raw.isEmpty() || raw.contains("u-1001"))
    }

    @Test
    fun deleteUserKeepsTheServerSetupAndNothingStoredMeansNoProtection() {
        store.saveServerUrl("http://127.0.0.1:8080/")
        store.saveUserId("u-1001")
        store.saveProtectType(ProtectType.PROTECT_FINGER.type)

        store.deleteUser()

        assertEquals("", store.getUserId())
        assertEquals(ProtectType.PROTECT_NONE.type, store.getProtectType())
        assertFalse(store.hasProtectType())
        assertEquals("http://127.0.0.1:8080/", store.getServerUrl())
    }

    @Test
    fun toastLayoutAndFormattedStringsResolve() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_toast, null)
        assertNotNull(view.findViewById<TextView>(R.id.toastTv))
        val title = context.getString(R.string.notify_title).format(context.getString(R.string.app_name))
        assertEquals(true, title.contains(context.getString(R.string.app_name)))
    }
}
