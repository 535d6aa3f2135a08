/*
 * Shows a mini app's action menu in a bottom sheet. The sheet builds the row models, and the
 * adapter turns each model's class into a view type, a holder and that holder's bind. Clicks on
 * the rows come back to the sheet as its MenuActionListener. An action click starts one API call,
 * and the end of that call, success or failure, dismisses the sheet. Dismissing also clears any
 * call still running.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.util.Screen
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/** The rows of the action menu, each by its holder. */
internal class ActionMenuAdapter(private val listener: MenuActionListener, private val items: List<MenuModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One controller, shared by every action row holder that this adapter creates.
     */
    private val onboarding = OnboardingController()

    /**
     * The when covers each subclass of the sealed MenuModel, so every row gets one of the three
     * types below.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is MenuModel.HeaderItem -> HEADER
        is MenuModel.OtherActionsItem -> ACTION
        is MenuModel.RecommendationsItem -> RECOMMENDATIONS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER -> MenuHeaderViewHolder(listener, inflater, parent)
            ACTION -> OtherActionViewHolder(listener, onboarding, inflater, parent)
            else -> RecommendationsViewHolder(listener, inflater, parent)
        }
    }

    /**
     * The cast holds because the holder was made for this position's view type, which
     * getItemViewType took from the same item's class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is MenuModel.HeaderItem -> (holder as MenuHeaderViewHolder).bind(item)
            is MenuModel.OtherActionsItem -> (holder as OtherActionViewHolder).bind(item)
            is MenuModel.RecommendationsItem -> (holder as RecommendationsViewHolder).bind(item)
        }
    }

    override fun getItemCount() = items.size

    private companion object {
        const val HEADER = 0
        const val ACTION = 1
        const val RECOMMENDATIONS = 2
    }
}

/**
 * A mini app's action menu: its header and the actions that the page didn't disable ([disabledActions],
 * by their names). An action is done through the app's API calls and closes the menu.
 */
internal class ActionMenuSheet(context: Context, private val app: WebApiApplication, disabledActions: List<String>) :
    BottomSheetDialog(context), MenuActionListener {

    private val disposables = CompositeDisposable()

    init {
        // The header always comes first, with the icon picked for a 40dp width (its url is null
        // when there is none). The actions of MENU_ACTIONS follow in that order, less any whose
        // value is in disabledActions; ["allow_badges"], for example, leaves the disallow and add
        // rows.
        val items = listOf(MenuModel.HeaderItem(app.title, app.icon.getImageByWidth(Screen.dp(40))?.url, false)) +
            MENU_ACTIONS.filter { it.value !in disabledActions }.map { MenuModel.OtherActionsItem(it) }
        setContentView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ActionMenuAdapter(this@ActionMenuSheet, items)
        })
        // Clearing on dismiss disposes of calls still running, so a late result does not call back
        // into this sheet.
        setOnDismissListener { disposables.clear() }
    }

    override fun isCompact() = false

    override fun onHeaderClick() = Unit

    override fun onOtherActionClick(action: OtherAction) {
        val api = SuperappBridges.superappApi.app
        // ADD_TO_PROFILE, the only other action the menu lists, falls through to addToMenu.
        val call: Observable<*> = when (action) {
            OtherAction.ALLOW_BADGES -> api.setAppAllowed(app.id, true)
            OtherAction.DISALLOW_BADGES -> api.setAppAllowed(app.id, false)
            else -> api.addToMenu(app.id)
        }
        // The result arrives on the main thread, and the sheet is dismissed whether the call
        // succeeded or failed; the value itself is never read.
        disposables.add(call.observeOn(AndroidSchedulers.mainThread()).subscribe({ dismiss() }, { dismiss() }))
    }

    override fun onRecommendationClick(item: RecommendationItem) = dismiss()

    private companion object {
        /** The actions the menu offers: those the app's API calls can do. */
        val MENU_ACTIONS = listOf(OtherAction.ALLOW_BADGES, OtherAction.DISALLOW_BADGES, OtherAction.ADD_TO_PROFILE)
    }
}
