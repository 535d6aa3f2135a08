package com.vk.auth.init.exchange2

import android.os.Bundle
import androidx.core.os.bundleOf
import com.vk.auth.init.exchange.ExchangeLoginFragment
import com.vk.auth.screendata.MultiAccountData
import com.vk.dto.common.id.UserId
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.multiaccount.api.MultiAccountAnalytics

/**
 * The "continue as" screen of a user who adds another account: the accounts already signed in (by
 * their magic ids, which are their user ids) are left out, and each action is reported.
 */
class ExchangeLoginFragment2 : ExchangeLoginFragment() {

    override fun createPresenter(savedInstanceState: Bundle?) = ExchangeLoginPresenter2(
        savedInstanceState,
        arguments?.getStringArrayList(KEY_SIGNED_IN).orEmpty().mapNotNull { id -> id.toLongOrNull()?.let(::UserId) },
        MultiAccountAnalytics.Funnel
    )

    override fun getEventScreen() = SchemeStatSak.EventScreen.MULTI_ACC_ADD_ACCOUNT

    companion object {
        private const val KEY_SIGNED_IN = "signed_in_magic_ids"

        fun createArgs(data: MultiAccountData) = bundleOf(KEY_SIGNED_IN to ArrayList(data.userMagicIds))
    }
}
