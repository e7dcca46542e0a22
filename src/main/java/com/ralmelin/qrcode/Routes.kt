/*
 * Route strings; form and design share the create/ prefix.
 */
package com.ralmelin.qrcode

/** Navigation route names. */
object Routes {
    const val SCAN = "scan"
    const val CREATE = "create"
    const val FORM = "create/form"
    const val DESIGN = "create/design"
    const val HISTORY = "history"
    const val SETTINGS = "settings"
}
