package com.cydevio.security

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Starts the app as a device does: the content providers the manifest declares (androidx.startup's
 * InitializationProvider, which runs AppInitializer) are installed before Application.onCreate.
 * Robolectric has that step (installContentProviders) but leaves it off unless asked.
 */
class ManifestStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The environment's class comes from the sandbox class loader, so its setter is found by
        // reflection, not reached through a cast.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // Set before super, whose set-up starts the application and would otherwise skip the
        // providers.
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
