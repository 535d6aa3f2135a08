/*
 * Obtains an auth code for the support widget, following the same sequence of device id, then user
 * id, then auth request. The request here also carries the widget's extra parameters, language and
 * theme, and on success a Credential is built from the returned code. The public mutable
 * widgetConfig is read once per request and falls back to a freshly created default config when it
 * is null. A missing user id is also recorded as a metric before null is returned.
 */
package games.my.mrgs.support.internal.providers

import android.content.Context
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.support.MRGSMyGamesSupport
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.requests.AuthRequest
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.mrgs.support.internal.utils.ThemeUtils
import games.my.support.function.Consumer
import games.my.support.provider.MGWidgetCredentialProvider
import java.util.Locale
import identifiers.DeviceIdentifiers

internal class WidgetCredentialProvider @JvmOverloads constructor(
        private val context: Context,
        private val projectId: String,
        private val userIdProvider: () -> String?,
        private val socialProvider: CredentialsProvider,
        var widgetConfig: MRGSMyGamesSupportWidgetConfig? = null
) : MGWidgetCredentialProvider() {
    public override fun onRequested(callback: Consumer<Credential>) {
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            if (deviceId.isNullOrEmpty()) {
                MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't get deviceId, will connect later")
                callback.accept(null)
                return@getOpenUDID
            }

            val userId: String? = userIdProvider()
            if (userId.isNullOrEmpty()) {
                MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't get userId")
                // Report the missing user id to metrics
                MRGSMetrics.addMetric(-18, 0, 0, 2)
                callback.accept(null)
                return@getOpenUDID
            }

            // The config is copied into a local once, so every setter below reads the same object
            // even if widgetConfig is reassigned while the request is being built.
            val config = widgetConfig ?: MRGSMyGamesSupportWidgetConfig.newInstance()

            AuthRequest.newRequest(projectId, userId).apply {
                setDeviceId(deviceId)
                setIdfa(DeviceIdentifiers.getIdfa())
                setIdfv(DeviceIdentifiers.getIdfv())
                setSocialCredentials(socialProvider.get())
                setLocale(Locale.getDefault().toString())
                setExtraParams(config.getExtraParameters())
                setLanguage(config.language)
                // An explicit theme is sent as it is. SYSTEM is replaced by the theme that
                // ThemeUtils reports for the OS through the context, so the request always carries
                // a concrete theme name.
                setTheme((if (config.theme != MRGSMyGamesSupport.WidgetTheme.SYSTEM) config.theme else ThemeUtils.getCurrentOsTheme(context)).themeName)

                enqueue(object : Callback<Auth> {
                    override fun onFailure(e: Throwable) {
                        MRGSLog.error("MRGSWidgetCredentialProvider#onRequested failed, cause: Couldn't request auth code", e)
                        callback.accept(null)
                    }

                    override fun onResponse(response: Response<Auth>) {
                        val code = response.data?.code
                        // Only a non-null, non-empty code counts as success; an empty code is
                        // reported as null, the same as a missing one.
                        if (!code.isNullOrEmpty()) {
                            callback.accept(Credential(code))
                        } else {
                            MRGSLog.d("MRGSWidgetCredentialProvider#onRequested failed, couldn't get auth code")
                            callback.accept(null)
                        }
                    }
                })
            }
        }
    }
}
