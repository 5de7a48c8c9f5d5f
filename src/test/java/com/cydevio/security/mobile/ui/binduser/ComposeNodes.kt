package com.cydevio.security.mobile.ui.binduser

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowLooper

/** Finds the screen's Compose nodes through its semantics, as a user finds them by their text. */
object ComposeNodes {
    /**
     * Finds Compose roots depth-first; a view that is itself a root is not searched further.
     */
    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(activity: Activity): List<SemanticsNode> {
        // Idles the looper first so that pending recompositions are in the tree before it is read.
        ShadowLooper.idleMainLooper()
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
        // Uses the unmerged tree, so each text and action stays on its own node instead of being
        // merged into a parent.
        return roots(activity.window.decorView).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * Includes descendants' text, so a button matches by the label of its child text node.
     */
    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text) ?: emptyList()) + n.children.flatMap { texts(it) }

    /** The clickable node that shows [text]; null when none. */
    fun clickable(activity: Activity, text: String): SemanticsNode? =
        all(activity).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && text in texts(it) }

    fun click(activity: Activity, text: String) {
        // Throws NullPointerException when no clickable node shows the text.
        clickable(activity, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** Clicks the clickable node that shows no text (an icon). */
    fun clickIcon(activity: Activity) {
        // Takes the first match in tree order; it throws when no clickable node without text
        // exists.
        all(activity).first { it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).isEmpty() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** Whether the screen shows [text]. */
    fun shows(activity: Activity, text: String): Boolean = all(activity).any { text in texts(it) }

    /** Types [text] into the [index]th enabled text field of the screen. */
    fun type(activity: Activity, index: Int, text: String) {
        // Only nodes with a SetText action are counted, so the indexes shift when a field stops
        // taking text. An index out of range throws.
        all(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShadowLooper.idleMainLooper()
    }
}
