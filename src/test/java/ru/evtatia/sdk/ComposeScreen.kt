package ru.evtatia.sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Reads and works an activity's Compose screen through its semantics, as a user would. */
class ComposeScreen(private val activity: () -> Activity) {
    /** Runs the main looper, giving the server calls on background threads real time, until no step is loading. */
    fun idle() {
        val until = System.currentTimeMillis() + 10_000
        var rounds = 0
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (++rounds < 5 || (System.currentTimeMillis() < until &&
                runCatching { loading() }.getOrDefault(false)))
    }

    private fun loading() = all(root()).any { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == "Please wait…" } }

    private fun nodes(): List<SemanticsNode> {
        idle()
        return all(root()) + dialogs().flatMap { all(it) }
    }

    private fun find(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun root(): SemanticsNode {
        val content: View = activity().findViewById<ViewGroup>(android.R.id.content)!!
        return find(content)!!.semanticsOwner.unmergedRootSemanticsNode
    }

    /** The Compose dialogs and sheets open over the activity: windows of their own. */
    private fun dialogs() = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it !== activity().window.decorView }.mapNotNull { find(it)?.semanticsOwner?.unmergedRootSemanticsNode }

    fun texts() = nodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

    /** Types into the screen's first text field, or the one at [field]. */
    fun type(text: String, field: Int = 0) = nodes().filter { it.config.contains(SemanticsActions.SetText) }[field]
        .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    fun click(label: String) = nodes().first { n ->
        n.config.contains(SemanticsActions.OnClick) && all(n).any { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { t -> t.text == label } }
    }.config[SemanticsActions.OnClick].action!!.invoke()

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
}
