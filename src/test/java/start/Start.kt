/*
 * Runs the app by hand under Robolectric and prints what it shows. Providers are created and
 * attached first. Next an intent is built from the arguments or taken as the launcher intent, and
 * resolved to a component when it names none. Its activity is then built and run to resumed. After
 * the main looper clock moves one second, it prints the activity and a tree of visible views.
 * Inside Compose roots it follows the semantics text instead. ShadowLog writes to standard output,
 * so log lines appear among the printout.
 */
package start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The program's start under Robolectric as its host (run by ./start, not by the test suite): the Application from the
 * manifest, its content providers, then the launcher activity, or the activity an intent given in
 * -Dstart.args names ("ClassName", or "--action A --data URI --extra key=value ..."); prints the log and the screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        // Set first, so logs from the providers and the activity start are printed too.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        // orEmpty() covers a package without providers, where the array is null. Each provider is
        // made through its no-argument constructor, and attachInfo also runs its onCreate.
        pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as android.content.ContentProvider).attachInfo(app, it)
        }
        // Arguments are split on single spaces with blanks dropped, so no argument can hold a
        // space. With no arguments intentFrom gives null and the launcher intent is used, and the
        // !! fails if the manifest declares none.
        val intent = intentFrom(System.getProperty("start.args", "").split(' ').filter { it.isNotBlank() })
            ?: pm.getLaunchIntentForPackage(app.packageName)!!
        if (intent.component == null) {
            // An intent with only an action or data is resolved through the package manager, and
            // the first matching activity is taken as its component.
            val info = pm.resolveActivity(intent, 0)?.activityInfo ?: error("No activity handles $intent")
            intent.component = ComponentName(info.packageName, info.name)
        }
        println("== Application: ${app.javaClass.name}")
        println("== Starting: $intent")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
        // idleFor moves the looper clock forward, so delayed posts due within ten steps of 100 ms
        // also run, not only what is already due.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        println("== Activity: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        println("== Screen:")
        show(activity.window.decorView, 1)
    }

    /**
     * Reads flags left to right: --action, --data and --extra each take the next argument, and any
     * other word is a class name in this package. For "--action A --extra k=v" the intent gets
     * action A, a string extra k with value v, and the DEFAULT category. A flag at the end with no
     * value throws IndexOutOfBoundsException.
     */
    private fun intentFrom(args: List<String>): Intent? {
        if (args.isEmpty()) return null
        val intent = Intent()
        var i = 0
        while (i < args.size) {
            when (args[i]) {
                "--action" -> intent.action = args[++i]
                "--data" -> intent.data = Uri.parse(args[++i])
                "--extra" -> args[++i].split('=', limit = 2).let { intent.putExtra(it[0], it.getOrElse(1) { "" }) }
                else -> intent.component = ComponentName(RuntimeEnvironment.getApplication(), args[i])
            }
            i++
        }
        // Implicit activity resolution matches only filters that list CATEGORY_DEFAULT, so without
        // it resolveActivity would find nothing.
        if (intent.action != null || intent.data != null) intent.addCategory(Intent.CATEGORY_DEFAULT)
        return intent
    }

    /**
     * Skips INVISIBLE and GONE views together with their whole subtree. A TextView's text is
     * printed in quotes after its class name.
     */
    private fun show(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        // A Compose root has no child views for its content, so its semantics tree is walked
        // instead.
        if (view is ViewRootForTest) semantics(view.semanticsOwner.unmergedRootSemanticsNode, depth + 1)
        else if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), depth + 1) }
    }

    private fun semantics(node: SemanticsNode, depth: Int) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ".repeat(depth) + "Text \"$it\"") }
        // Children keep the same depth, so all text under a Compose root prints as one flat list
        // in tree order.
        node.children.forEach { semantics(it, depth) }
    }
}
