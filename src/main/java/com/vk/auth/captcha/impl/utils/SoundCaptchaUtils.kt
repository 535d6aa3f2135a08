package com.vk.auth.captcha.impl.utils

import android.net.Uri
import android.system.Os
import android.system.OsConstants
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileDescriptor
import java.net.URL
import java.util.Locale

/** Asks for the sound in the device's language. */
internal fun Uri.Builder.appendDefaults(): Uri.Builder =
    appendQueryParameter("lang", Locale.getDefault().language)

/** Asks the server for a new sound in place of the one already heard. */
internal fun Uri.Builder.appendRefresh(): Uri.Builder =
    appendQueryParameter("refresh", "1")

/**
 * Downloads [url] into a temporary file off the main thread and hands an open descriptor of it
 * back on the main thread. The file is deleted at once; the open descriptor keeps its data.
 */
internal fun downloadSoundDescriptor(url: String): Single<FileDescriptor> =
    Single.fromCallable {
        val file = File.createTempFile("sound_captcha", ".mp3")
        try {
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            Os.open(file.path, OsConstants.O_RDONLY, 0)
        } finally {
            file.delete()
        }
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
