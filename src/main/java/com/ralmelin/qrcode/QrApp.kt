/*
 * Builds the app-wide Container once in onCreate, so it exists before any activity reads it.
 */
package com.ralmelin.qrcode

import android.app.Application
import com.ralmelin.qrcode.core.Container

class QrApp : Application() {
    /**
     * Lateinit, so reading it before onCreate throws.
     */
    lateinit var container: Container
        private set

    override fun onCreate() {
        super.onCreate()
        container = Container(this)
    }
}
