package games.my.support

import android.os.Looper
import games.my.support.function.Consumer
import games.my.support.internal.ComponentHost
import games.my.support.internal.LifecycleHost
import games.my.support.internal.MGSupportInitProvider
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGWidgetCredentialProvider
import games.my.support.server.SupportServer
import org.junit.Assert.fail
import android.content.pm.ProviderInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A fresh SDK (the singleton outlives an app under test) with the manifest's init provider created
 * as Android does at the app's start (Robolectric doesn't).
 */
fun freshSupport(): MGSupport {
    MGSupport.instance = null
    (ComponentHost.getInstance() as LifecycleHost).activityCount.set(0)
    // Android attaches a manifest provider to the Application itself.
    val info = ProviderInfo().apply { authority = "com.dalravia.utils.mgsupportinitprovider" }
    MGSupportInitProvider().attachInfo(RuntimeEnvironment.getApplication(), info)
    return MGSupport.getInstance()
}

class CodeProvider(private val code: String?) : MGWidgetCredentialProvider() {
    override fun onRequested(callback: Consumer<Credential>) = callback.accept(code?.let(::Credential))
}

/** Tokens from the support server's sign-in for [user], else for the SDK's current user. */
class TokenProvider(private val server: SupportServer, private val user: String? = null) : MGCentrifugeCredentialProvider() {
    override fun onRequested(callback: Consumer<Credential>) {
        val token = server.signIn(user ?: MGSupport.getInstance().userId).getJSONObject("token")
        callback.accept(Credential(token.getString("request"), token.getString("centrifuge")))
    }
}

/** Runs the main looper until [done] holds, while background threads and the stand-in server work. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
