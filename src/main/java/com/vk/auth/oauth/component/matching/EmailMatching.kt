/*
 * Declares email matching: startMatching runs from an Activity, reports through a callback and
 * returns a Disposable to cancel it, while isMatching checks an OAuthModel against a Context.
 */
package com.vk.auth.oauth.component.matching

import android.app.Activity
import android.content.Context
import com.vk.auth.oauth.component.model.OAuthModel
import io.reactivex.rxjava3.disposables.Disposable

interface EmailMatching {

    fun startMatching(activity: Activity, onResult: (Result) -> Unit): Disposable

    fun isMatching(context: Context, oAuthModel: OAuthModel): Boolean

    sealed class Result {
        class Failure(val throwable: Throwable) : Result()
    }

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance share
         * one EmailMatchingImpl.
         */
        private val instanceHolder = lazy { EmailMatchingImpl() }

        fun getInstance(): EmailMatching = instanceHolder.value
    }
}
