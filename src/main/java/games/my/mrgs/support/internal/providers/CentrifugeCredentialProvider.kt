/*
 * Supplies the credentials for a centrifuge connection whenever the base provider asks for them.
 * It first fetches the open device id asynchronously, then reads the user id, and only with both
 * builds an auth request carrying device identifiers, social credentials and locale. The request
 * is enqueued, and its callback hands back either a Credential built from the request and
 * centrifuge tokens or null. Each early exit and each request outcome reports through
 * callback.accept, with null standing for any failure.
 */
package games.my.mrgs.support.internal.providers

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.requests.AuthRequest
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.support.function.Consumer
import games.my.support.provider.MGCentrifugeCredentialProvider
import java.util.Locale
import identifiers.DeviceIdentifiers

internal class CentrifugeCredentialProvider(
        private val projectId: String,
        private val userIdProvider: () -> String?,
        private val socialProvider: CredentialsProvider
) : MGCentrifugeCredentialProvider() {
    /**
     * The answer arrives asynchronously and failures come back as null rather than as exceptions;
     * each return@getOpenUDID leaves only the lambda, not this method.
     */
    public override fun onRequested(callback: Consumer<Credential>) {
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            if (deviceId.isNullOrEmpty()) {
                MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: Couldn't get deviceId, will connect later")
                callback.accept(null)
                return@getOpenUDID
            }

            // The user id is read only after the device id has arrived, so its value is taken at
            // request time.
            val userId: String? = userIdProvider()
            if (userId.isNullOrEmpty()) {
                MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: Couldn't get userId")
                callback.accept(null)
                return@getOpenUDID
            }

            AuthRequest.newRequest(projectId, userId).apply {
                setDeviceId(deviceId)
                setIdfa(DeviceIdentifiers.getIdfa())
                setIdfv(DeviceIdentifiers.getIdfv())
                // Social credentials are read while the request is being built, so they reflect
                // the state at the moment of the request.
                setSocialCredentials(socialProvider.get())
                setLocale(Locale.getDefault().toString())

                enqueue(object : Callback<Auth> {
                    override fun onFailure(e: Throwable) {
                        MRGSLog.error("MRGSSupportCentrifugeCredentialProvider#onRequested failed, cause: couldn't request centrifuge credentials", e)
                        callback.accept(null)
                    }

                    override fun onResponse(response: Response<Auth>) {
                        val token = response.data?.token
                        // Both tokens must be present and non-empty; a token whose centrifuge part
                        // is empty yields null rather than a partial Credential.
                        if (token != null && token.centrifuge.isNotEmpty() && token.request.isNotEmpty()) {
                            // The request token goes first and the centrifuge token second.
                            callback.accept(Credential(token.request, token.centrifuge))
                        } else {
                            MRGSLog.d("MRGSSupportCentrifugeCredentialProvider#onRequested got centrifuge credentials response without tokens")
                            callback.accept(null)
                        }
                    }
                })
            }
        }
    }

}
