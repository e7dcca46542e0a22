/*
 * Lists the two export formats: a PNG image or a PDF document.
 */
package com.ralmelin.qrcode.feature.create

enum class ExportFormat { PNG, PDF }
