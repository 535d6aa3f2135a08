package com.vk.auth

import android.content.Context
import com.vk.auth.api.commands.AuthCommand
import com.vk.auth.main.AuthModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The base of a client's model: the app context and the sign-in API commands run off the main thread.
 */
abstract class BaseAuthModel(context: Context) : AuthModel {
    val appContext: Context = context.applicationContext

    /**
     * Runs [command] on an I/O thread when subscribed; its one result is emitted.
     */
    protected fun <T : Any> executeCommand(command: AuthCommand<T>): Observable<T> =
        Observable.fromCallable { command.execute() }.subscribeOn(Schedulers.io())
}
