package com.vk.auth.enterphone

import com.vk.auth.base.AuthView
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.utils.ErrorHelper
import io.reactivex.rxjava3.core.Observable

/**
 * The phone screen as its presenter sees it: the country, the number and its continue button.
 */
interface EnterPhoneView : AuthView {
    /** A request starts; the progress hides when it ends. */
    fun showProgress() = showProgress(true)

    fun showError(errorInfo: ErrorHelper.ErrorInfo) = showErrorInfo(errorInfo)

    /** The number was refused: the user is asked to check it and try again. */
    fun showRetryRequired()

    fun showRestoreError(
        errorTitle: String,
        errorMessage: String,
        restoreActionName: String,
        retryAction: (() -> Unit)?,
        retryActionName: String,
        onRestoreClickListener: () -> Unit,
        isCancelable: Boolean,
        logVkConnectCancelClick: () -> Unit
    )

    fun setCountry(country: Country)

    fun setPhoneText(phone: String)

    /** The countries to choose from, once the user asked for the list. */
    fun setCountries(countries: List<Country>)

    fun setContinueEnabled(enabled: Boolean)

    fun setChooseCountryEnable(enabled: Boolean)

    /** Each edit of the number, as a [com.vk.rx.TextChangeEvent]. */
    fun phoneInputEvents(): Observable<*>

    /** The countries that the view itself switches to. */
    fun countryChanges(): Observable<*>

    fun setupCountryPicker()
}
