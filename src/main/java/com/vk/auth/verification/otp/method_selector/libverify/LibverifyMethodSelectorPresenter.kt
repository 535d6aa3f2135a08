/*
 * Runs libverify-based verification inside the method selector. Construction creates the libverify
 * controller with a key chosen by the factor count. attachView checks READ_PHONE_STATE, asking the
 * view for a rationale when it is missing, and then starts libverify with the phone, client id and
 * grant result. The listener is attached on resume only in libverify or Loading states and
 * detached on pause, and it feeds states, success and wrong-code errors back. Entered codes go to
 * libverify in libverify states and to submitCode otherwise, and destroy cancels the controller.
 */
package com.vk.auth.verification.otp.method_selector.libverify

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.vk.auth.common.AuthStrings
import com.vk.auth.main.LibverifyController
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorPresenter
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState
import com.vk.permission.PermissionHelper
import com.vk.superapp.core.utils.VKCLogger

class LibverifyMethodSelectorPresenter(
    verificationMethodState: VerificationMethodState,
    savedState: Bundle?,
    validationSid: String,
    libverifyScreenData: LibverifyScreenData.MethodSelectorAuth,
    activityStarter: (Intent, Int) -> Unit,
) : BaseCheckMethodSelectorPresenter<LibverifyMethodSelectorView>(
    state = verificationMethodState,
    savedState = savedState,
    validationSid = validationSid,
    authCheckInfo = libverifyScreenData.checkPresenterInfo,
    activityStarter = activityStarter
), LibverifyMethodSelectorContract {

    private val libverifyClientId = libverifyScreenData.clientId
    private val libverifyPhone = libverifyScreenData.phone
    private val libverifyAppId = libverifyScreenData.appId
    /**
     * Null unless checkPresenterInfo is a CheckPresenterInfo.MethodSelectorAuth carrying
     * verification screen data.
     */
    private val libverifyLink =
        (libverifyScreenData.checkPresenterInfo as? CheckPresenterInfo.MethodSelectorAuth)?.verificationScreenData?.link
    private val factorsNumber: LibverifyScreenData.MethodSelectorAuth.FactorsNumber = libverifyScreenData.factorsNumber

    private lateinit var permissions: Array<String>
    private var permissionsAsked = false
    /**
     * Set to REQUESTED, GRANTED or DENIED by attachView and its rationale callbacks.
     */
    private var permissionsStatus: PermissionsStatus? = null
    private var permissionGranted = false

    enum class PermissionsStatus {
        UNKNOWN, REQUESTED, GRANTED, DENIED
    }

    private var callInShown = false

    // What the check tells the screen; the phone confirmed ends the check as a checked code does, by its session
    private val libverifySid = libverifyScreenData.sid
    private val libverifyListener = object : LibverifyController.Listener {
        // Incoming states replace the screen's code state, which in turn drives the fragment's
        // controllers.
        override fun onStateChanged(state: BaseCodeState) = updateCodeState(state)
        override fun onVerified() = onCodeChecked(libverifySid)
        // A rejected code only shows an error and leaves the state unchanged.
        override fun onWrongCode() { view?.showErrorMessage(getString(AuthStrings.wrongOtpMessage)) }
    }

    init {
        callInShown = true

        // Construction fails with IllegalStateException when the call chain yields null, for
        // example when no controller is provided.
        libverifyController?.create(appContext, resolveFactorsValue()) ?: error(
            "There is no libverify controller provider! Please provide it in Superappkit.init or AuthLibBridge.init"
        )
        permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * ONE_FA selects the passwordless key and TWO_FA the OTP key. The when is exhaustive over the
     * enum, so adding a value stops compilation until it is handled.
     */
    private fun resolveFactorsValue(): String {
        val libverifyInfo = authModel.getLibverifyInfo()
        return when(factorsNumber) {
            LibverifyScreenData.MethodSelectorAuth.FactorsNumber.ONE_FA -> libverifyInfo.passwordlessAuthKey
            LibverifyScreenData.MethodSelectorAuth.FactorsNumber.TWO_FA -> libverifyInfo.otpAuthKey
        }
    }

    /**
     * True only for the four libverify states, and it decides code routing, code length and
     * listener attachment.
     */
    private fun isLibverifyState() =
        codeState is MethodSelectorCodeState.LibverifySms || codeState is MethodSelectorCodeState.LibverifyCallReset ||
                codeState is MethodSelectorCodeState.LibverifyMobileId || codeState is MethodSelectorCodeState.LibverifyCallIn


    @SuppressLint("MissingPermission")
    private fun requestReadPhoneState() {
        // Once a start has seen the permission granted, later calls do nothing. After a denial,
        // each call rechecks and starts libverify again with false.
        if (!permissionGranted) {
            permissionGranted = PermissionHelper.hasPermissions(appContext, arrayOf(Manifest.permission.READ_PHONE_STATE))
            libverifyController?.start(libverifyPhone, libverifyClientId, permissionGranted)
        }
    }

    @SuppressLint("HardwareIds")
    override fun onCodeEntered(code: String) {
        super.onCodeEntered(code)
        if (!isLibverifyState()) {
            submitCode(code)
        } else {
            callInShown = true
            try {
                libverifyController?.onCodeEntered(code)
            } catch (e: Exception) {
                VKCLogger.verbose("Exception: $e")
            }
        }
    }

    override fun getCodeLength(): Int {
        // For example, a libverify state with digitsCount 6 makes the code complete at exactly six
        // characters.
        return if (isLibverifyState()) {
            codeState.digitsCount
        } else {
            super.getCodeLength()
        }
    }

    override fun isCodeComplete(): Boolean {
        // A length of zero never counts as complete, so an empty code cannot be submitted.
        return getCodeLength() > 0 && enteredCode.length == getCodeLength()
    }

    override fun hasPermission(): Boolean {
        return PermissionHelper.hasPermissions(appContext, permissions)
    }

    override fun onMakeCallClicked() {
        val codeState = codeState
        // The local copy allows the smart cast, and clicks outside LibverifyCallIn are ignored.
        if (codeState is MethodSelectorCodeState.LibverifyCallIn) {
            libverifyController?.makeCall(codeState.phoneToCall)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        libverifyController?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // With the listener detached, libverify events are not delivered while paused; onResume
        // reattaches it.
        libverifyController?.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        if (isLibverifyState() || codeState is MethodSelectorCodeState.Loading) {
            callInShown = false
            libverifyController?.setListener(libverifyListener)
        }
    }

    override fun attachView(view: LibverifyMethodSelectorView) {
        super.attachView(view)

        // Checked on every attach, so a re-attached view may be asked again while the permission
        // is still missing.
        if (!PermissionHelper.hasPermissions(appContext, permissions)) {
            permissionsStatus = PermissionsStatus.REQUESTED
            view.showPermissionRationale(permissions, {
                permissionsStatus = PermissionsStatus.GRANTED
                requestReadPhoneState()
            }, {
                permissionsStatus = PermissionsStatus.DENIED
                requestReadPhoneState()
            })
        } else {
            permissionsStatus = PermissionsStatus.GRANTED
            requestReadPhoneState()
        }
    }
}
