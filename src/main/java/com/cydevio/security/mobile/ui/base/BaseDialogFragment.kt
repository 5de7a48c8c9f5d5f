/*
 * Gives each dialog a Compose body: onCreateView returns a ComposeView that draws the subclass's
 * InitDialogView.
 */
package com.cydevio.security.mobile.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment

/**
 * 弹窗基类, 内容由 InitDialogView 用 Compose 绘制
 */
abstract class BaseDialogFragment : DialogFragment() {

    @Composable
    abstract fun InitDialogView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, so it ends
            // with the dialog's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { InitDialogView() }
        }
    }
}
