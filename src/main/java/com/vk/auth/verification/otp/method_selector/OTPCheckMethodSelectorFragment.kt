/*
 * Builds the screen for choosing an OTP verification method and links it to its presenter. The
 * companion packs the screen data and method state into an argument Bundle. createPresenter builds
 * the presenter from the base class's argument values, and attachView then hands this fragment to
 * it as its view.
 */
package com.vk.auth.verification.otp.method_selector

import android.os.Bundle
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorFragment
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState

class OTPCheckMethodSelectorFragment : BaseCheckMethodSelectorFragment<OTPCheckMethodSelectorPresenter>() {

    override fun createPresenter(savedInstanceState: Bundle?): OTPCheckMethodSelectorPresenter {
        // Passing startActivityForResult as a function reference lets the presenter launch
        // activities whose results come back to this fragment.
        return OTPCheckMethodSelectorPresenterImpl(
            presenterInfoArg,
            savedInstanceState,
            modelArg,
            metaInfoArg,
            ::startActivityForResult
        )
    }

    override fun attachView() {
        presenter.attachView(this)
    }

    companion object {
        /**
         * Phone and sid are copied out of the screen data, while the whole screen data is also
         * wrapped as the method-selector auth info.
         */
        fun createArguments(
            verificationScreenData: VerificationScreenData,
            verificationMethodState: VerificationMethodState
        ): Bundle = BaseCheckMethodSelectorFragment.createBundle(
            BundleArgs(
                phone = verificationScreenData.phone,
                authData = CheckPresenterInfo.MethodSelectorAuth(verificationScreenData),
                verificationSid = verificationScreenData.sid,
                verificationMethodState = verificationMethodState
            )
        )
    }

}
