/*
 * Shows countries as checkable text rows and reports a tapped row to the caller as a WebCountry.
 * The list is built once in the constructor from CountriesHelper, and each holder reads it by
 * adapter position both when binding and on click. setSelectedPosition only stores the value that
 * bind compares against, so rows show a new check state only when they are rebound.
 */
package com.vk.superapp.browser.internal.ui.identity.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.countries.CountriesHelper
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.core.extensions.onClick
import com.vk.superapp.api.dto.identity.WebCountry
import com.vk.superapp.browser.internal.ui.identity.views.CheckedTextView

internal class IdentityCountryAdapter(
    context: Context,
    private val selectCountry: (WebCountry) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only in init, so adapter positions map straight to indexes in this list.
     */
    private val countries = ArrayList<Country>()
    private var selectedPosition: Int? = null

    init {
        // The default country is put at index 0, then distinctBy keeps the first entry for each
        // name, so its later copy is dropped: with [A, B, C] and default B, the list becomes [B,
        // A, C].
        CountriesHelper.getCountries(context)
            .toMutableList()
            .also { it.add(0, CountriesHelper.getDefaultCountry(context, it)) }
            .distinctBy { it.name }
            .also(countries::addAll)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckedTextView(parent.context))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as Holder).bind(countries[position])
    override fun getItemCount() = countries.size

    private fun isSelected(position: Int) = this.selectedPosition == position

    fun setSelectedPosition(selectedPosition: Int?) {
        this.selectedPosition = selectedPosition
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                countries[adapterPosition]
                    .run { WebCountry(id, name, flagEmoji, lowercaseName, false) }
                    .also(selectCountry)
            }
        }
        fun bind(country: Country) {
            (itemView as CheckedTextView).setTextAndChecked(country.name, isSelected(country.id))
        }
    }
}
