package com.ralmelin.qrcode.core.util

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** Short vibration and beep for an accepted scan, each only when asked for; failures are ignored. */
class Feedback(private val context: Context) {
    // One generator is kept, as each holds a native audio resource.
    private val tone by lazy { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80) }

    fun onDetected(vibrate: Boolean, beep: Boolean) {
        if (vibrate) runCatching {
            // VibratorManager exists from API 31; before that the Vibrator service is used
            // directly.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                context.getSystemService(Vibrator::class.java)
            }
            vibrator?.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        // The tone generator is first created here, inside runCatching, so a failing constructor
        // is swallowed too and retried on the next beep.
        if (beep) runCatching { tone.startTone(ToneGenerator.TONE_PROP_BEEP, 120) }
    }
}
