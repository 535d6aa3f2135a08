/*
 * Wraps another AccountManagerRepository so that token and secret are AES-GCM encrypted and
 * Base64-encoded before add and update reach the delegate, and decrypted after get reads them
 * back. Existence checks, removal and context pass straight through. The key is built lazily on
 * first crypto use from the fingerprint for the delegate's context. Crypto or delegate failures
 * are logged and turned into null or an empty list instead of being thrown.
 */
package com.vk.accountmanager.data.encryption

import android.accounts.Account
import android.content.Context
import android.util.Base64
import com.vk.accountmanager.data.AccountData
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfoUtils
import com.vk.superapp.core.utils.WebLogger
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class AccountManagerEncryptionDecorator(
    private val delegate: AccountManagerRepository
) : AccountManagerRepository {

    // Ключ шифрования из первых 16 символов отпечатка приложения
    private val secretKey: ByteArray by lazy {
        val fingerprint = SilentAuthInfoUtils.getFingerprint(context)
            ?: throw IllegalStateException("Secret Key for account manager cannot be created")
        // AES accepts only 16, 24 or 32 byte keys, so a fingerprint shorter than 16 characters
        // makes cipher.init throw.
        fingerprint.take(16).toByteArray()
    }

    private fun decrypt(encrypted: String): String {
        val encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val keySpec = SecretKeySpec(secretKey, "AES") // ключ 16 байт (AES-128)
        // The 128-bit GCM tag is checked in doFinal, so data written with another key or altered
        // data throws here instead of returning garbage.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, GCMParameterSpec(128, fixedIv))
        return String(cipher.doFinal(encryptedBytes))
    }

    private fun encrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(secretKey, "AES"),
            GCMParameterSpec(128, fixedIv)
        )
        val encryptedBytes = cipher.doFinal(data.toByteArray())
        // Base64.DEFAULT adds line breaks, which decode with the same flag accepts.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    override fun getAccount(userId: UserId): AccountData? {
        return try {
            val accountData = delegate.getAccount(userId)
            // Both fields must decrypt, so one bad field makes the whole account null.
            accountData?.let {
                it.copy(token = decrypt(it.token), secret = decrypt(it.secret))
            }
        } catch (ex: Exception) {
            WebLogger.logThrowable(ex)
            null
        }
    }

    override fun getAccounts(): List<AccountData> {
        return try {
            // An entry that fails to decrypt is dropped and the rest are kept. The outer catch
            // covers a failing delegate.
            delegate.getAccounts().mapNotNull { data ->
                try {
                    data.copy(token = decrypt(data.token), secret = decrypt(data.secret))
                } catch (ex: Exception) {
                    WebLogger.logThrowable(ex)
                    null
                }
            }
        } catch (ex: Exception) {
            WebLogger.logThrowable(ex)
            emptyList()
        }
    }

    override val context: Context
        get() = delegate.context

    /**
     * No decryption here, so this can be true while getAccount returns null.
     */
    override fun hasAccount(userId: UserId): Boolean {
        return delegate.hasAccount(userId)
    }

    override fun removeAccount(data: AccountData): Account? = delegate.removeAccount(data)

    override fun addAccount(data: AccountData): Account? {
        return try {
            // Both fields are encrypted before the delegate is called, so an encryption failure
            // stores nothing.
            val token = encrypt(data.token)
            val secret = encrypt(data.secret)
            return delegate.addAccount(
                data.copy(
                    token = token,
                    secret = secret
                )
            )
        } catch (ex: Exception) {
            WebLogger.logThrowable(ex)
            null
        }
    }

    override fun updateAccount(data: AccountData): Account? {
        return try {
            val token = encrypt(data.token)
            val secret = encrypt(data.secret)
            return delegate.updateAccount(
                data.copy(
                    token = token,
                    secret = secret
                )
            )
        } catch (ex: Exception) {
            WebLogger.logThrowable(ex)
            null
        }
    }

    companion object {
        @Deprecated("Fixed IV is reused for every encryption")
        private val fixedIv = "ecosystem.iv".toByteArray()
    }
}
