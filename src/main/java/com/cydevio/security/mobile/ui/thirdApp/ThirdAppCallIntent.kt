/*
 * Closed set of two cases, each carrying an Intent, so a when over them needs no else branch.
 */
package com.cydevio.security.mobile.ui.thirdApp

import android.content.Intent

sealed class ThirdAppCallIntent {
    data class HandlerSDK(val intent: Intent) : ThirdAppCallIntent()
    data class HandlerScheme(val intent: Intent) : ThirdAppCallIntent()
}
