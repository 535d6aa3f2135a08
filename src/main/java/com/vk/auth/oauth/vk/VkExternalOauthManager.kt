/*
 * Runs the external VK ID sign-in. startAuthFlow creates a random uuid, a 32-character state and a
 * PKCE verifier and challenge. It then either opens a provider app address directly, or first
 * fetches a web sign-in URI and opens that; both paths go through VkExternalOauthActivity under
 * one request code. handleActivityResult accepts only a result with that code, RESULT_OK and data,
 * and reads it back into an OauthResult. The companion functions turn a redirect URI's JSON
 * payload into a result Intent, checked against the expected uuid and state, and open a URI either
 * in an app or through the browser bridge.
 */
package com.vk.auth.oauth.vk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeSingleWithCommonError
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.common.R
import com.vk.core.extensions.wrapProgress
import com.vk.dto.common.id.UserId
import com.vk.dto.common.id.toUserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.core.getAppId
import com.vk.superapp.api.core.isPkceEnabled
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.getBrowserBridge
import com.vk.superapp.core.utils.PkceUtils
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.Disposable
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Реализует внешнюю авторизацию VK ID
 */
internal class VkExternalOauthManager(context: Context) {

    companion object {
        // Код запроса для запуска VkExternalOauthActivity
        private const val RESULT_CODE_VK_ID = 2324

        /**
         * When non-null, getRedirectUrl returns this value instead of the string resource; being
         * in the companion, it is shared by every instance.
         */
        private var cachedRedirectUrl: String? = null

        // The address scheme that a provider app opens its sign-in at
        private const val PROVIDER_SCHEME = "vkexternalauth"

        /**
         * Разбирает payload из redirect URI и упаковывает результат авторизации в Intent
         */
        fun createResultIntent(
            redirectUri: Uri?,
            realUuid: String?,
            realCodeVerifier: String?,
            realState: String?,
        ): Intent {
            // A missing redirect URI yields OauthEmpty rather than an error.
            val result = if (redirectUri == null) {
                OauthResult.OauthEmpty
            } else {
                // A missing payload becomes an empty string, which JSONObject rejects, so the
                // function returns an OauthEmpty intent early, as it does for any malformed JSON.
                val payload = redirectUri.getQueryParameter("payload") ?: ""
                val json = try {
                    JSONObject(payload)
                } catch (e: JSONException) {
                    return OauthResult.createIntent(OauthResult.OauthEmpty)
                }
                // optString returns "" for an absent key, so a payload without uuid fails the uuid
                // check below unless realUuid is also "".
                val uuid = json.optString("uuid")
                val ttl = json.optLong("ttl", 0L)
                val token = json.optString("token")
                val user = json.optJSONObject("user")
                val oauth = json.optJSONObject("oauth")
                val code = oauth?.optString("code") ?: ""
                val state = oauth?.optString("state") ?: ""
                // The ttl is in seconds and becomes an absolute epoch time in milliseconds: ttl
                // 3600 gives now plus 3,600,000 ms, while a missing, zero or negative ttl gives
                // -1.
                val expireTime = if (ttl > 0L) {
                    System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttl)
                } else {
                    -1L
                }
                when {
                    // The state is compared only when the payload carries a non-blank one, so a
                    // response without state goes on to the uuid check; state is checked first, so
                    // a response wrong in both reports invalid_state.
                    state.isNotBlank() && state != realState -> OauthResult.OauthError("invalid_state")
                    uuid != realUuid -> OauthResult.OauthError("invalid_uuid")
                    else -> {
                        // Without a user object the result falls back to UserId.DEFAULT and empty
                        // names, while avatar and phone stay null.
                        val userId = user?.optLong("id")?.toUserId() ?: UserId.DEFAULT
                        val firstName = user?.optString("first_name") ?: ""
                        val lastName = user?.optString("last_name") ?: ""
                        val avatar = user?.optString("avatar")
                        val phone = user?.optString("phone")
                        // Code data exists only when the payload has an oauth object; the verifier
                        // comes from the caller, not the payload, and becomes "" when it is null.
                        val oauthCode = if (oauth != null) {
                            OauthResult.OauthCodeData(code, state, realCodeVerifier ?: "")
                        } else {
                            null
                        }
                        OauthResult.OauthSuccess(token, uuid, expireTime, userId, firstName, lastName, avatar, phone, oauthCode)
                    }
                }
            }
            return OauthResult.createIntent(result)
        }

        /**
         * Открывает uri; при openInApp = true через ACTION_VIEW, иначе через браузерный бридж
         *
         * @return false, если запустить активити не удалось
         */
        fun openUri(activity: Activity, uri: Uri, openInApp: Boolean): Boolean {
            // Starts as true, so the browser-bridge branch always reports success; only a throw
            // from startActivity, such as when no app handles the URI, turns it false.
            var isOpened = true
            if (openInApp) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    isOpened = false
                }
            } else {
                SuperappBridges.getBrowserBridge().openUrl(activity, uri)
            }
            return isOpened
        }
    }

    /**
     * Created on first access, which happens the first time the web flow subscribes and passes it
     * as the handler.
     */
    private val errorHandler by lazy {
        CommonErrorHandler.default(context)
    }

    /**
     * Запускает процесс внешней авторизации VK ID
     *
     * @param context Активити, в контексте которой запускается авторизация
     * @param args Аргументы запуска внешней авторизации
     * @param onCancel Коллбек, вызываемый при отмене процесса авторизации
     */
    fun startAuthFlow(
        context: Activity,
        args: Bundle?,
        onCancel: () -> Unit
    ): Disposable {
        // Both the Bundle and its "vk_start_arg" entry must be present; requireNotNull throws
        // IllegalArgumentException otherwise.
        val startAuthArgument = requireNotNull(requireNotNull(args).getParcelable<VkExternalAuthStartArgument>("vk_start_arg"))
        val appId = SuperappApiCore.getAppId()
        val uuid = UUID.randomUUID().toString()
        val redirectUrl = getRedirectUrl(context)

        // The verifier, challenge and state are generated on every call. The challenge and state
        // go into the request only when PKCE is enabled, but the verifier and state are put in the
        // launch params either way.
        val usePkce = SuperappApiCore.isPkceEnabled()
        val secureRandom = SecureRandom()
        val codeVerifier = PkceUtils.generateCodeVerifier(secureRandom)
        val codeChallenge = PkceUtils.generateCodeChallenge(codeVerifier)
        // Случайный state из 32 латинских букв и цифр
        val stateChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        // Each of the 32 characters is drawn independently from the 62 letters and digits, using
        // the same SecureRandom as the verifier.
        val state = (1..32).map { stateChars[secureRandom.nextInt(stateChars.size)] }.joinToString("")

        return when (startAuthArgument) {
            is VkExternalAuthStartArgument.OpenProvider -> {
                val oauthBuilder = OauthUrlBuilder()
                    .setUuid(uuid)
                    .setRedirectUrl(redirectUrl)
                if (usePkce) {
                    oauthBuilder.enablePkce()
                    oauthBuilder.setState(state)
                    oauthBuilder.setCodeChallenge(codeChallenge)
                }
                val providerPackage = startAuthArgument.packageName
                val oauthData = oauthBuilder.build("$PROVIDER_SCHEME://$providerPackage/auth")
                val launchParams = OauthLaunchParams(
                    oauthData = oauthData,
                    isProviderType = true,
                    uuid = uuid,
                    pkceVerifier = codeVerifier,
                    pkceState = state
                )
                VkExternalOauthActivity.start(
                    activity = context,
                    params = launchParams,
                    requestCode = RESULT_CODE_VK_ID
                )
                // The activity is started synchronously, so there is nothing to cancel and an
                // already-disposed handle is returned.
                Disposable.disposed()
            }

            is VkExternalAuthStartArgument.OpenWeb -> {
                // A present sid selects SidSource, otherwise DefaultSource; both get the same uuid
                // and redirect URL, and the challenge and state only when PKCE is on.
                val source = if (startAuthArgument.sid != null) {
                    VkExternalAuthUrlProvider.AuthSource.SidSource(
                        sid = startAuthArgument.sid!!,
                        appId = appId,
                        uuid = uuid,
                        redirectUrl = redirectUrl,
                        codeChallenge = if (usePkce) codeChallenge else null,
                        state = if (usePkce) state else null
                    )
                } else {
                    VkExternalAuthUrlProvider.AuthSource.DefaultSource(
                        appId = appId,
                        uuid = uuid,
                        redirectUrl = redirectUrl,
                        codeChallenge = if (usePkce) codeChallenge else null,
                        state = if (usePkce) state else null
                    )
                }
                // The URI is fetched asynchronously under a progress indicator. Disposing the
                // returned subscription calls onCancel. On success the activity opens with the
                // fetched URI; on error the error is shown through errorHandler, logged, and also
                // ends in onCancel.
                AuthLibBridge.externalAuthUrlProvider.getAuthUri(source)
                    .doOnDispose(onCancel)
                    .wrapProgress(context)
                    .subscribeSingleWithCommonError(
                        handler = errorHandler,
                        onNext = { oauthUri ->
                            val launchParams = OauthLaunchParams(
                                oauthData = oauthUri,
                                isProviderType = false,
                                uuid = uuid,
                                pkceVerifier = codeVerifier,
                                pkceState = state
                            )
                            startOauthActivity(context, launchParams)
                        },
                        onCommonError = { error ->
                            val throwable = error.throwable
                            error.handle(
                                action = OauthErrorAction(context, throwable)
                            )
                            VKCLogger.errorThrowable(throwable)
                            onCancel()
                        }
                    )
            }
        }
    }

    /**
     * Обрабатывает результат авторизации
     *
     * @param requestCode Код запроса активити
     * @param resultCode Код результата активити
     * @param data Данные результата
     * @return Результат обработки авторизации
     */
    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): OauthResult {
        // Any other request code, a cancelled or failed result, or missing data all collapse to
        // OauthEmpty, so callers cannot tell them apart.
        return if (requestCode == RESULT_CODE_VK_ID && resultCode == Activity.RESULT_OK && data != null) {
            // После получения результата, возвращаем его
            OauthResult.fromIntent(data)
        } else {
            OauthResult.OauthEmpty
        }
    }

    /**
     * Возвращает Redirect URL для внешней авторизации
     *
     * @param context Контекст для прочтения строкового ресурса
     * @return Redirect URL
     */
    fun getRedirectUrl(context: Context): String {
        // The cached value, when set, takes precedence over the vk_external_oauth_redirect_url
        // resource.
        return cachedRedirectUrl ?: context.getString(R.string.vk_external_oauth_redirect_url)
    }

    private fun startOauthActivity(
        activity: Activity,
        params: OauthLaunchParams,
    ) {
        // Uses the same request code as the provider path, so handleActivityResult accepts results
        // from both flows.
        VkExternalOauthActivity.start(
            activity = activity,
            params = params,
            requestCode = RESULT_CODE_VK_ID
        )
    }

}
