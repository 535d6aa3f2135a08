/*
 * Checks the identity edit presenter and the label and country adapters. The io scheduler is
 * replaced by the trampoline, so server calls run on the calling thread. Results reach the view
 * object, which records saved cards, shown label lists and errors, and idle() runs whatever was
 * posted to the main looper. The kit API is signed in as user 42 with IdentityServer holding the
 * entries and labels.
 */
package com.vk.superapp.browser.internal.ui.identity

import android.content.Context
import android.os.Looper
import android.widget.TextView
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.auth.countries.CountriesHelper
import com.vk.superapp.api.dto.identity.WebCountry
import com.vk.superapp.api.dto.identity.WebIdentityCard
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.api.dto.identity.WebIdentityPhone
import com.vk.superapp.api.standin.IdentityServer
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.internal.ui.identity.adapters.IdentityCountryAdapter
import com.vk.superapp.browser.internal.ui.identity.adapters.IdentityLabelAdapter
import com.vk.superapp.browser.internal.ui.identity.fragments.IdentityEditView
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityEditContractCommon
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IdentityEditPresenterTest {

    private val server = IdentityServer()
    /**
     * A plain Fragment class is passed as the fragmentClass extra. The tests use this activity as
     * context, toast source and content holder.
     */
    private val activity = Robolectric.buildActivity(VkIdentityActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VkIdentityActivity::class.java).putExtra("fragmentClass", Fragment::class.java)).setup().get()
    private val saved = ArrayList<WebIdentityCard>()
    private val shown = ArrayList<List<WebIdentityLabel>>()
    private val errors = ArrayList<VKApiException>()
    /**
     * Records every call so the assertions can read what the presenter reported; showLabelsLoading
     * is ignored.
     */
    private val view = object : IdentityEditView {
        override val context: Context = activity
        override fun showLabelsLoading() = Unit
        override fun showLabels(labels: List<WebIdentityLabel>) { shown += labels }
        override fun showError(error: VKApiException) { errors += error }
        override fun onCardSaved(card: WebIdentityCard) { saved += card }
    }

    init {
        // Set in init, before any presenter is built, and undone by reset after each test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        signInToKitApi(MiniAppApiServer(UserId(42L), "+70001112233"), UserId(42L), server)
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aPhoneIsAddedThenEditedAndABadEditIsToldInAToast() {
        val presenter = VkIdentityEditContractCommon.PresenterImpl(view)
        val home = WebIdentityLabel(1, "home")
        // Id 0 adds a new phone; the saved card carries the number and the id the server gave it.
        presenter.savePhone(home, "+70001112233", 0)
        idle()
        val added = saved.single() as WebIdentityPhone
        assertEquals("+70001112233", added.number)

        // Passing added.id edits that entry in place, so the server afterwards holds one entry
        // with the new number.
        presenter.savePhone(home, "+70009998877", added.id)
        idle()
        assertEquals(listOf(WebIdentityPhone(home, "+70009998877", added.id)), server.entries)

        // An email edit for id 99, which the server lacks, adds no saved card beyond the two phone
        // saves. The failure is shown in a toast containing "No entry 99".
        presenter.saveEmail(home, "a@example.org", 99)
        idle()
        assertEquals(2, saved.size)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No entry 99"))
    }

    @Test
    fun labelsComeWithTheCustomOnesOnceAndAnUnknownTypeShowsTheError() {
        server.setLabels("phone", listOf(WebIdentityLabel(1, "home")))
        val presenter = VkIdentityEditContractCommon.PresenterImpl(view)
        // The custom label "dacha" comes after the server's labels.
        presenter.loadLabels("phone", arrayListOf(WebIdentityLabel(0, "dacha")))
        idle()
        // This load passes no custom labels and runs with no idle, yet the view gets the same
        // list, so both the server labels and "dacha" are kept from the first load.
        presenter.loadLabels("phone", arrayListOf())
        val expected = listOf(WebIdentityLabel(1, "home"), WebIdentityLabel(0, "dacha"))
        assertEquals(listOf(expected, expected), shown)

        // A fresh presenter loading labels of type "address" reports exactly one error to the
        // view.
        VkIdentityEditContractCommon.PresenterImpl(view).loadLabels("address", arrayListOf())
        idle()
        assertEquals(1, errors.size)
    }

    @Test
    fun theLabelListEndsWithTheCustomPlaceholderThatPicksAnEmptyLabel() {
        val picked = ArrayList<WebIdentityLabel>()
        val recycler = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // Two labels give three rows; the last row is the "Custom label" placeholder.
            adapter = IdentityLabelAdapter(listOf(WebIdentityLabel(1, "home"), WebIdentityLabel(2, "work")), picked::add)
        }
        activity.setContentView(recycler)
        idle()
        assertEquals(3, recycler.childCount)
        assertEquals("Custom label", (recycler.getChildAt(2) as TextView).text.toString())
        // Clicking the second row picks "work". Clicking the placeholder picks a label with id 0
        // and an empty name.
        recycler.getChildAt(1).performClick()
        recycler.getChildAt(2).performClick()
        assertEquals(listOf(WebIdentityLabel(2, "work"), WebIdentityLabel(0, "")), picked)
    }

    @Test
    fun theCountryListStartsWithTheDeviceCountryOnceAndAPickGivesIt() {
        val picked = ArrayList<WebCountry>()
        val adapter = IdentityCountryAdapter(activity, picked::add)
        val recycler = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(recycler)
        idle()
        // The item count equals the country count from CountriesHelper, so the device country
        // shown first is not listed a second time.
        assertEquals(CountriesHelper.getCountries(activity).size, adapter.itemCount)
        recycler.getChildAt(0).performClick()
        // The first row, the device country, is United States here, and its lowercaseName is the
        // lower-case form of the name.
        assertEquals("United States", picked.single().name)
        assertEquals("united states", picked.single().lowercaseName)
    }
}
