/*
 * Makes the splash ad's web view visible and detaches the placeholder image from its parent,
 * packaged as a no-argument function object that can be passed wherever a callback is expected.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

class HideSplashImageAction(private val imageView: ImageView?, private val controller: SplashAdController) :
    () -> Unit {
    override fun invoke() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // If imageView is null or its parent is not a ViewGroup, only the web view is made
            // visible.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.removeView(imageView)
        } catch (e: Throwable) {
            // Failures while swapping the splash image for the web view are logged or dropped, never rethrown
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }
}
