/*
 * Owns the bridge commands of one mini app and serves as their permissions handler. create()
 * attaches every command to the core bridge and to this controller, then stores the map; activity
 * results, permission results and analytics are forwarded to every command in it. Granted
 * permissions are a set of names that is filled from the app's permission info, from matching
 * scopes in loadGrantedPermissions and from permission requests. The app info is loaded once and
 * then cached. Every subscription goes into one CompositeDisposable that onDestroy releases.
 */
package com.vk.superapp.browser.internal.commands.controller

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.browser.JsApiBrowser
import com.vk.superapp.browser.internal.commands.BaseCommand
import com.vk.superapp.browser.internal.commands.PermissionRequestArgs
import com.vk.superapp.browser.internal.commands.VkUiAllowMessagesFromGroupCommand
import com.vk.superapp.browser.internal.commands.VkUiGetEmailCommand
import com.vk.superapp.browser.internal.commands.VkUiGetGeoCommand
import com.vk.superapp.browser.internal.commands.VkUiGetPhoneNumberCommand
import com.vk.superapp.browser.internal.commands.VkUiJoinGroupCommand
import com.vk.superapp.browser.internal.commands.VkUiKeepScreenOnCommand
import com.vk.superapp.browser.internal.commands.VkUiLeaveGroupCommand
import com.vk.superapp.browser.internal.commands.VkUiOpenContactsCommand
import com.vk.superapp.browser.internal.commands.VkUiQrCodeCommand
import com.vk.superapp.browser.internal.commands.VkUiShowCommunityWidgetCommand
import com.vk.superapp.browser.internal.commands.VkUiStorageGetCommand
import com.vk.superapp.browser.internal.commands.VkUiStorageGetKeysCommand
import com.vk.superapp.browser.internal.commands.VkUiStorageSetCommand
import com.vk.superapp.browser.internal.utils.VkUiAppIds
import com.vk.superapp.browser.internal.utils.VkUiPermissionsHandler
import com.vk.superapp.browser.internal.utils.analytics.VkAppsAnalytics
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The constructor is private, so instances come from create(), which sets the command map before
 * returning.
 */
internal class VkUiCommandsController private constructor(private val appId: Long) : VkUiPermissionsHandler {
    /**
     * This is filled only by create(); reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commands: Map<VkUiCommand, BaseCommand>
    /**
     * Cached app info stays null until a load through getAppInfo emits.
     */
    private var appInfo: RationaleDialogArgs? = null

    private val disposables = CompositeDisposable()
    /**
     * Permission names treated as granted; hasPermission consults only this set.
     */
    private val grantedPermissions = HashSet<String>()

    init {
        // For a positive app id, the app info is prefetched at construction so the cache and
        // permission set fill early; errors are only logged.
        if (appId > 0) {
            disposables.add(getAppInfo().subscribe({}, { exception ->
                WebLogger.logThrowable(exception)
            }))
        }
    }

    /**
     * The permission name is recorded on each emission of the request, whatever Boolean is
     * emitted.
     */
    override fun observePermission(permission: VkUiPermissionsHandler.Permissions): Observable<Boolean> =
        SuperappBridges.getSuperappApi().app.requestPermission(appId, permission.getPermissionName())
            .doOnNext { grantedPermissions.add(permission.getPermissionName()) }

    override fun hasPermission(permission: VkUiPermissionsHandler.Permissions): Boolean =
        grantedPermissions.contains(permission.getPermissionName())

    fun getCommand(cmd: VkUiCommand): BaseCommand?  = commands[cmd]

    /**
     * A cached value is returned as a one-item Observable; otherwise a load starts, and the cache
     * is set only when it emits, so calls made before that each start their own load.
     */
    fun getAppInfo(): Observable<RationaleDialogArgs> =
        appInfo?.let { info ->
            Observable.just(info)
        } ?: loadAppInfo(appId).doOnNext {
            appInfo = it
            // Clearing first makes the loaded permissions replace earlier names, including ones
            // added by observePermission or loadGrantedPermissions.
            grantedPermissions.clear()
            grantedPermissions.addAll(it.permissions)
        }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every command receives every result, in the map's iteration order.
        commands.values.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onDestroy() {
        // After this, CompositeDisposable disposes any later additions immediately.
        disposables.dispose()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        commands.values.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Only scope names equal to some Permissions name are added, without clearing the set; with
     * null scopes nothing is added.
     */
    fun loadGrantedPermissions() {
        disposables.add(getAppInfo().subscribe({
            it.scopes
                ?.map { scope -> scope.name }
                ?.filter{ permission ->
                    VkUiPermissionsHandler.Permissions.values()
                        .map { it.getPermissionName() }
                        .contains(permission)
                }
                ?.let { grantedPermissions.addAll(it) }
        }, {
            WebLogger.logThrowable(it)
        }))
    }

    fun attachAnalytics(analytics: VkAppsAnalytics) {
        commands.entries.forEach { it.value.attachAnalytics(analytics) }
    }

    internal companion object {
        fun create(browser: JsApiBrowser, commands: Map<VkUiCommand, BaseCommand>): VkUiCommandsController {
            val bridge = browser.state.getJsBridges().getCoreBridge()
            // The non-null assertion throws if the core bridge has no app bridge attached.
            return VkUiCommandsController(bridge.getAppBridge()!!.appId).apply {
                // Commands are attached before the map is stored, so each one can reach the bridge
                // and this controller.
                commands.forEach { it.value.attach(bridge, this) }
                this.commands = commands
            }
        }

        /**
         * Builds a new map with one command instance per listed key. Both QR keys use
         * VkUiQrCodeCommand and differ only in the Boolean flag: true for OPEN_QR, false for
         * OPEN_CODE_READER.
         */
        fun createCommands(appId: Long, fragment: Fragment, appName: String): Map<VkUiCommand, BaseCommand> {
            val map = HashMap<VkUiCommand, BaseCommand>()
            map[VkUiCommand.GEO] = VkUiGetGeoCommand(fragment, appId, appName)
            map[VkUiCommand.PHONE] = VkUiGetPhoneNumberCommand(fragment)
            map[VkUiCommand.EMAIL] = VkUiGetEmailCommand(fragment)
            map[VkUiCommand.COPY_TEXT] = PermissionRequestArgs()
            map[VkUiCommand.ALLOW_MESSAGES_FROM_GROUP] = VkUiAllowMessagesFromGroupCommand(appId)
            map[VkUiCommand.JOIN_GROUP] = VkUiJoinGroupCommand(fragment)
            map[VkUiCommand.OPEN_QR] = VkUiQrCodeCommand(fragment, true, appId)
            map[VkUiCommand.OPEN_CODE_READER] = VkUiQrCodeCommand(fragment, false, appId)
            map[VkUiCommand.OPEN_CONTACTS] = VkUiOpenContactsCommand(fragment)
            map[VkUiCommand.STORAGE_GET_KEYS] = VkUiStorageGetKeysCommand()
            map[VkUiCommand.STORAGE_GET] = VkUiStorageGetCommand()
            map[VkUiCommand.STORAGE_SET] = VkUiStorageSetCommand()
            map[VkUiCommand.COMMUNITY_WIDGET_PREVIEW_BOX] = VkUiShowCommunityWidgetCommand()
            map[VkUiCommand.LEAVE_GROUP] = VkUiLeaveGroupCommand()
            map[VkUiCommand.KEEP_SCREEN_ON] = VkUiKeepScreenOnCommand(fragment)
            return map
        }

        fun loadAppInfo(appId: Long): Observable<RationaleDialogArgs> {
            // Account and blocked apps, as well as logged-out users, get an empty permission set
            return if (appId == VkUiAppIds.APP_ID_ACCOUNT.id || appId == VkUiAppIds.APP_ID_BLOCKED.id || !SuperappBridges.getSuperappAuth().isLoggedIn()) {
                Observable.just(RationaleDialogArgs(emptyList(), emptyList(), null, null))
            } else {
                val superappApi = SuperappBridges.getSuperappApi()
                // Otherwise the permissions are fetched from the app API. Caching happens in
                // getAppInfo, so each direct call here requests them again.
                superappApi.app.getAppPermissions(appId)
            }
        }
    }
}
