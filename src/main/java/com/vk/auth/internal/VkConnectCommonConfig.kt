package com.vk.auth.internal

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.vk.auth.AuthDependency
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.main.AuthModel
import com.vk.auth.main.AuthRouter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.AuthStorage
import com.vk.auth.main.AuthUserSource
import com.vk.auth.main.LibverifyController
import com.vk.auth.main.ScreenTitleProvider
import com.vk.auth.oauth.OAuthServiceLauncher
import com.vk.auth.validation.PhoneValidationRouter
import com.vk.dto.common.id.UserId

/**
 * What VkClientAuthLib.init hands AuthLibBridge: the client's parts that the sign-in screens use.
 * The parts the client may leave out are null; the ones kept only for the client are typed loosely.
 */
internal class VkConnectCommonConfig(
    val context: Context,
    val authActivityClass: Class<out Activity>,
    val authModel: AuthModel,
    val screenTitleProvider: ScreenTitleProvider,
    val storage: AuthStorage,
    val phoneValidationFactory: (FragmentActivity) -> PhoneValidationRouter,
    val oAuthServiceLauncher: OAuthServiceLauncher,
    val isSilentAuthEnabled: Boolean,
    val isLoggingEnabled: Boolean,
    val routerTransform: ((AuthRouter) -> AuthRouter)? = null,
    val statSender: AuthStatSender? = null,
    val credentialsManagerProvider: (() -> CredentialsManager?)? = null,
    val initDependency: () -> AuthDependency? = { null },
    val exchangeTokenProvider: ((UserId) -> String?)? = null,
    val libverifyController: LibverifyController? = null,
    val authUserSource: AuthUserSource? = null,
    val multiAccountConfig: Any? = null,
    val sessionRepository: Any? = null,
    val authAnalytics: Any? = null,
    val authNavigator: Any? = null,
    val featureChecker: Any? = null,
    val authUserSourceAlt: AuthUserSource? = null
)
