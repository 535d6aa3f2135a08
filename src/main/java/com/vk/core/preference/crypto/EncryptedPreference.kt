package com.vk.core.preference.crypto

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantLock

object EncryptedPreference {
	/**
	 * Holds the handle to the warming task when initialize() was called with warming enabled.
	 */
	private var initTask: Future<*>? = null

	private val lock = ReentrantLock()

	@Volatile
	private var initialized = false

	/**
	 * Reading this before initialize() throws UninitializedPropertyAccessException.
	 */
	lateinit var sharedPreferences: SharedPreferences

	private fun initEncryptedStore(
		applicationContext: Context,
		sharedPreferences: SafeEncryptedPreferences
	) {
		EncryptedPrefsStore(applicationContext)
			.store("EncryptedPreference2", { true }, sharedPreferences)
	}

	/**
	 * Runs on the init executor.
	 */
	private fun loadPreferences(sharedPreferences: SafeEncryptedPreferences) {
		sharedPreferences.load()
	}

	/**
	 * Starts initialization; does nothing if already initialized.
	 * @param context Context used to create the preferences
	 * @param initExecutor Executor the preferences are loaded on
	 * @param enableSharedPreferencesWarming Also submits the encrypted store warming to initExecutor
	 */
	fun initialize(
		context: Context,
		initExecutor: ExecutorService,
		enableSharedPreferencesWarming: Boolean
	) {
		this.lock.lock()
		try {
			// Checked under the lock so concurrent callers create only one
			// SafeEncryptedPreferences; later calls keep the first context and executor.
			if (this.initialized) {
				return
			}
			val prefs = SafeEncryptedPreferences(context, "EncryptedPreference2")
			if (enableSharedPreferencesWarming) {
				// Submitted before the load task, so on a single-thread executor warming runs
				// first.
				this.initTask = initExecutor.submit(
					Runnable {
						EncryptedPreference.initEncryptedStore(context, prefs)
					}
				)
			}
			initExecutor.submit(
				Runnable {
					EncryptedPreference.loadPreferences(prefs)
				}
			)
			// Published right after submitting, so callers can get prefs while load() is still
			// queued.
			this.sharedPreferences = prefs
			this.initialized = true
		} finally {
			this.lock.unlock()
		}
	}
}
