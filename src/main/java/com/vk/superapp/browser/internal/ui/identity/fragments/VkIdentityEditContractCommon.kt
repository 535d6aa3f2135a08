/*
 * Shared presenter for the identity edit screens: it saves addresses, phones and emails through
 * the identity API, loads the label choices and reports the results back to IdentityEditView. An
 * id of 0 selects the add request, and any other id selects the edit request for that existing
 * entry. Each save goes through subscribeWithErrors, which passes the result to onCardSaved or
 * shows a toast. All subscriptions are kept in one CompositeDisposable, which clearDisposables
 * empties.
 */
package com.vk.superapp.browser.internal.ui.identity.fragments

import android.content.Context
import android.widget.Toast
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.superapp.api.dto.identity.WebIdentityAddress
import com.vk.superapp.api.dto.identity.WebIdentityCard
import com.vk.superapp.api.dto.identity.WebIdentityEmail
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.api.dto.identity.WebIdentityPhone
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.extensions.withProgress
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

internal interface VkIdentityEditContractCommon {

    open class PresenterImpl(val view: IdentityEditView) : IdentityEditPresenter {

        private val disposables = CompositeDisposable()
        /**
         * Holds the server labels plus the custom ones; while this list is empty, loadLabels
         * fetches it again.
         */
        private var labels: List<WebIdentityLabel> = emptyList()

        override fun saveAddress(
            label: WebIdentityLabel,
            specifiedAddress: String,
            countryId: Int,
            cityId: Int,
            postalCode: String,
            addressId: Int
        ) {
            // addressId 0 means a new address; otherwise the edit request carries that id together
            // with the city and country ids.
            if (addressId == 0) {
                SuperappBridges.api().identity()
                    .addAddress(label, specifiedAddress, countryId, cityId, postalCode)
                    .subscribeWithErrors()
            } else {
                SuperappBridges.api().identity()
                    .editAddress(
                        WebIdentityAddress(
                            label, specifiedAddress, postalCode, specifiedAddress, addressId, cityId, countryId
                        )
                    )
                    .subscribeWithErrors()
            }
        }

        override fun savePhone(label: WebIdentityLabel, phone: String, phoneId: Int) {
            if (phoneId == 0) {
                SuperappBridges.api().identity().addPhone(label, phone).subscribeWithErrors()
            } else {
                SuperappBridges.api().identity().editPhone(WebIdentityPhone(label, phone, phoneId)).subscribeWithErrors()
            }
        }

        override fun saveEmail(label: WebIdentityLabel, email: String, emailId: Int) {
            if (emailId == 0) {
                SuperappBridges.api().identity().addEmail(label, email).subscribeWithErrors()
            } else {
                SuperappBridges.api().identity().editEmail(WebIdentityEmail(label, email, emailId))
                    .subscribeWithErrors()
            }
        }

        override fun loadLabels(type: String, customLabels: ArrayList<WebIdentityLabel>) {
            // Later calls reuse the cached list and ignore type and customLabels, so a different
            // type passed afterwards still shows the first result.
            if (labels.isNotEmpty()) {
                view.showLabels(labels)
                return
            }
            view.showLabelsLoading()
            SuperappBridges.api().identity().getLabels(type)
                .subscribe({
                    // Custom labels are appended after the server ones: server [Home, Work] plus
                    // custom [Gym] gives [Home, Work, Gym].
                    labels = it + customLabels
                    view.showLabels(labels)
                }, {
                    // Only VKApiException is passed to the view; other errors end loading with the current labels.
                    if (it is VKApiException) view.showError(it) else view.showLabels(labels)
                }).also { disposables.add(it) }
        }

        /**
         * The container is cleared rather than disposed, so the presenter can still add
         * subscriptions afterwards.
         */
        open fun clearDisposables() {
            disposables.clear()
        }

        /**
         * Each save's result is passed to onCardSaved as a WebIdentityCard, and errors appear
         * as a short toast with the localized message.
         */
        private fun <T : Any> Observable<T>.subscribeWithErrors() {
            // The view's context is cast to Context for withProgress, and each result is cast to
            // WebIdentityCard before onCardSaved. Each subscription is added to disposables so
            // that clearDisposables cancels it.
            withProgress(view.context as Context)
                .subscribe({ view.onCardSaved(it as WebIdentityCard) }, { Toast.makeText(view.context, it.localizedMessage, Toast.LENGTH_SHORT).show() })
                .also { disposables.add(it) }
        }
    }
}
