package com.ralmelin.qrcode.core

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralmelin.qrcode.QrApp

/** Pulls the app [Container] out of creation extras so a ViewModel can get its
 *  dependencies without a DI framework. */
val CreationExtras.container: Container
    get() = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as QrApp).container
