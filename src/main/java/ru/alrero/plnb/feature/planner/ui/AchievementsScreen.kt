/*
 * Shows an achievements screen that slides in from the right and calls onLoad each time it becomes
 * visible. It turns the stats score into a rank, a progress bar and the points still needed, all
 * read from the RANKS threshold table. rankLevel and rankOf use the same lookup: the last
 * threshold that does not exceed the score. MedalIcon draws the rank as a canvas medal whose dot
 * count follows the level, and StatRow lays out one labelled counter. Null stats show as zero
 * throughout.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.cos
import kotlin.math.sin

import ru.alrero.plnb.core.network.StatsDto

private val AInk = Color(0xFF1C1B1A); private val ASub = Color(0x80000000)
private val ALine = Color(0x1A000000); private val ABg = Color(0xFFEFEEE9)

// Пороги очков активности и названия рангов
private val RANKS = listOf(0 to "Новичок", 150 to "Ученик", 400 to "Практик", 900 to "Мастер", 1800 to "Эксперт", 3500 to "Легенда")
/**
 * indexOfLast returns -1 only when no threshold fits, which can happen only for a negative score
 * because the first threshold is 0. coerceAtLeast maps that case to index 0. Example: a score of
 * 420 passes 0, 150 and 400 but not 900, so the result is 2.
 */
fun rankLevel(score: Int): Int = RANKS.indexOfLast { score >= it.first }.coerceAtLeast(0)

/**
 * Uses the same lookup as rankLevel and also returns the name. A threshold counts as reached when
 * the score equals it, so 150 gives (1, "Ученик").
 */
private fun rankOf(score: Int): Pair<Int, String> {
    val i = RANKS.indexOfLast { score >= it.first }.coerceAtLeast(0)
    return i to RANKS[i].second
}

/** Экран «Достижения»: медаль-ранг, очки, прогресс до следующего ранга, разбор по видам активности. */
@Composable
fun AchievementsScreen(visible: Boolean, stats: StatsDto?, onLoad: () -> Unit, onBack: () -> Unit) {
    // The effect is keyed on visible, so it restarts whenever visibility flips, but onLoad runs
    // only on the switch to true. Every reopening of the screen therefore asks for fresh stats.
    LaunchedEffect(visible) { if (visible) onLoad() }
    AnimatedVisibility(visible,
        enter = slideInHorizontally(tween(280)) { it } + fadeIn(tween(200)),
        exit = slideOutHorizontally(tween(240)) { it } + fadeOut(tween(180))) {
        // Missing stats count as a score of 0, which gives the lowest rank and no progress.
        val score = stats?.score ?: 0
        // Keyed on score, so the rank lookup repeats only when the score changes.
        val (lvl, rankName) = remember(score) { rankOf(score) }
        // getOrNull gives null at the top rank (index 5), and that null drives the full bar and
        // the final message below.
        val next = RANKS.getOrNull(lvl + 1)
        val progress = if (next == null) 1f else {
            // The fraction is measured within the current rank band. Example: 420 with cur 400 and
            // next 900 gives 20 / 500 = 0.04. coerceIn keeps a negative score at 0.
            val cur = RANKS[lvl].first; ((score - cur).toFloat() / (next.first - cur)).coerceIn(0f, 1f)
        }
        Column(Modifier.fillMaxSize().background(ABg)) {
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(start = 4.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                val interaction = remember { MutableInteractionSource() }
                // indication = null turns off the visual press feedback, and the remembered
                // interaction source survives recomposition.
                Box(Modifier.size(44.dp).clickable(interactionSource = interaction, indication = null, onClick = { onBack() }),
                    contentAlignment = Alignment.Center) { Text("←", color = AInk, fontSize = 22.sp) }
                Text("Достижения", color = AInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(24.dp))
                // Медаль ранга по уровню lvl (см. MedalIcon ниже).
                MedalIcon(level = lvl, size = 96.dp, stroke = 1.4f)
                Spacer(Modifier.height(14.dp))
                Text(rankName.uppercase(), color = AInk, fontSize = 20.sp, fontWeight = FontWeight.Light, letterSpacing = 3.sp)
                Spacer(Modifier.height(6.dp))
                Text("$score очков активности", color = ASub, fontSize = 13.sp)
                Spacer(Modifier.height(20.dp))
                // Прогресс до следующего ранга
                Box(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).border(1.dp, ALine, RoundedCornerShape(4.dp)), contentAlignment = Alignment.TopStart) {
                    // fillMaxWidth(progress) fills that fraction of the track's width, so 0.04
                    // colours 4% of the bar.
                    Box(Modifier.fillMaxWidth(progress).height(8.dp).background(AInk.copy(alpha = 0.25f)))
                }
                Spacer(Modifier.height(8.dp))
                // The remaining points are the next threshold minus the score. Example: 420 needs
                // 900 − 420 = 480 to reach «Мастер».
                Text(if (next != null) "до ранга «${next.second}» — ${next.first - score} очков" else "высший ранг достигнут",
                    color = ASub, fontSize = 12.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(28.dp))
                HorizontalDivider(thickness = 0.7.dp, color = ALine)
                // The "× n" strings are display-only labels here. Nothing in this screen
                // multiplies the counts by them.
                StatRow("Задач выполнено", stats?.doneTasks ?: 0, "× 10")
                HorizontalDivider(thickness = 0.5.dp, color = ALine)
                StatRow("Отметок привычек", stats?.habitCheckins ?: 0, "× 6")
                HorizontalDivider(thickness = 0.5.dp, color = ALine)
                StatRow("Регулярных задач", stats?.recurringTasks ?: 0, "× 8")
                HorizontalDivider(thickness = 0.5.dp, color = ALine)
                // An empty weight makes StatRow leave out the multiplier label for this row.
                StatRow("Привычек заведено", stats?.activeHabits ?: 0, "")
                HorizontalDivider(thickness = 0.7.dp, color = ALine)
                Spacer(Modifier.height(20.dp))
                Text("Ранг растёт от выполненных задач, отметок привычек и настроенных регулярных дел.",
                    color = ASub, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 17.sp)
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

@Composable
private fun StatRow(label: String, value: Int, weight: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = AInk, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // A blank weight string skips the label entirely, so the value sits directly after the
        // expanding label text.
        if (weight.isNotBlank()) Text(weight, color = ASub, fontSize = 11.sp, modifier = Modifier.padding(end = 10.dp))
        Text("$value", color = AInk, fontSize = 16.sp, fontWeight = FontWeight.Light)
    }
}

/** Медаль ранга: ленты, два кольца и точки по кругу, число точек = level + 1 (от 1 до 6). */
@Composable
fun MedalIcon(level: Int, size: Dp, stroke: Float = 1.1f, tint: Color = AInk) {
    Canvas(Modifier.size(size)) {
        // Converts stroke from dp to pixels, so line thickness scales with screen density rather
        // than with the medal size.
        val w = this.size.width; val h = this.size.height; val st = stroke.dp.toPx()
        // The ring radius is 32% of the width. The centre sits at 60% of the height, which leaves
        // room above the ring for the ribbons.
        val r = w * 0.32f; val cx = w / 2f; val cy = h * 0.6f
        // ленты
        drawPath(Path().apply {
            // Each ribbon starts at a point on the upper part of the outer ring and runs outward
            // to 6% of the height from the top edge.
            moveTo(cx - r * 0.62f, cy - r * 0.85f); lineTo(cx - r * 0.95f, h * 0.06f)
            moveTo(cx + r * 0.62f, cy - r * 0.85f); lineTo(cx + r * 0.95f, h * 0.06f)
        }, color = tint.copy(alpha = 0.55f), style = Stroke(width = st, cap = StrokeCap.Round))
        drawCircle(tint.copy(alpha = 0.75f), r, center = Offset(cx, cy), style = Stroke(st))                       // внешнее кольцо
        drawCircle(tint.copy(alpha = 0.35f), r * 0.74f, center = Offset(cx, cy), style = Stroke(st * 0.8f))        // внутреннее
        // The level is clamped to 1–6 dots, so level 5 gives 6 dots and a negative level still
        // gives 1. The dots lie on a circle of radius 0.42r, inside the inner ring at 0.74r.
        val n = (level + 1).coerceIn(1, 6); val rr = r * 0.42f
        // The dots are spaced evenly starting at −90°, which is the top because canvas y grows
        // downward. With n = 3 they fall at −90°, 30° and 150°.
        for (i in 0 until n) { val a = Math.toRadians(-90.0 + i * (360.0 / n)); drawCircle(tint.copy(alpha = 0.7f), st * 1.1f, center = Offset(cx + cos(a).toFloat() * rr, cy + sin(a).toFloat() * rr)) }
    }
}
