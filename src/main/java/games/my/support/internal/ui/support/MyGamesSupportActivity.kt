/*
 * Hosts the support widget screen. onCreate checks that MGSupport is initialized and reads a
 * result receiver and a widget config from the "params" extra. It then styles the window from the
 * config and builds a SupportWidgetPresenter around a new SupportWebFragment, which it places in
 * the layout. Any missing input closes the activity, and the failure reaches the caller only if
 * the receiver was already read.
 */
package games.my.support.internal.ui.support

import android.graphics.Color
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import games.my.support.MGSupport
import games.my.support.MGSupportErrors
import games.my.support.MGSupportWidgetConfig
import games.my.support.R
import games.my.support.internal.ActivityErrorMessage
import games.my.support.internal.ActivityTags
import games.my.support.internal.Logger2
import games.my.support.internal.MGSupportImpl
import games.my.support.internal.SupportWidgetPresenter
import games.my.support.internal.WidgetAuthUrlLoader
import games.my.support.internal.ui.support.fragment.SupportWebFragment
import games.my.support.provider.MGWidgetCredentialProvider

class MyGamesSupportActivity : AppCompatActivity() {

    companion object {
        /**
         * This code is sent for every error; the bundle carries the details.
         */
        const val RESULT_ERROR: Int = 0
    }

    @JvmField
    var widgetConfig: MGSupportWidgetConfig? = null

    /**
     * Stays null until onCreate reads it from the params bundle; while it is null, sendError only
     * logs.
     */
    @JvmField
    var resultReceiver: ResultReceiver? = null

    /**
     * Always logs, but reports to the caller only once resultReceiver is set.
     */
    fun sendError(code: Int, error: String) {
        Logger2.log(ActivityTags.TAG, ActivityErrorMessage(error))

        val uiCallbackProxy = resultReceiver
        uiCallbackProxy?.send(RESULT_ERROR, Bundle().apply {
            putInt("error.code", code)
            putString("error.message", error)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val style = SystemBarStyle.dark(Color.argb(0x80, 0x1b, 0x1b, 0x1b))
        // Runs before super.onCreate and applies the same translucent dark style to both the
        // status bar and the navigation bar.
        enableEdgeToEdge(style, style)
        super.onCreate(savedInstanceState)

        // No receiver has been read yet, so this case only warns and closes.
        if (!MGSupport.getInstance().isInitialized) {
            Log.w("MRGService", "MGSupport is not initialized.")
            finish()
            return
        }

        val params = intent.getBundleExtra("params")
        if (params != null && !params.isEmpty) {
            // Get UiCallbackProxy
            resultReceiver = BundleCompat.getParcelable(
                params,
                "support.callback",
                ResultReceiver::class.java
            )
            // resultReceiver is null here, so sendError can only log this failure.
            if (resultReceiver == null) {
                sendError(MGSupportErrors.INVALID_PARAMS.code, "UiCallbackProxy is null.")
                finish()
                return
            }

            // Get WidgetConfig
            widgetConfig = BundleCompat.getParcelable(
                params,
                "support.widget_config",
                MGSupportWidgetConfig::class.java
            )
            if (widgetConfig == null) {
                sendError(MGSupportErrors.INVALID_PARAMS.code, "WidgetConfig is null.")
                finish()
                return
            }

            // requestWindowFeature has to run before setContentView below.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Fullscreen hides both system bars in sticky immersive mode; otherwise only a stable
            // layout is requested.
            if (widgetConfig!!.isFullscreen) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }

            // Set layout
            setContentView(R.layout.mg_activity_support)

            // Create presenter
            val fragment = SupportWebFragment()
            val internal = MGSupport.getInstance() as MGSupportImpl
            val tokenLoader = internal.credentialProvider
            // The as? cast yields null when no entry is registered or the entry is of another
            // type, so the loader may get a null provider.
            val provider =
                internal.providers[MGWidgetCredentialProvider::class.java] as? MGWidgetCredentialProvider
            val urlLoader = WidgetAuthUrlLoader(tokenLoader, widgetConfig!!, provider)
            // The presenter is not stored; this activity keeps no reference to it.
            SupportWidgetPresenter(
                fragment,
                widgetConfig!!,
                urlLoader,
                resultReceiver!!
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, null)
                .commit()
        } else {
            // The receiver was never read on this path, so the error is only logged.
            sendError(MGSupportErrors.INVALID_PARAMS.code, "Extra params is null.")
            finish()
        }
    }
}
