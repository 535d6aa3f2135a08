package games.my.mrgs

import android.content.Context
import android.os.Looper
import config.ModuleParams
import mrgs.server.GameServicesServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the SDK as the game does, against the game-services stand-in on this machine. */
object MrgsTestRig {
    const val APP_ID = "4242"
    const val SECRET = "test-secret"

    /** One server for the whole run: the queue's signed client is built once per process. */
    val server: GameServicesServer by lazy { GameServicesServer(SECRET) }

    fun start(modules: Map<Class<out ModuleParams>, ModuleParams>? = null, context: Context = RuntimeEnvironment.getApplication()): MRGService {
        val params = MRGServiceParams(APP_ID, SECRET, MRGSPlatform.ANDROID)
        params.host = server.baseUrl()
        MRGService.service(context, params, modules)
        return MRGService.getInstance()
    }

    /** Waits for a condition that background threads make true, running the main looper meanwhile. */
    fun await(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
