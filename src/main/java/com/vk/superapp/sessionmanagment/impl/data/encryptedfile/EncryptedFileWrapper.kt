/*
 * Reads text from an app-private file encrypted with androidx EncryptedFile. The file path and the
 * EncryptedFile object are built lazily on first use. read() takes the read lock, returns null
 * when the file is absent, and otherwise decrypts the whole stream into a string. Creation and
 * read failures are logged and reported to sessionStatInteractor; a failed read yields null
 * instead of throwing.
 */
package com.vk.superapp.sessionmanagment.impl.data.encryptedfile

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import com.vk.log.L
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.ExceptionStackTraces
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.LazyThreadSafetyMode
import kotlin.concurrent.read

internal class EncryptedFileWrapper(
    context: Context,
    fileName: String,
    private val sessionStatInteractor: SessionStatInteractor
) {

    /**
     * The name is derived from fileName; for example, "session" becomes
     * filesDir/encrypted_session.json.
     */
    private val file by lazy(LazyThreadSafetyMode.NONE) {
        File(context.filesDir, "encrypted_$fileName.json")
    }

    // Creation is retried once; each failure is logged and reported before the last one is rethrown
    @Suppress("TooGenericExceptionCaught")
    private val encryptedFile by lazy(LazyThreadSafetyMode.NONE) {
        try {
            createEncryptedFile(context)
        } catch (t: Throwable) {
            L.error(t, "EF_create_encrypted_file_1")
            sessionStatInteractor.trackEvent(
                mapOf(
                    "action" to "EF_create_encrypted_file_1",
                    "stacktrace" to ExceptionStackTraces.getStackTrace(t)
                )
            )
            try {
                createEncryptedFile(context)
            } catch (t: Throwable) {
                L.error(t, "EF_create_encrypted_file_2")
                sessionStatInteractor.trackEvent(
                    mapOf(
                        "action" to "EF_create_encrypted_file_2",
                        "stacktrace" to ExceptionStackTraces.getStackTrace(t)
                    )
                )
                // If this throws, the lazy stays uninitialized, so the next access of
                // encryptedFile runs both attempts again; read() catches the rethrow and returns
                // null.
                throw t
            }
        }
    }

    private val lock = ReentrantReadWriteLock()

    private val metaPreferences by lazy(LazyThreadSafetyMode.NONE) {
        context.getSharedPreferences("encrypted_file_meta", Context.MODE_PRIVATE)
    }

    /**
     * The file's text; null when there is no file yet, or when it can't be opened or read (reported as
     * "EF_read").
     */
    @Suppress("TooGenericExceptionCaught")
    fun read(): String? = lock.read {
        // This check comes before encryptedFile is touched, so a missing file returns null without
        // building the key or reporting anything.
        if (!file.exists()) return null
        try {
            // The whole file is read into memory and decoded with the platform default charset.
            encryptedFile.openFileInput().use { String(it.readBytes()) }
        } catch (t: Throwable) {
            L.error(t, "EF_read")
            sessionStatInteractor.trackEvent(
                mapOf("action" to "EF_read", "stacktrace" to ExceptionStackTraces.getStackTrace(t))
            )
            null
        }
    }

    /**
     * MasterKeys.getOrCreate creates the AES-256-GCM master key in the Android Keystore if it does
     * not exist yet, so the first build can be slow or fail on keystore errors.
     */
    private fun createEncryptedFile(context: Context): EncryptedFile =
        EncryptedFile.Builder(
            file,
            context,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        )
            .build()
}
