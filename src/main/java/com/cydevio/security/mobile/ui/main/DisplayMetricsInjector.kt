/*
 * Wraps a Koin lookup of DisplayMetrics as a function value, passing the stored qualifier and
 * parameters through the component's Koin instance.
 */
package com.cydevio.security.mobile.ui.main

import android.content.ComponentCallbacks
import android.util.DisplayMetrics
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves DisplayMetrics from the Koin root scope
class DisplayMetricsInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> DisplayMetrics {
    override fun invoke(): DisplayMetrics {
        // No instance is cached here, so each invoke repeats the lookup.
        return callbacks.getKoin()
            .get<DisplayMetrics>(DisplayMetrics::class, qualifier, parameters)
    }
}
