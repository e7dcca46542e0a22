package com.ralmelin.qrcode.feature.scanner

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FlashOff
import androidx.compose.material.icons.rounded.FlashOn
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.core.util.Clipboard
import java.util.concurrent.Executors
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * Full-bleed Scan tab: the preview fills the screen, only the controls sit above the bottom bar.
 * Without a camera or its permission the controls still show, so gallery import keeps working.
 */
@Composable
fun ScannerScreen(vm: ScannerViewModel, padding: PaddingValues, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val settings by vm.settings.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val camera = Manifest.permission.CAMERA
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, camera) == PackageManager.PERMISSION_GRANTED)
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { GalleryImport(context, uri, vm).importImage() }
    }
    LaunchedEffect(Unit) { if (!granted) permission.launch(camera) }

    // Each new result is copied once when auto-copy is on.
    val result = vm.result
    LaunchedEffect(result) {
        if (result != null && settings.autoCopy) Clipboard.copy(context, "Scanned code", result.raw)
    }

    Box(modifier.fillMaxSize().background(Color.Black)) {
        if (granted) {
            CameraPreview(vm, settings.frontCamera, Modifier.fillMaxSize())
        } else {
            Column(
                Modifier.align(Alignment.Center).contentWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Camera access is needed to scan codes.", color = Color.White, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { permission.launch(camera) }) { Text("Grant") }
            }
        }
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = padding.calculateBottomPadding() + 24.dp)
                .contentWidth()
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The error stays until the next import replaces it.
            vm.importError?.let { error ->
                Surface(color = MaterialTheme.colorScheme.errorContainer, shape = MaterialTheme.shapes.medium) {
                    Text(
                        error,
                        Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            Text("Point the camera at a code", color = Color.White, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                FilledTonalIconButton(onClick = vm::toggleTorch) {
                    Icon(if (vm.torchOn) Icons.Rounded.FlashOn else Icons.Rounded.FlashOff, contentDescription = "Torch")
                }
                FilledTonalIconButton(onClick = { gallery.launch("image/*") }) {
                    Icon(Icons.Rounded.PhotoLibrary, contentDescription = "Gallery")
                }
            }
        }
    }
}

/**
 * Binds a preview and a keep-only-latest analysis for the lens [front] picks, rebinding when it
 * changes and unbinding on leave. No camera (as under Robolectric) leaves the preview blank.
 */
@Composable
private fun CameraPreview(vm: ScannerViewModel, front: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val previewView = remember { PreviewView(context) }
    var camera by remember { mutableStateOf<Camera?>(null) }

    LaunchedEffect(front) {
        try {
            val provider = ProcessCameraProvider.awaitInstance(context)
            val executor = Executors.newSingleThreadExecutor()
            val scanner = BarcodeScanning.getClient(ScannerOptions)
            try {
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                    .also { it.setAnalyzer(executor, BarcodeAnalyzer(scanner, vm::onBarcode)) }
                val lens = if (front) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                provider.unbindAll()
                camera = provider.bindToLifecycle(owner, lens, preview, analysis)
                awaitCancellation()
            } finally {
                camera = null
                provider.unbindAll()
                executor.shutdown()
                scanner.close()
            }
        } catch (e: Exception) {
            // No camera: the screen and its buttons stay usable.
        }
    }
    val torchOn = vm.torchOn
    LaunchedEffect(camera, torchOn) { camera?.cameraControl?.enableTorch(torchOn) }

    AndroidView(factory = { previewView }, modifier = modifier)
}
