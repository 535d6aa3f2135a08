/*
 * Answers a web app's request for the user's phone number, which is then sent back to the app as a
 * JSON object with "sign" and "phone_number". execute parses the payload into the shared requestId
 * field, and requestPhone later uses it for the API call. If the PHONE permission is already
 * granted, the number is fetched at once. Otherwise an access dialog asks first: Allow waits for
 * the permission observable before fetching, while Deny and Cancel both report USER_DENIED.
 * Analytics events record when the dialog is shown, allowed or denied.
 */
package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AccessDialog
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.utils.VkUiPermissionsHandler
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONObject

class VkUiGetPhoneNumberCommand(private val fragment: Fragment) : BaseCommand() {

    private var requestId = 0L

    override fun execute(data: String?) {
        // A null payload leaves the id at 0, and a non-numeric string is reported back as a
        // failure. The id is later passed to getPhoneNumber.
        requestId = try {
            data?.toLong() ?: 0L
        } catch (e: NumberFormatException) {
            responder()?.sendFailure(JsApiMethodType.GET_PHONE_NUMBER, e)
            return
        }
        showPermissionDialog()
    }

    private fun showPermissionDialog() {
        // With no attached activity the method returns without sending any response to the web
        // app.
        val context = fragment.activity ?: return
        val permissionsHandler = permissionsHandler()
        // A null handler makes the comparison false, so it counts as not granted and leads to the
        // dialog.
        if (permissionsHandler?.hasPermission(VkUiPermissionsHandler.Permissions.PHONE) == true) {
            requestPhone()
            return
        }
        // A disallowed method also returns silently, with no error sent back.
        if (responder()?.isMethodAllowed(JsApiMethodType.GET_PHONE_NUMBER) != true) {
            return
        }
        val dialog = AccessDialog.Builder()
            .setIcon(AuthIcons._phone_48)
            .setTitle(context.getString(R.string.vk_apps_get_phone_number_title))
            .setMessage(context.getString(R.string.vk_apps_get_phone_number_body))
            .setPositiveButton(context.getString(R.string.vk_apps_access_allow), object : AccessDialog.ActionListener {
                override fun onAction() {
                    // If the handler or its observable is null, nothing happens at all, not even
                    // the "allow" analytics event.
                    permissionsHandler()?.observePermission(VkUiPermissionsHandler.Permissions.PHONE)
                        ?.let {
                            // Kotlin skips the argument of a safe call when the receiver is null,
                            // so without a disposables container the subscription is never
                            // created.
                            disposables()?.add(
                                it.subscribe(
                                    {
                                        requestPhone()
                                    },
                                    {
                                        responder()?.sendFailure(JsApiMethodType.GET_PHONE_NUMBER, it)
                                    }
                                )
                            )
                            analytics()?.trackEvent("get_phone_number", "allow")
                        }
                }
            })
            .setNegativeButton(context.getString(R.string.vk_apps_access_disallow),
                object : AccessDialog.ActionListener {
                    override fun onAction() {
                        responder()?.sendError(
                            JsApiMethodType.GET_PHONE_NUMBER,
                            VkAppsErrors.Client.USER_DENIED
                        )
                        analytics()?.trackEvent("get_phone_number", "deny")
                    }
                })
            .setOnCancelListener(object : AccessDialog.CancelListener {
                override fun onCancel() {
                    responder()?.sendError(
                        JsApiMethodType.GET_PHONE_NUMBER,
                        VkAppsErrors.Client.USER_DENIED
                    )
                    analytics()?.trackEvent("get_phone_number", "deny")
                }
            })
        // The "show" event is tracked only after the dialog is handed to the router.
        SuperappBridges.uiRouter().showAccessDialog(dialog.build())
        analytics()?.trackEvent("get_phone_number", "show")
    }

    private fun requestPhone() {
        // The call runs only when disposables() is non-null, because the subscribe expression is
        // the argument of a safe call.
        disposables()?.add(
            SuperappBridges.api().account.getPhoneNumber(requestId)
                .subscribe(
                    {
                        responder()?.sendSuccess(
                            JsApiMethodType.GET_PHONE_NUMBER,
                            buildResult(it)
                        )
                    },
                    { responder()?.sendFailure(JsApiMethodType.GET_PHONE_NUMBER, it) }
                )
        )
    }

    /**
     * Both fields come straight from the API result and are not checked.
     */
    private fun buildResult(info: PhoneNumberInfo): JSONObject =
        JSONObject().apply {
            put("sign", info.sign)
            put("phone_number", info.phoneNumber)
        }
}
