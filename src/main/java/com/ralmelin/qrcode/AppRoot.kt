/*
 * Hosts the app's Compose UI. It resolves the theme from settings and then builds a scaffold with
 * a top bar, an animated bottom tab bar and a NavHost over flat string routes. The settings,
 * create, scanner and history view models are obtained once here and handed to screens, so the
 * three create routes share one CreateViewModel's state. Text shared from outside is consumed once
 * to jump into the create form. Result sheets for a scan result or a selected history entry are
 * declared after the scaffold, so they appear over whatever route is showing.
 */
package com.ralmelin.qrcode

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralmelin.qrcode.core.ui.theme.QrCodeTheme
import com.ralmelin.qrcode.data.db.ScanEntity
import com.ralmelin.qrcode.data.prefs.ThemeMode
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.parser.RawPayloadParser
import com.ralmelin.qrcode.feature.create.ContentFormScreen
import com.ralmelin.qrcode.feature.create.CreateScreen
import com.ralmelin.qrcode.feature.create.CreateViewModel
import com.ralmelin.qrcode.feature.design.DesignScreen
import com.ralmelin.qrcode.feature.history.HistoryScreen
import com.ralmelin.qrcode.feature.history.HistoryViewModel
import com.ralmelin.qrcode.feature.result.ResultSheet
import com.ralmelin.qrcode.feature.scanner.ScannerScreen
import com.ralmelin.qrcode.feature.scanner.ScannerViewModel
import com.ralmelin.qrcode.feature.settings.SettingsScreen
import com.ralmelin.qrcode.feature.settings.SettingsViewModel

/**
 * List order is the bottom-bar order, and these routes alone decide isTab, so each must match a
 * NavHost route string exactly.
 */
private val TABS = listOf(
    Tab("scan", "Scan", Icons.Rounded.QrCodeScanner),
    Tab("create", "Create", Icons.Rounded.AddCircleOutline),
    Tab("history", "History", Icons.Rounded.History),
)

/** A bottom-bar tab: its route, label and icon. */
private data class Tab(val route: String, val label: String, val icon: ImageVector)

@Composable
fun AppRoot(sharedText: String? = null) {
    val settingsVm: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory)
    val settings by settingsVm.settings.collectAsStateWithLifecycle()
    // SYSTEM reads isSystemInDarkTheme, so it recomposes when the device setting changes, while
    // LIGHT forces false even on a dark device.
    val dark = when (settings.themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

    QrCodeTheme(darkTheme = dark, dynamicColor = settings.dynamicColor) {
        AppScaffold(settingsVm, dark, sharedText)
    }
}

@Composable
private fun AppScaffold(settingsVm: SettingsViewModel, dark: Boolean, sharedText: String?) {
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    val route = backStack?.destination?.route

    // These are obtained outside the NavHost destinations, so each screen receives the same
    // instance rather than one scoped to its back stack entry; create/form and create/design
    // depend on this to see what start or startShared set up.
    val createVm: CreateViewModel = viewModel(factory = CreateViewModel.Factory)
    val scannerVm: ScannerViewModel = viewModel(factory = ScannerViewModel.Factory)
    val historyVm: HistoryViewModel = viewModel(factory = HistoryViewModel.Factory)

    // Once the nav graph is composed, open the create form with the shared text.
    var sharedConsumed by rememberSaveable { mutableStateOf(false) }
    // The effect is keyed on route because route is null until the NavHost has composed; it reruns
    // once the first destination appears.
    LaunchedEffect(sharedText, route) {
        // The flag is set before navigating, so later route changes that relaunch this effect do
        // nothing. Because it is held in rememberSaveable, a recreated composition keeps it and
        // does not reopen the form.
        if (!sharedConsumed && !sharedText.isNullOrBlank() && route != null) {
            sharedConsumed = true
            createVm.startShared(sharedText)
            navController.navigate("create/form")
        }
    }

    // Only scan, create and history count as tabs; a null route or any create subroute or settings
    // hides the bottom bar and shows a back button.
    val isTab = route in TABS.map { it.route }
    val fullBleed = route == "scan"

    // System bar icons follow the theme; the full-bleed scan screen always gets light status bar icons.
    val view = LocalView.current
    // This runs after every successful recomposition, so bar icon colors update whenever dark or
    // the route changes.
    SideEffect {
        val window = (view.context as Activity).window
        val controller = WindowCompat.getInsetsController(window, view)
        // A false value asks for light icons. For example, a light theme on scan gives !false &&
        // !true = false, so the icons stay light over the camera view; a light theme on history
        // gives true.
        controller.isAppearanceLightStatusBars = !dark && !fullBleed
        controller.isAppearanceLightNavigationBars = !dark
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            if (fullBleed) return@Scaffold
            TopAppBar(
                title = { Text(titleFor(route)) },
                navigationIcon = {
                    if (!isTab) {
                        // This is shown on create/form, create/design and settings, and pops back
                        // to whichever route opened them.
                        IconButton(onClick = { navController.navigateUp() }) {
                            BackIcon()
                        }
                    }
                },
                actions = {
                    if (route == "history") {
                        IconButton(onClick = { navController.navigate("settings") }) {
                            SettingsIcon()
                        }
                    }
                },
            )
        },
        bottomBar = {
            AnimatedVisibility(
                visible = isTab,
                enter = slideInVertically { it },
                exit = slideOutVertically { it },
            ) {
                NavigationBar {
                    TABS.forEach { tab ->
                        val selected = backStack?.destination?.hierarchy?.any { it.route == tab.route } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Tapping Create while on history pops history, saving its
                                    // state, down to the start destination scan, then pushes
                                    // create. restoreState brings back any state saved for that
                                    // tab, and launchSingleTop stops a reselected tab from
                                    // stacking a duplicate.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "scan",
            modifier = Modifier.fillMaxSize(),
        ) {
            // The Scaffold padding is passed into each screen instead of being applied to NavHost,
            // which lets scan draw edge to edge while the others inset their content.
            composable("scan") { ScannerScreen(scannerVm, padding, Modifier.fillMaxSize()) }
            composable("create") {
                CreateScreen(
                    onOpen = { kind ->
                        createVm.start(kind)
                        navController.navigate("create/form")
                    },
                    contentPadding = padding,
                )
            }
            composable("create/form") {
                ContentFormScreen(
                    viewModel = createVm,
                    onContinue = { navController.navigate("create/design") },
                    contentPadding = padding,
                )
            }
            composable("create/design") { DesignScreen(createVm, padding) }
            composable("history") {
                HistoryScreen(
                    vm = historyVm,
                    onOpenDetail = { entry -> historyVm.select(entry) },
                    contentPadding = padding,
                )
            }
            composable("settings") { SettingsScreen(settingsVm, padding) }
        }
    }

    // Global sheets, hosted here so they cover every route.
    scannerVm.result?.let { result ->
        ResultSheet(barcode = result, onDismiss = scannerVm::dismissResult)
    }
    // Each sheet is driven only by its view model's nullable state, so dismissing clears that
    // state. Both can be non-null at the same time.
    historyVm.selected?.let { entry ->
        ResultSheet(barcode = entry.toParsedBarcode(), onDismiss = { historyVm.select(null) })
    }
}

/**
 * The else branch covers scan and a null route; scan never shows a top bar, so in practice "QR
 * Code" appears only before the first destination resolves.
 */
private fun titleFor(route: String?): String = when (route) {
    "create" -> "Create"
    "create/form" -> "Details"
    "create/design" -> "Design"
    "history" -> "History"
    "settings" -> "Settings"
    else -> "QR Code"
}

/**
 * This re-parses the stored raw payload with its format and kind on every recomposition while the
 * history sheet is open, rather than keeping a parsed copy.
 */
private fun ScanEntity.toParsedBarcode(): ParsedBarcode =
    RawPayloadParser.parse(raw, format, kind)
