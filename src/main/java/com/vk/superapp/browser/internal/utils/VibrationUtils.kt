package com.vk.superapp.browser.internal.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Plays the taptic patterns that a page asks for on the device's vibrator.
 */
class VibrationUtils {

    /** Each pattern's waveform (off/on milliseconds) and the system effect that stands for it. */
    enum class VibrationPattern(val timings: LongArray, val effect: Int) {
        LIGHT(longArrayOf(0, 10), VibrationEffect.EFFECT_TICK),
        MEDIUM(longArrayOf(0, 20), VibrationEffect.EFFECT_CLICK),
        HEAVY(longArrayOf(0, 40), VibrationEffect.EFFECT_HEAVY_CLICK),
        SUCCESS(longArrayOf(0, 20, 60, 20), VibrationEffect.EFFECT_DOUBLE_CLICK),
        WARNING(longArrayOf(0, 40, 80, 20), VibrationEffect.EFFECT_DOUBLE_CLICK),
        ERROR(longArrayOf(0, 40, 60, 40, 60, 40), VibrationEffect.EFFECT_HEAVY_CLICK),
        SELECTION(longArrayOf(0, 5), VibrationEffect.EFFECT_TICK)
    }

    /**
     * Plays [pattern]: the system effect where the vibrator has it, else its waveform unless
     * [disableFallback]. False when there is no vibrator or nothing could be played.
     */
    fun vibrate(context: Context, pattern: VibrationPattern, disableFallback: Boolean): Boolean {
        @Suppress("DEPRECATION")
        val vibrator = (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.takeIf { it.hasVibrator() }
            ?: return false
        val hasEffect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            vibrator.areAllEffectsSupported(pattern.effect) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES
        when {
            hasEffect -> vibrator.vibrate(VibrationEffect.createPredefined(pattern.effect))
            disableFallback -> return false
            else -> vibrator.vibrate(VibrationEffect.createWaveform(pattern.timings, -1))
        }
        return true
    }
}
