/*
 * Shows the method-selector verification screen for the libverify flow and wires it to its
 * presenter. createArguments packs the screen data into the arguments, readScreenArguments unpacks
 * it, and createPresenter then builds the presenter from it. Each code state change shows at most
 * one of two controllers, call-in or mobile id, and hides the other. Both controllers are built on
 * the inflated view in onViewCreated and dropped in onDestroyView. The permission rationale sheet
 * hands every outcome back to the presenter through its grant or deny callback.
 */
package com.vk.auth.verification.otp.method_selector.libverify

import android.os.Bundle
import android.view.View
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthStrings
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.utils.AuthUtils
import com.vk.auth.verification.base.controllers.CallInController
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorFragment
import com.vk.auth.verification.otp.method_selector.mobile.id.MobileIdController
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.BottomSheet
import com.vk.permission.PermissionHelper
import com.vk.permission.dialog.PermissionDialog

class LibverifyCheckMethodSelectorFragment : BaseCheckMethodSelectorFragment<LibverifyMethodSelectorContract>(),
    LibverifyMethodSelectorView {

    companion object {
        /**
         * Phone and client id are mapped onto the base arguments, and the whole screen data is
         * also stored under "screenData" so readScreenArguments can recover it.
         */
        fun createArguments(data: LibverifyScreenData.MethodSelectorAuth): Bundle {
            return BaseCheckMethodSelectorFragment.createArgs(
                BaseCheckMethodSelectorFragment.BundleArgs(
                    validateSid = data.phone,
                    authCheckInfo = data.checkPresenterInfo,
                    restoreToken = data.clientId,
                    mode = 2,
                    extraArgs = { putParcelable("screenData", data) }
                )
            )
        }
    }

    private var mobileIdController: MobileIdController? = null
    private var callInController: CallInController? = null
    private lateinit var screenData: LibverifyScreenData.MethodSelectorAuth

    override fun bindPresenter() {
        presenter.attachView(this)
    }

    override fun readScreenArguments() {
        super.readScreenArguments()

        // Throws NullPointerException when the arguments lack "screenData", as with a fragment not
        // built through createArguments. createPresenter reads screenData, so this must run before
        // it, or the lateinit access throws.
        screenData = requireArguments().getParcelable<LibverifyScreenData.MethodSelectorAuth>("screenData")!!
    }

    override fun createPresenter(savedInstanceState: Bundle?): LibverifyMethodSelectorPresenter {
        return LibverifyMethodSelectorPresenter(
            verificationMethodState = verificationMethodState,
            savedState = savedInstanceState,
            validationSid = validationSid,
            libverifyScreenData = screenData,
            activityStarter = ::startActivityForResult
        )
    }

    /**
     * The controller calls are null-safe, so states arriving before onViewCreated or after
     * onDestroyView leave no visible trace. For example, LibverifyCallIn shows call-in and hides
     * mobile id, while any non-libverify state hides both.
     */
    override fun onCodeStateChanged(codeState: BaseCodeState) {
        super.onCodeStateChanged(codeState)

        if (codeState is MethodSelectorCodeState.LibverifyCallIn) {
            callInController?.show(
                phoneToCall = codeState.phoneToCall,
                callInPhoneTimeout = codeState.phoneToCallTimeoutTimestamp,
                isLibverifyCallIn = true,
                isMakeCallEnabled = codeState.isMakeCallButtonEnabled
            )
            // Runs again on every LibverifyCallIn state delivered, not only the first.
            AuthUtils.onCallInShown(requireContext())
        } else {
            callInController?.hide()
        }
        if (codeState is MethodSelectorCodeState.LibverifyMobileId) {
            mobileIdController?.show(codeState.screenType)
        } else {
            mobileIdController?.hide()
        }
    }

    /**
     * Each way out of the sheet leads to a callback: the positive button requests the permissions
     * directly, with the helper's denial also mapped to denyCallback, while the negative button
     * and cancel deny at once.
     */
    override fun showPermissionRationale(
        permissions: Array<String>,
        grantCallback: () -> Unit,
        denyCallback: () -> Unit
    ) {
        val dialog = PermissionDialog.create(
            AuthIcons.phonePermissionIcon,
            requireContext().getString(AuthStrings.callPermissionTitle),
            requireContext().getString(AuthStrings.callPermissionSubtitle)
        )
        dialog.setPositiveButtonText(AuthStrings.permissionPositiveButton)
        dialog.setNegativeButtonText(AuthStrings.permissionNegativeButton)
        dialog.setListener(object : BottomSheet.BottomSheetListener {
            override fun onPositiveClick() {
                PermissionHelper.requestPermissionsWithoutRationale(
                    requireActivity(), permissions,
                    AuthStrings.permissionRationale, grantCallback
                ) { denyCallback() }
            }

            override fun onNegativeClick() {
                denyCallback()
            }

            override fun onCancel() {
                denyCallback()
            }
        })
        dialog.show(childFragmentManager, "phonePermissions")
    }

    /**
     * The controllers hold stubs from the destroyed view, so they are released here and rebuilt in
     * the next onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mobileIdController = null
        callInController = null
    }

    override fun onStart() {
        super.onStart()
        // Call-in lifecycle follows the fragment's start and stop and is skipped while no view
        // exists.
        callInController?.onStart()
    }

    override fun onStop() {
        super.onStop()
        callInController?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding presenter::onMakeCallClicked requires the presenter to exist by the time the
        // view is created.
        mobileIdController = MobileIdController(vsMobileId = view.findViewById(AuthIds.mobileIdStub))
        callInController = CallInController(
            vsCallIn = view.findViewById(AuthIds.callInTopStub),
            vsLibverifyCallIn = view.findViewById(AuthIds.callInBottomStub),
            makeCallListener = presenter::onMakeCallClicked
        )
    }
}
