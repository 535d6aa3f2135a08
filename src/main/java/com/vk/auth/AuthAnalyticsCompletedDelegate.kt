/*
 * Turns a finished authentication into statistics events. At construction it derives a
 * registration event type, and sometimes field items, from the meta info's silent-auth source, and
 * logFunnelEvent sends them to the registration funnel. For multi-account flows, onAccountSwitch
 * subscribes to the multi-account API's event stream; on each emission it reports switch and
 * account events built from the auth result's entry point and the current session list. The
 * isAccountSwitch flag decides whether "account added" events follow the switch events.
 */
package com.vk.auth

import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.autologinId
import com.vk.auth.main.eventDuration
import com.vk.auth.multiaccount.entryPoint
import com.vk.core.extensions.toArrayList
import com.vk.di.api.ApiContext
import com.vk.di.context.diContext
import com.vk.di.diComponent
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeMultiaccountsItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.multiaccount.api.MultiAccountApi
import com.vk.superapp.multiaccount.api.MultiAccountDi
import com.vk.superapp.multiaccount.api.MultiAccountEntryPoint
import com.vk.superapp.sessionmanagment.api.domain.di.SessionDi

/**
 * The metaInfo parameter is not stored. It is only read while the eventType and fieldItems
 * initializers run.
 */
internal class AuthAnalyticsCompletedDelegate(
    metaInfo: VkAuthMetaInfo?,
    private val authResult: AuthResult,
    private val isAccountSwitch: Boolean
) : ApiContext {

    /**
     * Serves both as the source of the events that onAccountSwitch listens to and as the sink for
     * every switch and account event.
     */
    private val multiAccountApi = diComponent(diContext(), MultiAccountDi::class).multiAccountApi()

    /**
     * Read only for session lists and counts inside switch events, at the moment each event is
     * built.
     */
    private val sessionRepository = diComponent(diContext(), SessionDi::class).repository()

    /**
     * Computed once at construction. A null metaInfo or a null source falls to AUTH_BY_UNKNOWN, as
     * INTERNAL does. logAccountSwitch also reads this value, through this.eventType, to pick the
     * kind of add event.
     */
    private val eventType = when (metaInfo?.silentAuthSource) {
        null -> TypeRegistrationItem.EventType.AUTH_BY_UNKNOWN
        SilentAuthSource.FAST_LOGIN -> TypeRegistrationItem.EventType.AUTH_FAST_SILENT
        SilentAuthSource.SILENT_LOGIN -> TypeRegistrationItem.EventType.AUTH_SILENT
        SilentAuthSource.BY_LOGIN -> TypeRegistrationItem.EventType.AUTH_BY_LOGIN
        // Both OAuth sources share one event type. Only fieldItems carries the OAuth service.
        SilentAuthSource.BY_OAUTH, SilentAuthSource.ADDITIONAL_OAUTH -> {
            TypeRegistrationItem.EventType.AUTH_BY_OAUTH
        }

        SilentAuthSource.REGISTRATION -> TypeRegistrationItem.EventType.REGISTRATION
        SilentAuthSource.BUTTON -> TypeRegistrationItem.EventType.AUTH_BY_BUTTON
        SilentAuthSource.INTERNAL -> TypeRegistrationItem.EventType.AUTH_BY_UNKNOWN
        SilentAuthSource.BY_PHONE -> TypeRegistrationItem.EventType.AUTH_BY_PHONE
        SilentAuthSource.BY_EMAIL -> TypeRegistrationItem.EventType.AUTH_BY_EMAIL
        SilentAuthSource.BY_ECOSYSTEM_PUSH -> TypeRegistrationItem.EventType.AUTH_BY_ECOSYSTEM_PUSH
        SilentAuthSource.BY_PASSKEY -> TypeRegistrationItem.EventType.AUTH_BY_PASSKEY
        SilentAuthSource.ADDITIONAL_REGISTRATION -> TypeRegistrationItem.EventType.REGISTRATION_ADD
        SilentAuthSource.AUTOLOGIN -> TypeRegistrationItem.EventType.AUTH_BY_AUTOLOGIN
    }

    /**
     * Only OAuth and autologin sources get field items. Every other source, and a null metaInfo,
     * gives null, so the funnel event then carries no fields.
     */
    private val fieldItems = when (metaInfo?.silentAuthSource) {
        // Matching one of these non-null sources means metaInfo was non-null, which is why
        // oauthService is read without a safe call.
        SilentAuthSource.BY_OAUTH, SilentAuthSource.ADDITIONAL_OAUTH -> {
            arrayListOf(
                RegistrationFieldItem(
                    RegistrationFieldItem.Name.OAUTH_SERVICE,
                    "",
                    "",
                    metaInfo.oauthService
                )
            )
        }

        SilentAuthSource.AUTOLOGIN -> {
            arrayListOf<RegistrationFieldItem>().apply {
                // The extras bundle may be null. In that case the safe calls below pass null on
                // instead of reading a duration or autologin id.
                val bundle = AuthLib.getAuthSettings().extras

                // The second value is the wall-clock time in milliseconds, taken when this
                // delegate is built, not when logFunnelEvent runs.
                add(
                    RegistrationFieldItem(
                        RegistrationFieldItem.Name.EVENT_DURATION,
                        bundle?.eventDuration().toString(),
                        System.currentTimeMillis().toString()
                    )
                )

                // The value is null whenever the extras bundle is missing.
                add(
                    RegistrationFieldItem(
                        RegistrationFieldItem.Name.AUTOLOGIN_ID,
                        "",
                        "",
                        bundle?.autologinId()
                    )
                )
            }
        }

        else -> null
    }

    /**
     * Marks the access token as provided before sending the event. Because eventType and
     * fieldItems are precomputed, repeated calls send identical data, including the
     * construction-time timestamp.
     */
    fun logFunnelEvent(userId: UserId) {
        RegistrationFunnel.trackAccessTokenProvided()
        RegistrationFunnel.trackEvent(
            eventType = eventType,
            fieldItems = fieldItems,
            userId = userId.value
        )
    }

    /**
     * The returned subscription is not kept, so logAccountSwitch runs again for every event the
     * stream emits. Stream errors go to WebLogger.logThrowable.
     */
    fun onAccountSwitch(prevUserId: UserId, currentUserId: UserId) {
        multiAccountApi.events()
            .subscribe({
                logAccountSwitch(prevUserId = prevUserId, currentUserId = currentUserId)
            }, WebLogger::logThrowable)
    }

    /**
     * Nothing is tracked unless the auth result has extras that yield an entry point. The field
     * list below keeps only items whose takeIf holds. For example, a Logout point that is not
     * onboarding yields an empty list.
     */
    private fun logAccountSwitch(prevUserId: UserId, currentUserId: UserId) {
        authResult.extras?.entryPoint()?.let { entryPoint ->
            val fieldItems = listOfNotNull(
                RegistrationFieldItem(
                    RegistrationFieldItem.Name.SOURCE,
                    "",
                    "",
                    "onboarding"
                ).takeIf { entryPoint.isOnboarding },
                RegistrationFieldItem(
                    RegistrationFieldItem.Name.DEEPLINK,
                    "",
                    "",
                    "1"
                ).takeIf { entryPoint is MultiAccountEntryPoint.Deeplink },
                RegistrationFieldItem(
                    RegistrationFieldItem.Name.TO_SWITCHER_FROM,
                    "",
                    "",
                    entryPoint.from
                ).takeIf { entryPoint::class.java !in switcherExcludedPoints }
            ).toArrayList()
            // This local eventType shadows the property, which is why the add-account branch below
            // writes this.eventType.
            val eventType = when (entryPoint) {
                is MultiAccountEntryPoint.LongTap,
                is MultiAccountEntryPoint.SuperappMenu,
                is MultiAccountEntryPoint.Settings,
                is MultiAccountEntryPoint.Deeplink -> {
                    // Every entry reached from a switcher screen reports the same generic switcher
                    // type.
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_SWITCHER
                }

                is MultiAccountEntryPoint.Logout,
                is MultiAccountEntryPoint.Unknown -> {
                    TypeMultiaccountsItem.EventType.SWITCH
                }

                is MultiAccountEntryPoint.Push -> {
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_PUSH
                }

                is MultiAccountEntryPoint.SettingsLogout -> {
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_SWITCHER_SETTINGS_LOGOUT
                }

                is MultiAccountEntryPoint.LK -> {
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_SWITCHER_LK_VKID
                }

                is MultiAccountEntryPoint.ProfileMenu -> {
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_SWITCHER_PROFILE
                }

                is MultiAccountEntryPoint.Miniapp -> {
                    TypeMultiaccountsItem.EventType.SWITCH_FROM_SWITCHER_WEB_APP
                }
            }

            // The current user is passed as source and the previous user as dest. accountsBefore
            // is the size of the same session list that is passed as accountsAfter, since both are
            // read here.
            multiAccountApi.trackSwitch(
                MultiAccountApi.AccountSwitchEvent(
                    type = eventType,
                    screen = EventScreen.NOWHERE,
                    source = currentUserId,
                    dest = prevUserId,
                    accountsBefore = sessionRepository.getSessions().size,
                    accountsAfter = sessionRepository.getSessions(),
                    success = true
                )
            )

            // One event is logged for the account left (prevUserId). The next is logged for the
            // account entered (currentUserId). Both carry the TO_SWITCHER_FROM field, which is
            // dropped for Logout and Unknown points.
            multiAccountApi.trackAccountEvent(
                MultiAccountApi.AccountEvent(
                    null,
                    TypeRegistrationItem.EventType.SWITCH_FROM_ACCOUNT,
                    prevUserId,
                    RegistrationFieldItem(
                        RegistrationFieldItem.Name.TO_SWITCHER_FROM,
                        "",
                        "",
                        entryPoint.from
                    ).takeIf { entryPoint::class.java !in switcherExcludedPoints },
                )
            )

            multiAccountApi.trackAccountEvent(
                MultiAccountApi.AccountEvent(
                    null,
                    TypeRegistrationItem.EventType.SWITCH_TO_ACCOUNT,
                    currentUserId,
                    RegistrationFieldItem(
                        RegistrationFieldItem.Name.TO_SWITCHER_FROM,
                        "",
                        "",
                        entryPoint.from
                    ).takeIf { entryPoint::class.java !in switcherExcludedPoints },
                )
            )

            // This branch runs only when the flow added an account rather than switching between
            // existing ones.
            if (!isAccountSwitch) {
                // Silent auths (AUTH_SILENT or AUTH_FAST_SILENT) report MULTI_ACC_ADD_ACCOUNT, and
                // all other sources report ACCOUNT_WAS_ADDED_TO_MULTIACC_WITH_AUTH. The fields
                // come from the entry-point list built above, not the constructor's fieldItems.
                multiAccountApi.trackAccountEvent(
                    MultiAccountApi.AccountEvent(
                        null,
                        if (this.eventType in silentEventTypes) {
                            TypeRegistrationItem.EventType.MULTI_ACC_ADD_ACCOUNT
                        } else {
                            TypeRegistrationItem.EventType.ACCOUNT_WAS_ADDED_TO_MULTIACC_WITH_AUTH
                        },
                        currentUserId,
                        fieldItems,
                    )
                )

                // Unlike the switch event above, the source here is authResult.userId rather than
                // the currentUserId argument.
                multiAccountApi.trackSwitch(
                    MultiAccountApi.AccountSwitchEvent(
                        type = TypeMultiaccountsItem.EventType.ADD_ACCOUNT,
                        screen = EventScreen.NOWHERE,
                        source = authResult.userId,
                        dest = prevUserId,
                        accountsBefore = sessionRepository.getSessions().size,
                        accountsAfter = sessionRepository.getSessions(),
                        success = true
                    )
                )
            }
        }
    }

    private companion object {

        /**
         * Compared against entryPoint::class.java by exact class equality, so only these two
         * runtime classes suppress the TO_SWITCHER_FROM field.
         */
        @Deprecated("Deprecated")
        val switcherExcludedPoints = listOf(
            MultiAccountEntryPoint.Logout::class.java,
            MultiAccountEntryPoint.Unknown::class.java
        )

        /**
         * Sources mapped to these event types count as silent when choosing the add-account event
         * type.
         */
        @Deprecated("Deprecated")
        val silentEventTypes = listOf(
            TypeRegistrationItem.EventType.AUTH_SILENT,
            TypeRegistrationItem.EventType.AUTH_FAST_SILENT
        )
    }
}
