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
import com.vk.auth.client.R
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.core.extensions.addTo
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.core.errors.CommonError
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException

/**
 * The fast-login sheet: one button for each user that the external VK app hands over, or a line saying that there
 * is none. Picking one signs the user in through VkSilentAuthHandler (by the silent token, or through the external
 * service, as the library is set up); an error shows its message on the sheet. Closing the sheet tells the
 * listeners onCancel.
 */
class VkFastLoginBottomSheetFragment : BottomSheetDialogFragment() {
    private val disposables = CompositeDisposable()
    private lateinit var status: TextView
    private val silentAuthHandler by lazy { VkSilentAuthHandler(requireActivity(), SheetCallback()) }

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
        Single.fromCallable { VkClientAuthLib.silentAuthInfoProvider.getSilentAuthInfos() }
            .subscribeOn(Schedulers.io())
            .subscribe({ users ->
                content.post {
                    if (users.isEmpty()) status.setText(R.string.vk_auth_fast_login_no_users)
                    for (user in users) {
                        content.addView(Button(context).apply {
                            text = context.getString(R.string.vk_auth_account_continue_as, "${user.firstName} ${user.lastName}")
                            setOnClickListener { signIn(user) }
                        })
                    }
                }
            }, { content.post { status.setText(R.string.vk_auth_fast_login_no_users) } })
            .addTo(disposables)
        return content
    }

    private fun signIn(user: SilentAuthInfo) {
        silentAuthHandler.startSilentAuth(user, VkAuthMetaInfo(SilentAuthSource.FAST_LOGIN)).addTo(disposables)
    }

    /** A signed-in user closes the sheet; an error shows its message. */
    private inner class SheetCallback : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {
        override fun onAuthSuccess(authResult: AuthResult) = dismiss()
        override fun onAuthError(error: Throwable, message: String, commonError: CommonError) { status.text = message }
        override fun onApiError(message: String, commonError: CommonError, code: Int) { status.text = message }
        override fun onNetworkError(error: IOException, message: String, commonError: CommonError) { status.text = message }
        override fun onComplete() = Unit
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
