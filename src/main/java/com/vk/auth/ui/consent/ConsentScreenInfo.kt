package com.vk.auth.ui.consent

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the user agrees to by confirming: the app [id]'s consent [text] and the access it asks for. */
@Parcelize
data class ConsentScreenInfo(val id: Int?, val text: String?, val scopes: List<Scope>) : Parcelable {
    @Parcelize
    data class Scope(val title: String) : Parcelable
}
