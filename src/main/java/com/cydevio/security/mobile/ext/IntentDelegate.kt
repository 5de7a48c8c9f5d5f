/*
 * Exposes a value stored under a fixed key as a read-only delegated property, taking it from a
 * Fragment's arguments or an activity's intent extras, or null when neither bundle exists.
 */
package com.cydevio.security.mobile.ext

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class IntentDelegate<U, T>(private val key: String) : ReadOnlyProperty<U, T?> {
    override fun getValue(thisRef: U, property: KProperty<*>): T? {
        val extras: Bundle =
            if (thisRef is Fragment) {
                thisRef.arguments ?: return null
            } else {
                // Any owner that is not a Fragment is cast here, so other owner types throw
                // ClassCastException.
                val activity: AppCompatActivity = thisRef as AppCompatActivity
                activity.intent?.extras ?: return null
            }
        return extras.get(key) as T?
    }
}
