package com.vk.di.context

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.vk.di.api.ApiContext

/**
 * Finds the DI context of an [ApiContext]: an attached fragment's, the activity's of a view or activity, else the app's.
 */
class DiContextResolver(private val appScope: DiContext, factory: DiContextFactory) {
    fun resolve(apiContext: ApiContext): DiContext = when (apiContext) {
        // A fragment not yet attached (still being constructed) has only the app's scope
        is Fragment -> if (apiContext.host != null) apiContext.fragmentDiContext() else appScope
        is ComponentActivity -> apiContext.activityDiContext()
        is View -> apiContext.context.findComponentActivity()?.activityDiContext() ?: appScope
        else -> appScope
    }

    private tailrec fun Context.findComponentActivity(): ComponentActivity? = when (this) {
        is ComponentActivity -> this
        is ContextWrapper -> baseContext.findComponentActivity()
        else -> null
    }
}
