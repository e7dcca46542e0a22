package com.ralmelin.qrcode

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

/** Starts MainActivity as the launcher does, or as a share of [shared] text (ACTION_SEND text/plain). */
fun launchApp(shared: String? = null): ActivityScenario<MainActivity> {
    val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    if (shared == null) {
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    } else {
        // The text travels in EXTRA_TEXT under ACTION_SEND with type text/plain, the way a share
        // sheet sends it.
        intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared)
    }
    return ActivityScenario.launch(intent)
}
