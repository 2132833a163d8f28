package ru.alrero.plnb.feature.main.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.feature.planner.ui.PlannerViewModel
import ru.alrero.plnb.feature.planner.ui.TODAY_JD

// Palette of the habit screens (same values as the auth screen's private copy).
internal val HInk = Color(0xFF1C1B1A)
internal val HSub = Color(0xFF9E9C96)
internal val HIcon = Color(0xFF5A5852)
internal val HBorder = Color(0x33000000)
internal val HLine = Color(0x1A000000)

/** A habit category of the catalog: its chip and its template habits. */
data class HabitCat(
    val name: String,
    val emoji: String,
    val color: String,
    val habits: List<String>,
)

/** The user's configured habits, offered first while any exists. */
internal val ACTIVE_HABIT_CAT = HabitCat("Мои привычки", "✓", "#7B838F", emptyList())

internal val HABIT_CATS = listOf(
    HabitCat("Здоровье", "💧", "#06B6D4", listOf("Пить воду", "Зарядка", "Прогулка", "Лечь спать до 23:00")),
    HabitCat("Развитие", "📚", "#3B82F6", listOf("Читать", "Английский", "Учить новое слово")),
    HabitCat("Спокойствие", "🧘", "#42D17C", listOf("Медитация", "Дневник благодарности", "Без телефона перед сном")),
    HabitCat("Спорт", "🏃", "#EF4444", listOf("Бег", "Отжимания", "Растяжка")),
)

@Composable
internal fun HabitCatChip(cat: HabitCat, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (isSelected) HInk else Color.Transparent)
            .border(1.dp, if (isSelected) HInk else HBorder, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(cat.emoji, fontSize = 13.sp)
        Spacer(Modifier.width(6.dp))
        Text(cat.name, color = if (isSelected) Color.White else HInk, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Habits catalog: categories with template habits, the configured habits and a custom title. A
 * tap on any of them opens the habit settings (HabitDetailScreen) in place.
 */
@Composable
fun HabitsScreen(vm: PlannerViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    val selectedCat = remember { mutableStateOf(if (state.habits.isNotEmpty()) ACTIVE_HABIT_CAT else HABIT_CATS.first()) }
    // The configured list emptied (loaded empty, or its last habit deleted): the first category shows.
    LaunchedEffect(state.habits.isEmpty()) { if (state.habits.isEmpty() && selectedCat.value == ACTIVE_HABIT_CAT) selectedCat.value = HABIT_CATS.first() }
    val customInput = remember { mutableStateOf("") }
    // The habit settings being shown: a new title (with its category) or a configured habit.
    val detailTitle = remember { mutableStateOf<String?>(null) }
    val detailHabit = remember { mutableStateOf<HabitDto?>(null) }

    val title = detailTitle.value
    val habit = detailHabit.value
    val closeDetail = { detailTitle.value = null; detailHabit.value = null }
    // Back on the settings returns to the catalog.
    BackHandler(enabled = title != null || habit != null, onBack = closeDetail)
    if (title != null || habit != null) {
        HabitDetailScreen(
            vm = vm,
            title = habit?.title ?: title.orEmpty(),
            category = habit?.category ?: selectedCat.value.name,
            color = habit?.color ?: selectedCat.value.color,
            habit = habit,
            onBack = closeDetail,
        )
        return
    }

    val onTaskTap: (String) -> Unit = { detailTitle.value = it }
    LazyColumn(state = lazyListState, modifier = Modifier.fillMaxSize().background(Color.White)) {
        item { with(HabitBackHeader(onBack)) { Content() } }
        item { HabitCatFlow(state.habits, selectedCat.value, { selectedCat.value = it }, scope, lazyListState)(this) }
        item { Column { Spacer(Modifier.height(14.dp)); SelectedCatTitle(selectedCat.value)(this@item) } }
        if (selectedCat.value == ACTIVE_HABIT_CAT) {
            items(state.habits, key = { it.id }) { h ->
                HabitListRow(h.title, if ((h.pausedUntil ?: 0) >= TODAY_JD) "на паузе" else null) { detailHabit.value = h }
            }
        } else {
            items(selectedCat.value.habits) { h ->
                HabitListRow(h, null, HabitTapAction(onTaskTap, h))
            }
        }
        item {
            CustomInputItem(customInput.value, { detailTitle.value = it; customInput.value = "" }, { customInput.value = it }).invoke(this)
        }
    }
}

@Composable
private fun HabitListRow(title: String, note: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).background(HBorder, CircleShape))
        Spacer(Modifier.width(12.dp))
        Text(title, color = HInk, fontSize = 16.sp, modifier = Modifier.weight(1f))
        if (note != null) Text(note, color = HSub, fontSize = 12.sp)
        Text("›", color = HSub, fontSize = 20.sp, modifier = Modifier.padding(start = 8.dp))
    }
}
