/*
 * Extension entry points that give the DI scope of an application, activity, fragment or lookup
 * object. Each one calls the package-level function that the matching setter in com.vk.di.internal
 * last installed, so none of them works before that setter has run.
 */
package com.vk.di.context

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.vk.di.api.ApiContext
import com.vk.di.internal.activityContextFactory
import com.vk.di.internal.activityRootFactory
import com.vk.di.internal.apiContextFactory
import com.vk.di.internal.applicationContextFactory
import com.vk.di.internal.fragmentContextFactory
import com.vk.di.internal.fragmentViewContextFactory

fun Application.applicationDiContext(): DiContext = applicationContextFactory()

fun ComponentActivity.activityDiContext(): DiContext = activityContextFactory()

/**
 * The retained activity scope comes from the factory installed by setActivityRootFactory, not by
 * setActivityContextFactory.
 */
fun ComponentActivity.retainedActivityDiContext(): DiContext = activityRootFactory()

fun Fragment.fragmentDiContext(): DiContext = fragmentContextFactory()

fun Fragment.retainedFragmentDiContext(): DiContext = fragmentViewContextFactory()

/**
 * DiContexts.from reads the same installed apiContextFactory, so both routes reach one function.
 */
fun ApiContext.diContext(): DiContext = apiContextFactory()
