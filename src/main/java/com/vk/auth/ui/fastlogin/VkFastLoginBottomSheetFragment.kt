package com.vk.auth.ui.fastlogin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLib
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The fast-login sheet: one button for each user that the external VK app hands over. Picking one trades
 * the user's silent token for an access token through the client's SilentTokenExchanger and finishes the
 * sign-in (the library's listeners hear onAuth); a failed exchange shows its message on the sheet. Closing
 * the sheet tells the listeners onCancel.
 */
class VkFastLoginBottomSheetFragment : BottomSheetDialogFragment() {
    private val disposables = CompositeDisposable()
    private lateinit var status: TextView

    class Builder {
        /** Shows a new sheet in [fragmentManager] under [tag]. */
        fun p(fragmentManager: FragmentManager, tag: String?): VkFastLoginBottomSheetFragment =
            VkFastLoginBottomSheetFragment().also { it.show(fragmentManager, tag) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        status = TextView(context)
        content.addView(status)
        for (user in VkClientAuthLib.silentAuthInfoProvider.getSilentAuthInfos()) {
            content.addView(Button(context).apply {
                text = "${user.firstName} ${user.lastName}"
                setOnClickListener { signIn(user) }
            })
        }
        return content
    }

    private fun signIn(user: SilentAuthInfo) {
        disposables.add(
            Single.fromCallable { VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(user, null, SilentAuthSource.FAST_LOGIN) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    when (result) {
                        is SilentTokenExchanger.Result.Success -> {
                            // Not tied to the sheet: the sign-in finishes after the sheet has closed.
                            AuthLib.handleAuthResult(AuthResult(result.accessToken, "", UserId(result.userId)))
                            dismiss()
                        }
                        is SilentTokenExchanger.Result.Error -> status.text = result.message
                    }
                }, { status.text = it.message })
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        AuthLib.notifyCallbacks { it.onCancel() }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
