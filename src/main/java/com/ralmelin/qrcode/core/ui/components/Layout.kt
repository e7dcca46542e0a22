package com.ralmelin.qrcode.core.ui.components

import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Maximum content width on wide screens, so content sits in a capped column
 *  instead of stretching edge to edge. */
val ContentMaxWidth = 640.dp

/** Caps the receiver's width at [ContentMaxWidth]. */
fun Modifier.contentWidth(): Modifier = widthIn(max = ContentMaxWidth)
