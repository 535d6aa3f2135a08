package com.vk.auth.verification.otp.method_selector.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.R
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.verification.base.BaseCheckFragment
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import com.vk.auth.verification.method_selection.api.VerificationMethodApi
import com.vk.auth.verification.method_selection.api.VerificationTypeListener
import com.vk.auth.verification.method_selection.impl.adapter.VerificationTypeViewHolder
import com.vk.auth.verification.otp.method_selector.data.AdditionalVerificationMethods
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState

/**
 * The base of the method selectors' screens: the code check of [BaseCheckFragment], where the code awaited
 * follows the presenter's code state, and "another way" lists the session's other methods.
 */
abstract class BaseCheckMethodSelectorFragment<P : BaseCheckMethodSelectorContract<*>> : BaseCheckFragment<P>(),
    BaseCheckMethodSelectorView {

    /**
     * The arguments of a selector screen: the check of session [verificationSid] ([authData]: what it confirms)
     * by [verificationMethodState], the code going to [phone]; [restoreToken], [mode] and [extraArgs] (more
     * arguments of the screen) as the screen gives them.
     */
    class BundleArgs(
        val phone: String?,
        val authData: CheckPresenterInfo,
        val verificationSid: String,
        val verificationMethodState: VerificationMethodState,
        val restoreToken: String? = null,
        val mode: Int = 0,
        val extraArgs: Bundle.() -> Unit = {}
    ) {
        /** The libverify screen's form: its method is libverify's. */
        constructor(validateSid: String, authCheckInfo: CheckPresenterInfo, restoreToken: String?, mode: Int, extraArgs: Bundle.() -> Unit) :
            this(null, authCheckInfo, validateSid, AdditionalVerificationMethods.LIBVERIFY, restoreToken, mode, extraArgs)
    }

    protected val presenter: P get() = requirePresenter()

    /** The method that the check starts with (read by [readScreenArguments]). */
    protected lateinit var verificationMethodState: VerificationMethodState
        private set

    /** The session checked (read by [readScreenArguments]). */
    protected lateinit var validationSid: String
        private set

    protected val presenterInfoArg: CheckPresenterInfo get() = getPresenterInfo()

    protected val modelArg: VerificationMethodState get() = verificationMethodState

    /** The sign-in's start, as the sign-in recorded it. */
    protected val metaInfoArg: VkAuthMetaInfo get() = VkClientAuthLib.signUpDataHolder.authMetaInfo

    /** Reads the screen's arguments; runs before the presenter is made. */
    open fun readScreenArguments() {
        verificationMethodState = checkNotNull(
            BundleCompat.getParcelable(requireArguments(), KEY_METHOD_STATE, VerificationMethodState::class.java)
        )
        validationSid = getSid()
    }

    /** Attaches this screen to the presenter, where [bindPresenter] is not overridden for it. */
    open fun attachView() = Unit

    override fun bindPresenter() = attachView()

    override fun onCreate(savedInstanceState: Bundle?) {
        readScreenArguments()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_method_selector_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.method_selector_list).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<View>(R.id.another_way).setOnClickListener {
            val list = view.findViewById<View>(R.id.method_selector_list)
            list.visibility = if (list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /** The code's input shows where a code is typed; the subtitle names where the code went, or for a call the phone to call from. */
    override fun onCodeStateChanged(codeState: BaseCodeState) {
        val view = view ?: return
        val sentTo = when (codeState) {
            is MethodSelectorCodeState.Sms -> codeState.phoneMask
            is MethodSelectorCodeState.LibverifySms -> codeState.phoneMask
            is MethodSelectorCodeState.Email -> codeState.emailMask
            else -> null
        }
        if (sentTo != null) view.findViewById<TextView>(R.id.check_subtitle).text = getString(R.string.vk_auth_check_code_sent_to, sentTo)
        if (codeState is MethodSelectorCodeState.LibverifyCallIn) {
            view.findViewById<TextView>(R.id.check_subtitle).text = getString(R.string.vk_auth_check_call_from, codeState.userPhoneMask)
        }
        val typed = codeState !is MethodSelectorCodeState.Loading && codeState !is MethodSelectorCodeState.Passkey &&
            codeState !is MethodSelectorCodeState.LibverifyCallIn && codeState !is MethodSelectorCodeState.LibverifyMobileId
        val visibility = if (typed) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.check_code).visibility = visibility
        view.findViewById<View>(R.id.continue_btn).visibility = visibility
    }

    override fun showVerificationMethods(methods: List<VerificationMethodApi.VerificationType>, listener: VerificationTypeListener) {
        val list = view?.findViewById<RecyclerView>(R.id.method_selector_list) ?: return
        list.adapter = object : RecyclerView.Adapter<VerificationTypeViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VerificationTypeViewHolder(parent)
            override fun getItemCount() = methods.size
            override fun onBindViewHolder(holder: VerificationTypeViewHolder, position: Int) = holder.bind(methods[position]) {
                list.visibility = View.GONE
                listener.onTypeSelected(it)
            }
        }
        view?.findViewById<View>(R.id.another_way)?.visibility = if (methods.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    companion object {
        private const val KEY_METHOD_STATE = "method_selector_state"
        private const val KEY_RESTORE_TOKEN = "method_selector_restore_token"
        private const val KEY_MODE = "method_selector_mode"

        /** The arguments of a selector screen by [args]. */
        fun createBundle(args: BundleArgs): Bundle = with(args) {
            BaseCheckFragment.createBundle(phone.orEmpty(), verificationSid, authData, null).apply {
                putParcelable(KEY_METHOD_STATE, verificationMethodState)
                putString(KEY_RESTORE_TOKEN, restoreToken)
                putInt(KEY_MODE, mode)
                extraArgs()
            }
        }

        fun createArgs(args: BundleArgs): Bundle = createBundle(args)
    }
}
