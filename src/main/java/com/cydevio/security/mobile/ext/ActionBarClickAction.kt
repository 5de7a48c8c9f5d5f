/*
 * Takes an ActionBarClickType callback argument, ignores it and does nothing.
 */
package com.cydevio.security.mobile.ext

import com.cydevio.security.mobile.bean.ActionBarClickType

private object ActionBarClickAction : (ActionBarClickType) -> Unit { override fun invoke(it: ActionBarClickType) = Unit }
