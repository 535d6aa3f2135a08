/*
 * Shows the full-screen result after a phone validation flow, in either a validation-success or an
 * unlink-success look, depending on the pending event stored under "meta_info" by createArgs. That
 * event builds the presenter, picks the analytics screen and maps to a SuccessType, whose
 * resources fill the icon, texts and button. The button forwards clicks to the presenter, which is
 * attached in onViewCreated. The loading dialog lives from its first showLoading call until
 * onDetach.
 */
package com.vk.auth.validation.fullscreen.success

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthAttrs
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.core.extensions.onClick
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.design.palette.DesignColors
import com.vk.palette.PaletteHelper
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.ui.LoadingDialog

internal class PhoneValidationSuccessFragment : BaseAuthFragment2<PhoneValidationSuccessPresenter>() {
    companion object {
        // Arguments bundle carrying the pending validation event under "meta_info"
        fun createArgs(event: PhoneValidationPendingEvent) = bundleOf("meta_info" to event)
    }

    /**
     * Null until showLoading first runs; onDetach sets it back to null, so a later showLoading
     * builds a fresh dialog.
     */
    private var dialog: LoadingDialog? = null

    /**
     * Progress updates have no effect on this screen; busy state is shown through showLoading.
     */
    override fun onProgressChanged(inProgress: Boolean) = Unit

    override fun createPresenter(savedInstanceState: Bundle?): PhoneValidationSuccessPresenter {
        // The !! throws when the arguments lack "meta_info", so the fragment must be created with
        // the bundle from createArgs.
        val metaInfo = arguments?.getParcelable<PhoneValidationPendingEvent>("meta_info")!!
        return PhoneValidationSuccessPresenter(metaInfo)
    }

    override fun showLoading(loading: Boolean) {
        // The loading dialog is created lazily on first use
        if (dialog == null) {
            dialog = LoadingDialog(SuperappBridges.superappUiRouter().createProgressDialog(requireActivity(), false))
        }
        if (loading) dialog?.show() else dialog?.dismiss()
    }

    override fun getEventScreen(): EventScreen {
        val metaInfo = arguments?.getParcelable<PhoneValidationPendingEvent>("meta_info")!!
        // Any event other than Success, such as Error, is reported as the unlink screen.
        return if (metaInfo is PhoneValidationPendingEvent.Success) {
            EventScreen.ALERT_PHONE_SUCCESS_VERIFICATION
        } else {
            EventScreen.ALERT_SUCCESS_UNLINK_PHONE_NUMBER
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val metaInfo = arguments?.getParcelable<PhoneValidationPendingEvent>("meta_info")!!
        // The when covers Success and Error with no else branch, and maps Error to the Unlink
        // look, matching getEventScreen.
        val successType = when (metaInfo) {
            is PhoneValidationPendingEvent.Success -> SuccessType.Validation
            is PhoneValidationPendingEvent.Error -> SuccessType.Unlink
        }

        val view = LayoutInflater
            .from(requireContext())
            .inflate(AuthLayouts.phoneValidationSuccess, container, false)

        val iconView = view.findViewById<ImageView>(AuthIds.successIcon)
        PaletteHelper.setIcon(iconView, successType.iconRes, successType.tintRes)
        view.findViewById<TextView>(AuthIds.successTitle).text = getString(successType.titleRes)
        view.findViewById<TextView>(AuthIds.successSubtitle).text = getString(successType.subtitleRes)

        // Label, background and click handler all come from the chosen SuccessType; a click only
        // tells the presenter to continue.
        view.findViewById<TextView>(AuthIds.successButton).apply {
            text = getString(successType.buttonTextRes)
            setBackgroundResource(successType.buttonBackgroundRes)
            onClick { presenter.onContinueClick() }
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // The dialog is released before the reference is cleared, so it does not outlive the
        // activity it was built for.
        dialog?.release()
        dialog = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached only after super has run, so the inflated view already exists
        // when the presenter starts.
        presenter.attachView(this)
    }

    /**
     * Each subtype bundles six resource ids (icon, tint, title, subtitle, button text, button
     * background) describing one look of the screen.
     */
    internal sealed class SuccessType(
        val iconRes: Int,
        val tintRes: Int,
        val titleRes: Int,
        val subtitleRes: Int,
        val buttonTextRes: Int,
        val buttonBackgroundRes: Int
    ) : Parcelable {
        object Validation : SuccessType(
            AuthIcons.validationSuccessIcon,
            DesignColors.validationSuccessTint,
            AuthStrings.phoneValidationSuccessTitle,
            AuthStrings.phoneValidationSuccessSubtitle,
            AuthStrings.phoneValidationSuccessButton,
            AuthAttrs.validationButtonBackground
        ) {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Validation> {
                override fun createFromParcel(parcel: Parcel): Validation {
                    // The int written by writeToParcel is read and discarded so the parcel
                    // position advances, and the singleton is returned to keep object identity.
                    parcel.readInt()
                    return Validation
                }

                override fun newArray(size: Int) = arrayOfNulls<Validation?>(size)
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                // A marker value only; the object has no state to save.
                out.writeInt(1)
            }
        }

        object Unlink : SuccessType(
            AuthIcons.unlinkSuccessIcon,
            DesignColors.unlinkSuccessTint,
            AuthStrings.phoneUnlinkSuccessTitle,
            AuthStrings.phoneUnlinkSuccessSubtitle,
            AuthStrings.phoneUnlinkSuccessButton,
            AuthAttrs.unlinkButtonBackground
        ) {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Unlink> {
                override fun createFromParcel(parcel: Parcel): Unlink {
                    // Same as Validation: consume the marker int and return the singleton.
                    parcel.readInt()
                    return Unlink
                }

                override fun newArray(size: Int) = arrayOfNulls<Unlink?>(size)
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(1)
            }
        }
    }
}
