/*
 * Runs phone validation for a verification screen and routes the outcome. The request from
 * ValidatePhoneHelper is subscribed with common error handling, and the view shows loading around
 * it. On success the screen data takes the returned sid and result, an auth listener wrapping the
 * callback is registered, and the router moves to the next step. On failure the error is shown on
 * the view and passed to the callback.
 */
package com.vk.auth.delegates.validatephone

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.VkValidatePhoneRouterInfo
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.delegates.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.passkey.PasskeyNativeAvailabilityResolver
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.validation.ValidatePhoneRouter
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.Disposable

class VkValidatePhoneDelegate(
    private val view: ValidatePhoneView,
    private val router: ValidatePhoneRouter,
) {
    /**
     * The handler is built from the view's errorHandlerHost on the first validatePhone call and
     * reused for later calls.
     */
    private val errorHandler = lazy { CommonErrorHandler.create(view.errorHandlerHost) }

    /**
     * The caller owns the returned Disposable and must dispose it to drop the request; callback
     * defaults to AuthCallback.empty(), which is used when the caller doesn't pass one.
     */
    fun validatePhone(
        data: VerificationScreenData,
        authMetaInfo: VkAuthMetaInfo,
        isLogin: Boolean,
        callback: AuthCallback = AuthCallback.empty(),
    ): Disposable {
        // Passkey availability is checked on each call, so canUseDirectAuth reflects the device
        // state at request time; errors shown through CommonErrorDelegate fall back to an empty
        // message when the error has none.
        return ValidatePhoneHelper.validatePhone(
            params = ValidatePhoneHelper.ValidatePhoneParams(
                sid = data.sid,
                vkPhone = data.phone,
                isAuth = isLogin,
                canUseDirectAuth = PasskeyNativeAvailabilityResolver.isAvailable(),
            ),
            callback = ValidatePhoneHelper.ValidationCallback(
                onPreExecute = { disposable ->
                    view.setLoading(true)
                },
                onPostExecute = {
                    view.setLoading(false)
                },
            ),
        ).subscribeObservableWithCommonError(
            handler = errorHandler.value,
            onNext = { result ->
                handleValidationSuccess(data, result, authMetaInfo, isLogin, callback)
            },
            onCommonError = { error ->
                handleValidationError(error, callback)
            },
            args = CommonErrorDelegate(
                onCommonErrorShown = { error ->
                    val errorInfo = ErrorHelper.ErrorInfo(error.message.orEmpty())
                    view.showErrorDialog(errorInfo)
                },
                onErrorMessageShown = { view.showErrorMessage(it.message.orEmpty()) }
            ),
        )
    }

    private fun handleValidationError(error: CommonError, callback: AuthCallback) {
        val throwable = error.throwable
        // Error during a phone validation
        VKCLogger.verbose("[VkValidatePhoneDelegate] phone validation failed")

        val errorInfo = ErrorHelper.getErrorInfo(VkClientAuthLib.appContext, throwable)
        // Only a VKApiExecutionException with code 1000 is shown as a dialog; any other failure,
        // including non-API throwables, is shown as an inline message.
        if (throwable is VKApiExecutionException && throwable.code == 1000) {
            error.handle { view.showErrorDialog(errorInfo) }
        } else {
            error.handle { view.showErrorMessage(errorInfo.message) }
        }

        // The callback is notified after the error has been handed to the view, whichever branch
        // ran.
        callback.onError(throwable)
    }

    /**
     * The sid is overwritten before routerInfo is built, so the next step gets the server's new
     * sid and not the one the request was sent with. libverifyData is null when the phone is
     * unknown. The auth listener is added before navigation so that it is in place before the next
     * step starts.
     */
    private fun handleValidationSuccess(
        data: VerificationScreenData,
        result: VkAuthValidatePhoneResult,
        info: VkAuthMetaInfo,
        isLogin: Boolean,
        callback: AuthCallback,
    ) {
        // Store sid from the result
        data.sid = result.sid

        // Data from the result
        data.validatePhoneResult = result

        // Libverify data is built only when the phone is known
        val libverifyData = data.phone?.let { phone ->
            ValidatePhoneHelper.createLibverifyScreenData(VkClientAuthLib.appContext, phone, result)
        }

        val routerInfo = VkValidatePhoneRouterInfo(isLogin, data, data.sid, libverifyData, info)

        // Subscribe to auth result
        AuthLib.addListener(AuthLibCallback(callback))

        // Go to next step
        ValidatePhoneHelper.goToNextStep(router, routerInfo)
    }

    companion object
}
