package com.cydevio.security.mobile.ui.protect

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.cydevio.security.mobile.patternlocker.PatternLockerView
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What a user does on the lock screens: draw a pattern, press a dialog's button. */
object LockSteps {

    /** Lets the main looper run, past the pattern view's freeze time. */
    fun settle() {
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    fun patternView(root: View): PatternLockerView? = when (root) {
        is PatternLockerView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { patternView(root.getChildAt(it)) }
        else -> null
    }

    /** Drags a finger over the cells (0..8, row by row), lifts it, and waits for the view to clear. */
    fun draw(activity: FragmentActivity, vararg cells: Int) {
        val view = patternView(activity.window.decorView)!!
        val size = view.width / 3f
        val time = SystemClock.uptimeMillis()
        fun event(action: Int, cell: Int) = MotionEvent.obtain(
            time, time, action, size * (cell % 3 + 0.5f), size * (cell / 3 + 0.5f), 0
        )
        cells.forEachIndexed { i, cell ->
            view.dispatchTouchEvent(event(if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, cell))
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cells.last()))
        settle()
    }

    /** Presses the button showing [label] in the dialog [activity] shows under [tag]. */
    fun press(activity: FragmentActivity, tag: String, label: String) {
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment).dialog!!
        val node = clickableWith(dialog.window!!.decorView, label) ?: error("no button \"$label\"")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun clickableWith(view: View, label: String): SemanticsNode? {
        if (view is ViewRootForTest) find(view.semanticsOwner.unmergedRootSemanticsNode, label)?.let { return it }
        if (view is ViewGroup) for (i in 0 until view.childCount) clickableWith(view.getChildAt(i), label)?.let { return it }
        return null
    }

    private fun find(node: SemanticsNode, label: String): SemanticsNode? {
        node.children.forEach { child -> find(child, label)?.let { return it } }
        return node.takeIf { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && hasText(n, label) }
    }

    private fun hasText(node: SemanticsNode, label: String): Boolean =
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
            node.children.any { hasText(it, label) }
}
