/*
 * Models export progress: idle, working, done with a message, or blocked with a reason.
 */
package com.ralmelin.qrcode.feature.create

sealed interface ExportState {
    data object Idle : ExportState
    data object Working : ExportState
    data class Done(val message: String) : ExportState
    data class Blocked(val reason: String) : ExportState
}
