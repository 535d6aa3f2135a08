/*
 * Hosts a composable in a Robolectric ComponentActivity and reads its unmerged semantics tree. The
 * constructor sets the content and drains the main looper. Each query walks the tree afresh, so it
 * sees the latest composition. Each action idles again, so the next read sees its effect.
 */
package listitems

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shows [content] in an activity and reads its semantics tree (the tests have no Compose test rule). */
class ComposeHost(content: @Composable () -> Unit) {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        activity.setContent(content = content)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nodes(): List<SemanticsNode> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Expects the view tree that setContent builds, where the content frame's first child
        // wraps the view that owns the semantics; any other layout makes a cast throw.
        val root = (content.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        // Unmerged nodes keep children, such as texts inside a clickable row, as nodes of their
        // own.
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    fun texts(): List<String> = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Returns the first match in depth-first pre-order, or null when no node carries the tag, in
     * which case isDisabled and perform throw.
     */
    fun tagged(tag: String): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun isDisabled(tag: String) = tagged(tag)!!.config.contains(SemanticsProperties.Disabled)

    fun perform(tag: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<androidx.compose.ui.semantics.AccessibilityAction<() -> Boolean>>) {
        tagged(tag)!!.config[action].action!!.invoke()
        idle()
    }

    fun click(tag: String) = perform(tag, SemanticsActions.OnClick)
}
