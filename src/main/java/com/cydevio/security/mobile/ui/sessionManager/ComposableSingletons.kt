/*
 * Supplies a reusable empty-state item for lazy lists, drawing EmptyView with a gray background
 * color, a no-session image and message, and 150f.
 */
package com.cydevio.security.mobile.ui.sessionManager

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.EmptyView

object SessionComposableSingletons {
    /**
     * Its LazyItemScope receiver means it can only run inside a lazy list item block.
     */
    object SessionListActivityKt {
        // Placeholder item shown when the session list is empty
        internal var emptyItem: @Composable LazyItemScope.() -> Unit = {
            EmptyView(R.color.window_gray_color, R.drawable.no_session_emtpy, R.string.no_session_data, 150.0f)
        }
    }
}
