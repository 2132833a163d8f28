/*
 * Starts the app from one activity. On creation it reads the trace file given by
 * PlnbApp.crashFile. If that file exists, its text is shown in CrashReportScreen until the user
 * clears it. Otherwise PlnbNavHost switches between the "auth" and "planner" routes. It does so
 * both from TokenStore's login flow and from the screens' own callbacks. Route guards keep the two
 * paths from stacking the same route twice.
 */
package ru.alrero.plnb

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.flow
import ru.alrero.plnb.core.data.TokenStore
import ru.alrero.plnb.feature.auth.ui.AuthScreen
import ru.alrero.plnb.feature.main.ui.MainScreen
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Launcher: shows the kept crash trace if there is one, the app's navigation otherwise. */
@AndroidEntryPoint(androidx.activity.ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var tokenStore: TokenStore

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills tokenStore during super.onCreate, so the field is only read after this call.
        super.onCreate(savedInstanceState)
        val crashFile = PlnbApp.crashFile(this)
        setContent {
            // The file is read once and kept across recompositions. Setting log to null recomposes
            // into the nav host without reading the file again.
            var log by remember { mutableStateOf(crashFile.takeIf { it.exists() }?.readText()) }
            val shown = log
            // The file is deleted before the state is cleared, so the next launch does not show
            // the same trace again.
            if (shown != null) CrashReportScreen(shown) { crashFile.delete(); log = null }
            else PlnbNavHost(tokenStore)
        }
    }
}

/**
 * Главная навигация приложения.
 *
 * - [AuthScreen]    — экран авторизации (стартовый)
 * - [MainScreen]    — основной экран Planner после входа
 */
@Composable
private fun PlnbNavHost(tokenStore: TokenStore) {
    val nav = rememberNavController()

    // Реактивно следим за состоянием авторизации.
    // Поток сначала отдаёт null, потом значения true/false из TokenStore.
    val isLoggedIn by remember {
        flow<Boolean?> {
            emit(null)
            tokenStore.isLoggedIn.collect { emit(it) }
        }
    }.collectAsState(initial = null)

    // Редирект при смене состояния авторизации
    LaunchedEffect(isLoggedIn) {
        when (isLoggedIn) {
            // The guard stops a second navigation when onAuthorized has already moved to planner
            // for the same login. Example: back stack [auth] becomes [planner], so Back leaves the
            // app instead of returning to login.
            true  -> if (nav.currentDestination?.route != "planner") {
                nav.navigate("planner") { popUpTo("auth") { inclusive = true } }
            }
            false -> if (nav.currentDestination?.route != "auth") {
                // popUpTo(0) inclusive empties the whole back stack. Example: [planner] becomes
                // [auth]. The route check skips this when onLogout has already navigated.
                nav.navigate("auth") { popUpTo(0) { inclusive = true } }
            }
            null  -> Unit // ещё не узнали — не трогаем навигацию
        }
    }

    // While isLoggedIn is still null, the auth screen is the one on display. A stored login then
    // redirects to planner once TokenStore emits true.
    NavHost(navController = nav, startDestination = "auth") {

        composable("auth") {
            AuthScreen(
                onAuthorized = {
                    if (nav.currentDestination?.route != "planner") {
                        nav.navigate("planner") { popUpTo("auth") { inclusive = true } }
                    }
                }
            )
        }

        composable("planner") {
            MainScreen(
                onLogout = {
                    nav.navigate("auth") { popUpTo(0) { inclusive = true } }
                }
            )
        }
    }
}

/** Экран с текстом краша и кнопкой очистки */
@Composable
private fun CrashReportScreen(log: String, onClear: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF161616))
            .systemBarsPadding()
            .padding(16.dp),
    ) {
        Text(
            "КРАШ — стектрейс (сфотай и пришли)",
            color = Color(0xFFFF6B6B),
            fontSize = 15.sp,
        )
        Spacer(Modifier.height(10.dp))
        // weight(1f) gives the scrolling trace only the height left over, so the button below
        // stays on screen however long the log is.
        Box(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Text(
                log,
                color = Color(0xFFE6E9EE),
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
            )
        }
        Spacer(Modifier.height(10.dp))
        Button(onClick = onClear) { Text("Очистить и продолжить") }
    }
}
