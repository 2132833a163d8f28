/*
 * Draws a quotes screen in Compose with two tabs: a paged "selection" and a favorites list, plus
 * two small icons drawn on a Canvas. QuotesScreen holds the seed, page, hasMore and loading flags
 * and two snapshot lists. Each time it becomes visible it loads favorites, then page 0 under a
 * fresh random seed. nextPage either moves to the next page of the same seed or starts over with a
 * new seed. toggleFav changes both lists locally first and only then calls setFavorite in the
 * background. The row, tab and button composables hold no data state; they only render what they
 * are given and report taps back through callbacks.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import ru.alrero.plnb.core.network.QuoteDto
import ru.alrero.plnb.core.network.QuotesPageDto

// ─── Палитра экрана цитат ───
private val QInk = Color(0xFF1C1B1A)
private val QSub = Color(0x80000000)                     // вторичный текст
private val QLine = Color(0x1A000000)                    // хэйрлайн
/**
 * Screen background, and also KeysIcon's default bg, which it uses for the bottom of the head
 * gloss and for the ring highlight so both blend into the screen.
 */
private val QBg = Color(0xFFEFEEE9)

/** Иконка «Ключи»: два ключа на кольце — линией, головки с глянцевой заливкой. */
@Composable
fun KeysIcon(size: Dp = 24.dp, tint: Color = QInk, bg: Color = QBg) {
    Canvas(Modifier.size(size)) {
        // Shapes are laid out on a 0–100 grid scaled by u; for a 100 px wide canvas u = 1, so the
        // ring centre is (46, 27) px and R is 15.5 px.
        val u = this.size.width / 100f
        // The stroke width comes from density rather than u, so it stays 1.4 dp at any icon size.
        val sw = 1.4f * density
        val C = pt(u, 46f, 27f)
        val R = 15.5f * u

        // Ключ: головка с глянцевой заливкой, стержень и два зубца; o — точка на кольце, angle — поворот ключа.
        fun keyShape(o: Offset, angle: Float, dir: Float, len: Float) {
            // The gloss fill is drawn before the outline so the fill cannot cover the stroke.
            drawCircle(gloss(bg, o.y, 5.8f * u), radius = 5.8f * u, center = o)
            drawCircle(tint, radius = 5.8f * u, center = o, style = Stroke(width = sw))
            // The shaft runs in the key's local frame, where +y points away from the ring, from
            // the head's edge (5.8) out to len.
            drawLine(tint, rot(u, 0f, 5.8f, angle, o), rot(u, 0f, len, angle, o), strokeWidth = sw)
            // Teeth sit at len−15 and len−6 with lengths 8 and 6; dir flips which side they point
            // to, so the two keys mirror each other.
            drawLine(tint, rot(u, 0f, len - 15f, angle, o), rot(u, 8f * dir, len - 15f, angle, o), strokeWidth = sw)
            drawLine(tint, rot(u, 0f, len - 6f, angle, o), rot(u, 6f * dir, len - 6f, angle, o), strokeWidth = sw)
        }

        // Ring angles turn clockwise from +x because screen y grows downward; at 40° the point is
        // C + R·(0.766, 0.643), below and right of the centre.
        keyShape(onRing(C, R, 104f), 5f, -1f, 44f)
        keyShape(onRing(C, R, 40f), -28f, 1f, 38f)
        // Кольцо и блик — дуга цветом фона поверх штриха.
        drawCircle(tint, radius = R, center = C, style = Stroke(width = sw))
        // A 26° arc from 200° is drawn in the background colour over the ring, slightly thinner
        // than the ring stroke, and reads as a highlight.
        drawArc(
            color = bg,
            startAngle = 200f, sweepAngle = 26f, useCenter = false,
            topLeft = Offset(C.x - R, C.y - R), size = Size(R * 2f, R * 2f),
            style = Stroke(width = sw * 0.9f)
        )

    }
}

/**
 * Turns a grid point into pixels.
 */
private fun pt(u: Float, x: Float, y: Float) = Offset(x * u, y * u)
/**
 * Rotates the local point (px, py) by deg about the origin, scales it by u and moves it to c; for
 * example (0, 10) at 90° gives (c.x − 10u, c.y), and at 0° the point lies straight below c.
 */
private fun rot(u: Float, px: Float, py: Float, deg: Float, c: Offset): Offset {
    // Degrees to radians (π/180).
    val r = deg * 0.017453292f
    val cos = cos(r); val sin = sin(r)
    return Offset(c.x + (px * cos - py * sin) * u, c.y + (px * sin + py * cos) * u)
}

/** Вертикальный глянец предмета: от белого сверху к фону снизу. */
private fun gloss(bg: Color, cy: Float, r: Float) =
    Brush.verticalGradient(listOf(Color.White, bg), startY = cy - r, endY = cy + r)

/**
 * Unlike rot, R is already in pixels, so no scaling by u is applied here.
 */
private fun onRing(c: Offset, R: Float, deg: Float): Offset {
    val r = deg * 0.017453292f
    return Offset(c.x + R * cos(r), c.y + R * sin(r))
}

/** Звезда: заполненная или контурная. */
@Composable
private fun StarMark(filled: Boolean, size: Dp = 17.dp) {
    Canvas(Modifier.size(size)) {
        // Half the smaller side, so the star fits a canvas that is not square.
        val r = this.size.minDimension / 2f
        val cx = this.size.width / 2f;
        val cy = this.size.height / 2f
        val path = Path()
        // Ten vertices 36° apart alternate between the outer radius (0.96r) and the inner radius
        // (0.42r), starting at −90°, which gives a five-pointed star with one point straight up.
        repeat(10) { i ->
            val rr = if (i % 2 == 0) r * 0.96f else r * 0.42f
            val a = (-90f + i * 36f) * 0.017453292f
            val x = cx + rr * cos(a)
            val y = cy + rr * sin(a)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        // A filled star (favorite) is darker than the outline-only star.
        if (filled) drawPath(path, QInk.copy(alpha = 0.72f))
        else drawPath(path, QInk.copy(alpha = 0.45f), style = Stroke(width = 1.0f * density))
    }
}

/**
 * Экран цитат: постраничная подборка с кнопкой «ещё 10 цитат»;
 * тап по звезде добавляет/убирает цитату в «Избранное».
 */
@Composable
fun QuotesScreen(
    visible: Boolean, onBack: () -> Unit,
    loadPage: suspend (seed: Long, page: Int) -> QuotesPageDto?,
    loadFavorites: suspend () -> List<QuoteDto>,
    setFavorite: suspend (QuoteDto, Boolean) -> Unit
) {
    // Coroutines launched here belong to the composition and are cancelled when the screen leaves
    // it.
    val scope = rememberCoroutineScope()
    // seed and page describe the current position in the server-side selection; they change only
    // after a successful load, so a failed request keeps the old position.
    var seed by remember { mutableStateOf(0L) }
    var page by remember { mutableStateOf(0) }
    var hasMore by remember { mutableStateOf(true) }
    // Blocks overlapping nextPage calls and picks the placeholder and button labels.
    var loading by remember { mutableStateOf(false) }
    var showFavorites by remember { mutableStateOf(false) }
    // Holds only the current page: each load replaces the list rather than appending to it.
    val quotes = remember { mutableStateListOf<QuoteDto>() }
    val favorites = remember { mutableStateListOf<QuoteDto>() }
    val listState = rememberLazyListState()

    // Re-runs whenever visible changes; when the screen is hidden it returns at once.
    LaunchedEffect(visible) {
        if (!visible) return@LaunchedEffect
        // If loading favorites fails or returns null, the current favorites list is left as it is.
        runCatching { loadFavorites() }.getOrNull()?.let { f -> favorites.clear(); favorites.addAll(f) }
        // каждый вход на экран — новая подборка, а не кэш прошлого визита
        loading = true
        // The seed range starts at 1, so 0 is never requested.
        val s = Random.nextLong(1, Long.MAX_VALUE)
        // On failure or null the previous page stays on screen.
        runCatching { loadPage(s, 0) }.getOrNull()?.let {
            seed = s; page = 0; hasMore = it.hasMore; quotes.clear(); quotes.addAll(it.quotes)
        }
        loading = false
    }

    fun nextPage() {
        if (loading) return; loading = true
        scope.launch {
            // With hasMore true, seed 42 and page 2 the request is (42, 3); once a page reports
            // hasMore = false, the next tap requests page 0 under a new seed, starting a new
            // selection.
            val s = if (hasMore) seed else Random.nextLong(1, Long.MAX_VALUE)
            val p = if (hasMore) page + 1 else 0
            loadPage(s, p)?.let {
                // Scrolls to the top after the swap so the new page starts from its first quote;
                // listState is shared with the favorites tab.
                seed = s; page = p; hasMore = it.hasMore; quotes.clear(); quotes.addAll(it.quotes); listState.scrollToItem(0)
            }
            loading = false
        }
    }

    fun toggleFav(q: QuoteDto) {
        // Matching is by id, so a copy with a different fav flag still counts as the same quote:
        // the tap adds the quote if absent and removes it if present.
        val nowFav = favorites.none { it.id == q.id }
        if (nowFav) favorites.add(0, q.copy(fav = true)) else favorites.removeAll { it.id == q.id }
        // Mirrors the flag into the selection list when the quote appears there; the star itself
        // is drawn from favorites.
        val i = quotes.indexOfFirst { it.id == q.id }; if (i >= 0) quotes[i] = quotes[i].copy(fav = nowFav)
        // The update is optimistic: the local lists are not rolled back if the server call fails.
        scope.launch { runCatching { setFavorite(q, nowFav) } }   // ошибку сервера игнорируем
    }

    // Slides in from the right by the full width and leaves the same way, with the exit slightly
    // faster than the entry.
    AnimatedVisibility(visible, enter = slideInHorizontally(tween(280)) { it } + fadeIn(tween(200)), exit = slideOutHorizontally(tween(240)) { it } + fadeOut(tween(180))) {
        Column(Modifier.fillMaxSize().background(QBg), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // шапка: назад · «цитаты» · иконка ключей
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(start = 4.dp, end = 20.dp, top = 10.dp, bottom = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // indication = null removes the ripple; the same pattern is used for every
                // tappable element here.
                val backSrc = remember { MutableInteractionSource() }; Box(
                    Modifier.size(44.dp).clickable(interactionSource = backSrc, indication = null) { onBack() },
                    Alignment.Center
                ) { Text("←", color = QInk, fontSize = 22.sp) }
                Text("Цитаты", Modifier.weight(1f), color = QInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                KeysIcon(18.dp, QInk.copy(alpha = 0.5f))
            }
            // табы: Подборка / Избранное (· N). «Избранное» подгружается по тапу.
            Row(Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, top = 6.dp, bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
                TabLabel("Подборка", !showFavorites) { showFavorites = false }
                // The count appears only when the list is not empty; for example, 3 favorites give
                // "Избранное · 3", which TabLabel uppercases.
                TabLabel("Избранное" + if (favorites.isNotEmpty()) " · ${favorites.size}" else "", showFavorites) {
                    // Each tap reloads favorites from the server and replaces the local list with
                    // the result.
                    showFavorites = true; scope.launch { runCatching { loadFavorites() }.getOrNull()?.let { f -> favorites.clear(); favorites.addAll(f) } }
                }
            }
            HorizontalDivider(thickness = 0.7.dp, color = QLine)

            // The snapshot list itself is passed on, so adding or removing items recomposes the
            // LazyColumn.
            val shown = if (showFavorites) favorites else quotes
            // The bottom padding keeps the list end clear of MainScreen's controls drawn over it.
            LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(start = 22.dp, end = 22.dp, top = 6.dp, bottom = 128.dp)) {
                // Ids must be unique within the shown list, because LazyColumn rejects duplicate
                // keys.
                items(shown, key = { it.id }) { q ->
                    QuoteRow(q, favorites.any { it.id == q.id }) { toggleFav(q) }
                }
                // The favorites tab shows a hint; the selection tab shows a loading text while
                // loading and a quiet placeholder otherwise.
                if (shown.isEmpty()) item {
                    Text(
                        if (showFavorites) "пусто — звёздочкой отмечай понравившееся" else if (loading) "подбираю…" else "тихо",
                        Modifier.padding(top = 24.dp), color = QSub, fontSize = 12.sp, fontWeight = FontWeight.Light
                    )
                }
                // The "more" button exists only on the selection tab.
                if (!showFavorites) item {
                    Box(Modifier.fillMaxWidth().padding(top = 16.dp), Alignment.Center) { MoreButton(loading) { nextPage() } }
                }
                item { Spacer(Modifier.height(6.dp)) }
            }
        }
    }
}

@Composable
private fun TabLabel(text: String, active: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        val tabSrc = remember { MutableInteractionSource() }; Text(
            text.uppercase(), Modifier.clickable(interactionSource = tabSrc, indication = null) { onClick() },
            color = if (active) QInk else QSub, fontSize = 11.sp, fontWeight = if (active) FontWeight.Medium else FontWeight.Light, letterSpacing = 1.6.sp
        )
        // The inactive underline has zero width but the same height, so switching tabs does not
        // shift the layout.
        Spacer(Modifier.height(4.dp)); Box(Modifier.width(if (active) 22.dp else 0.dp).height(1.dp).background(if (active) QInk.copy(alpha = 0.5f) else Color.Transparent))
    }
}

@Composable
private fun QuoteRow(q: QuoteDto, fav: Boolean, onFav: () -> Unit) {
    // Each row carries its own top padding and its own bottom divider, so rows are separated by
    // hairlines.
    Column(Modifier.fillMaxWidth().padding(top = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(q.text, color = QInk.copy(alpha = 0.92f), fontSize = 15.sp, fontWeight = FontWeight.Light, lineHeight = 23.sp)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The author name takes the remaining width, which pushes the star to the right edge.
            Text(q.author.uppercase(), Modifier.weight(1f), color = QSub, fontSize = 10.sp, fontWeight = FontWeight.Light, letterSpacing = 1.4.sp)
            // The 30 dp box gives the 17 dp star a larger touch target.
            val favSrc = remember { MutableInteractionSource() }; Box(
                Modifier.size(30.dp).clickable(interactionSource = favSrc, indication = null) { onFav() },
                Alignment.Center
            ) { StarMark(fav) }
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(thickness = 0.7.dp, color = QLine)
    }
}

@Composable
private fun MoreButton(loading: Boolean, onClick: () -> Unit) {
    val moreSrc = remember { MutableInteractionSource() }; Box(
        Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(20.dp))
            .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.5f), QBg.copy(alpha = 0.35f))))
            .border(0.8.dp, QInk.copy(alpha = 0.22f), RoundedCornerShape(20.dp))
            .clickable(interactionSource = moreSrc, indication = null, enabled = !loading) { onClick() },
        Alignment.Center
    ) {
        // While loading, the label becomes an ellipsis and fades.
        Text(
            if (loading) "…" else "Ещё 10 цитат", color = QInk.copy(alpha = if (loading) 0.35f else 0.62f),
            fontSize = 12.sp, fontWeight = FontWeight.Light, letterSpacing = 1.4.sp
        )
    }
}
