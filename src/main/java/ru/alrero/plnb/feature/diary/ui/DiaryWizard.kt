/*
 * Runs a three-step modal sheet that builds a new diary goal: the user picks one of the
 * DIARY_TYPES, answers that type's questions, then picks a color from WIZARD_COLORS and confirms.
 * DiaryWizardSheet holds all wizard state (current step, chosen type, answers map, chosen color)
 * and passes it down to stateless step composables, which report changes back only through
 * callbacks. Steps 1 and 2 render nothing until a type is chosen, so step 0 has to come first, and
 * step 1 lets the user move on only once every required question has a non-blank answer. On
 * confirm, the first question's answer becomes the name, buildDescription joins the other answers,
 * and onCreate receives the type id, name, color hex string and description.
 */
package ru.alrero.plnb.feature.diary.ui

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.BusinessCenter
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.FamilyRestroom
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Palette ─────────────────────────────────────────────────────────────────
internal val serifFont = FontFamily.Default
/**
 * Main text color for titles, prompts, typed input and the preview name.
 */
private val plText     = Color(0xFF23211C)
/**
 * Black at half alpha (0x80), used for secondary text, placeholders, the close icon and the Back
 * buttons.
 */
private val plSub      = Color(0x80000000)
/**
 * Accent for filled progress dots, the required-field star, the cursor and primary buttons, and
 * the fallback when the selected color string fails to parse in the preview.
 */
private val teal       = Color(0xFF0BCCBA)

// ─── Type definitions ─────────────────────────────────────────────────────────
val DIARY_TYPES = listOf(
    DiaryTypeSpec("work",    "💼", Icons.Outlined.BusinessCenter,    "Проект",     "Рабочий проект, продукт, задача", "#0EA5E9",
        listOf(
            DiaryQuestion("project",  "Название проекта",  "Например: Редизайн сайта", true),
            DiaryQuestion("goal",     "Цель проекта",      "Чего хочу достичь?"),
            DiaryQuestion("deadline", "Дедлайн",           "Например: 1 августа 2026"),
            DiaryQuestion("team",     "Команда",           "Кто участвует?"),
        )),
    DiaryTypeSpec("personal","🌱", Icons.Outlined.Spa,               "Личный",    "Мысли, цели, развитие",         "#22C55E",
        listOf(
            DiaryQuestion("topic",    "Тема цели",         "О чём эта цель?", true),
            DiaryQuestion("goal",     "Главная цель",      "Чего хочу достичь?"),
        )),
    DiaryTypeSpec("family",  "👨‍👩‍👧", Icons.Outlined.FamilyRestroom, "Семья",  "Дети, события, совместные планы", "#F59E0B",
        listOf(
            DiaryQuestion("topic",    "Название / тема",   "Например: Сын Миша, Отпуск 2026", true),
            DiaryQuestion("members",  "Участники",         "Кто вовлечён?"),
        )),
    DiaryTypeSpec("health",  "💪", Icons.Outlined.FitnessCenter,     "Здоровье",  "Спорт, питание, самочувствие",  "#EF4444",
        listOf(
            DiaryQuestion("track",    "Что отслеживаем?",  "Например: Бег, питание, сон", true),
            DiaryQuestion("goal",     "Цель",              "Например: Пробежать 5 км"),
            DiaryQuestion("period",   "Период",            "Например: 3 месяца"),
        )),
    DiaryTypeSpec("finance", "💰", Icons.Outlined.AccountBalanceWallet, "Финансы", "Бюджет, инвестиции, расходы",  "#8B5CF6",
        listOf(
            DiaryQuestion("topic",    "Название",          "Например: Бюджет на квартал", true),
            DiaryQuestion("goal",     "Финансовая цель",   "Например: Накопить 500к"),
            DiaryQuestion("period",   "Срок",              "Например: До декабря 2026"),
        )),
    DiaryTypeSpec("education","📚", Icons.Outlined.School,             "Учёба",     "Курс, навык, тема для изучения","#6D28D9",
        listOf(
            DiaryQuestion("subject",  "Предмет / тема",    "Например: Kotlin Coroutines", true),
            DiaryQuestion("goal",     "Цель обучения",     "Что хочу уметь делать?"),
            DiaryQuestion("deadline", "Дедлайн",           "Когда хочу освоить?"),
        )),
    DiaryTypeSpec("travel",  "✈️", Icons.Outlined.Flight,             "Путешествие","Маршрут, впечатления, планы",  "#14B8A6",
        listOf(
            DiaryQuestion("destination","Направление",     "Куда едем?", true),
            DiaryQuestion("dates",    "Даты поездки",      "Например: 10–20 августа"),
            DiaryQuestion("goals",    "Что хочу увидеть / сделать?", "Список мест, активностей"),
        )),
    DiaryTypeSpec("custom",  "✏️", Icons.Outlined.EditNote,           "Свободный", "Своя тема без шаблона",         "#7B838F",
        listOf(
            DiaryQuestion("name",     "Название цели",     "Любое название", true),
            DiaryQuestion("description","Описание",        "О чём эта цель?"),
        )),
)

/**
 * Swatch palette offered at step 2, kept as hex strings because the chosen string goes to onCreate
 * unchanged and is parsed with parseColor only for display. The first entry is the initial
 * selection whatever type is picked; a type's own defaultColor only tints the dot on its card. Ten
 * entries in the five-column grid make two rows.
 */
private val WIZARD_COLORS = listOf(
    "#0BCCBA","#0EA5E9","#6D28D9","#EF4444","#F59E0B",
    "#22C55E","#EC4899","#8B5CF6","#14B8A6","#7B838F",
)

// ─── Wizard root ─────────────────────────────────────────────────────────────
/** @param onCreate (key, name, color, description) */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiaryWizardSheet(
    onDismiss : () -> Unit,
    onCreate  : (key: String, name: String, color: String, description: String) -> Unit,
) {
    // step: 0 = type selection, 1 = questions, 2 = color + preview
    var step          by remember { mutableIntStateOf(0) }
    // Null until a card is tapped; steps 1 and 2 read it through let, so with no type they show an
    // empty slide instead of failing.
    var selectedType  by remember { mutableStateOf<DiaryTypeSpec?>(null) }
    // Answers keyed by question key, replaced with a new map on each keystroke so the state change
    // triggers recomposition. It is not cleared when the user goes back and picks another type, so
    // text under a shared key such as goal carries over, while keys of the old type stay in the
    // map but are ignored, since name, description and canProceed read only the current type's
    // questions.
    var answers       by remember { mutableStateOf(mapOf<String, String>()) }
    var selectedColor by remember { mutableStateOf(WIZARD_COLORS[0]) }

    // skipPartiallyExpanded opens the sheet fully expanded, so the form is not cut off at half
    // height. The wizard state lives in remember, so it is kept only while the caller keeps the
    // sheet composed.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor   = Color(0xFFEFEEE9),
        dragHandle       = { BottomSheetDefaults.DragHandle() },
    ) {
        // imePadding lifts the content above the soft keyboard while a step-1 field has focus, and
        // navigationBarsPadding keeps the buttons clear of the system navigation bar.
        Column(Modifier.fillMaxWidth().navigationBarsPadding().imePadding()) {

            // Header
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title follows the step; step 1 shows the chosen type's label and falls back
                // to a generic title only if no type is set.
                Text(
                    text = when (step) {
                        0 -> "Тип цели"
                        1 -> selectedType?.label ?: "Настройка"
                        else -> "Цвет"
                    },
                    modifier = Modifier.weight(1f),
                    color = plText, fontSize = 18.sp, fontFamily = serifFont,
                    fontWeight = FontWeight.Bold,
                )
                // Calls the same onDismiss as a swipe or scrim tap; nothing is reset here before
                // the caller reacts.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Outlined.Close, null, Modifier.size(20.dp), tint = plSub)
                }
            }

            // Progress dots
            Row(
                modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Three segments, one per step, filled teal up to and including the current one;
                // at step 1 the first two are filled and the third stays gray.
                repeat(3) { i ->
                    Box(
                        modifier = Modifier
                            .height(3.dp).weight(1f)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (i <= step) teal else Color(0x20000000)),
                    )
                }
            }

            // Slides forward when the step number grows and backward when it shrinks, so "Назад"
            // visibly reverses "Далее". The step-2 create action passes the first question's
            // answer as the name, the same one the preview card shows. If it is blank, it passes
            // the type label.
            AnimatedContent(
                targetState    = step,
                transitionSpec = {
                    if (targetState > initialState)
                        slideInHorizontally { it } togetherWith slideOutHorizontally { -it }
                    else
                        slideInHorizontally { -it } togetherWith slideOutHorizontally { it }
                },
                label = "wizard_step",
            ) { target ->
                when (target) {

                    // ── Step 0: type selection ─────────────────────────────
                    0 -> TypeSelectionStep(
                        onTypeSelected = { type ->
                            selectedType = type
                            step = 1
                        },
                    )

                    // ── Step 1: dynamic questions ──────────────────────────
                    1 -> selectedType?.let { type ->
                        QuestionsStep(
                            type        = type,
                            answers     = answers,
                            onAnswerChanged = { key, value ->
                                answers = answers + (key to value)
                            },
                            onBack      = { step = 0 },
                            onNext      = { step = 2 },
                        )
                    }

                    // ── Step 2: color + preview ────────────────────────────
                    2 -> selectedType?.let { type ->
                        ColorStep(
                            type          = type,
                            answers       = answers,
                            selectedColor = selectedColor,
                            onColorSelected = { selectedColor = it },
                            onBack        = { step = 1 },
                            onCreate      = {
                                val mainAnswer = answers[type.questions.firstOrNull()?.key ?: ""]?.ifBlank { null } ?: type.label
                                val description = buildDescription(type, answers)
                                onCreate(type.id, mainAnswer, selectedColor, description)
                            },
                        )
                    }
                }
            }
        }
    }
}

// ─── Step 0 ──────────────────────────────────────────────────────────────────
@Composable
private fun TypeSelectionStep(onTypeSelected: (DiaryTypeSpec) -> Unit) {
    // Two fixed columns, so the eight types lay out as four rows.
    LazyVerticalGrid(
        columns              = GridCells.Fixed(2),
        modifier             = Modifier.padding(bottom = 24.dp),
        contentPadding       = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement  = Arrangement.spacedBy(10.dp),
        horizontalArrangement= Arrangement.spacedBy(10.dp),
    ) {
        // Tapping a card both stores the type and advances to step 1 in one callback; there is no
        // separate confirm.
        items(DIARY_TYPES) { type ->
            TypeCard(type = type, onClick = { onTypeSelected(type) })
        }
    }
}

/**
 * One selectable card per type, showing icon, label, hint and a small dot in the type's default
 * color.
 */
@Composable
private fun TypeCard(type: DiaryTypeSpec, onClick: () -> Unit) {
    // parseColor throws on a malformed string; runCatching turns that into the gray fallback, so a
    // bad defaultColor does not stop the grid from rendering.
    val dotColor = runCatching { Color(AndroidColor.parseColor(type.defaultColor)) }
        .getOrDefault(Color(0xFF7B838F))
    // indication = null removes the ripple, so a tap gives no visual feedback before the slide to
    // step 1 starts.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFEFEEE9))
            .border(1.5.dp, Color(0x33000000), RoundedCornerShape(14.dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(16.dp),
    ) {
        Icon(
            imageVector = type.icon,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = Color(0xFF5A5852),
        )
        Spacer(Modifier.height(6.dp))
        Text(type.label, color = plText, fontSize = 15.sp, fontFamily = serifFont, fontWeight = FontWeight.SemiBold)
        Text(type.hint, color = plSub, fontSize = 11.sp, fontFamily = serifFont,
            modifier = Modifier.padding(top = 2.dp), lineHeight = 15.sp)
        Spacer(Modifier.height(8.dp))
        // Only this dot uses the type's color; the icon keeps a fixed gray tint.
        Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(dotColor))
    }
}

// ─── Step 1 ──────────────────────────────────────────────────────────────────
@Composable
private fun QuestionsStep(
    type            : DiaryTypeSpec,
    answers         : Map<String, String>,
    onAnswerChanged : (String, String) -> Unit,
    onBack          : () -> Unit,
    onNext          : () -> Unit,
) {
    // Next is enabled only when every required question has a non-blank answer. A missing key
    // gives null, and null == true is false, so an untouched field blocks, and a whitespace-only
    // answer blocks too. For the work type, answers {project="  "} give false, while
    // project="Сайт" gives true whatever goal, deadline and team hold. A type with no required
    // questions would run all over an empty list, which is true.
    val canProceed = type.questions.filter { it.required }.all { answers[it.key]?.isNotBlank() == true }

    // verticalScroll lets the longer forms, up to four questions for the work type, scroll when
    // the keyboard takes part of the screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Questions render in declaration order, the first being the required one whose answer
        // later becomes the goal name.
        type.questions.forEach { q ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // weight(1f) on the prompt pushes the star to the row's right edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(q.prompt, modifier = Modifier.weight(1f), color = plText,
                        fontSize = 13.sp, fontFamily = serifFont, fontWeight = FontWeight.Medium)
                    // Required questions get a teal star beside the prompt; only the first
                    // question of each type is marked required.
                    if (q.required) Text("*", color = teal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // A missing answer is shown as empty text, which is what lets the placeholder
                // appear.
                WizardTextField(
                    value         = answers[q.key] ?: "",
                    onValueChange = { onAnswerChanged(q.key, it) },
                    placeholder   = q.placeholder,
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment     = Alignment.Top,
        ) {
            // Back only changes the step; answers stay in the parent's map, so returning to this
            // step shows them again.
            OutlinedButton(
                onClick  = onBack,
                modifier = Modifier.weight(1f),
                border   = ButtonDefaults.outlinedButtonBorder.copy(width = 1.dp),
                colors   = ButtonDefaults.outlinedButtonColors(contentColor = plSub),
            ) { Text("Назад") }
            // Gated by canProceed, which is recomputed on every recomposition from the current
            // answers.
            Button(
                onClick  = onNext,
                modifier = Modifier.weight(1f),
                enabled  = canProceed,
                colors   = ButtonDefaults.buttonColors(containerColor = teal),
            ) { Text("Далее") }
        }
    }
}

// ─── Step 2 ──────────────────────────────────────────────────────────────────
@Composable
private fun ColorStep(
    type            : DiaryTypeSpec,
    answers         : Map<String, String>,
    selectedColor   : String,
    onColorSelected : (String) -> Unit,
    onBack          : () -> Unit,
    onCreate        : () -> Unit,
) {
    // Same expression as the create action in DiaryWizardSheet, so the preview shows exactly the
    // name that will be passed on. Blank answers fall through ifBlank to the type label: for the
    // personal type with topic left empty, the card reads Личный twice, once as the name and once
    // as the subtitle.
    val previewName = answers[type.questions.firstOrNull()?.key ?: ""]?.ifBlank { null } ?: type.label

    Column(
        modifier            = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Preview card
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFFEFEEE9))
                .border(1.5.dp, Color(0x33000000), RoundedCornerShape(14.dp))
                .padding(14.dp),
            verticalAlignment    = Alignment.CenterVertically,
            horizontalArrangement= Arrangement.spacedBy(12.dp),
        ) {
            // The circle is the selected color at 20% alpha, with teal standing in if the string
            // does not parse. This is the only place the current selection shows, since the
            // swatches below look the same whether chosen or not.
            Box(modifier = Modifier.size(36.dp).clip(CircleShape).background(
                    runCatching { Color(AndroidColor.parseColor(selectedColor)) }.getOrDefault(teal).copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center) {
                Icon(type.icon, null, modifier = Modifier.size(18.dp), tint = Color(0xFF5A5852))
            }
            Column {
                Text(previewName, color = plText, fontSize = 15.sp, fontFamily = serifFont, fontWeight = FontWeight.SemiBold)
                Text(type.label, color = plSub, fontSize = 12.sp, fontFamily = serifFont)
            }
        }

        Text("Выберите цвет", color = plText, fontSize = 13.sp, fontFamily = serifFont, fontWeight = FontWeight.Medium)
        // Five fixed columns over the ten palette colors give two rows inside a fixed-height grid.
        LazyVerticalGrid(
            columns              = GridCells.Fixed(5),
            modifier             = Modifier.height(80.dp),
            verticalArrangement  = Arrangement.spacedBy(10.dp),
            horizontalArrangement= Arrangement.spacedBy(10.dp),
        ) {
            // Each swatch fills with its palette color and reports its hex string on tap, which
            // replaces selectedColor in the parent.
            items(WIZARD_COLORS) { c ->
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color(AndroidColor.parseColor(c)))
                        .clickable { onColorSelected(c) },
                )
            }
        }

        Row(
            modifier             = Modifier.fillMaxWidth(),
            horizontalArrangement= Arrangement.spacedBy(10.dp),
            verticalAlignment    = Alignment.Top,
        ) {
            OutlinedButton(
                onClick  = onBack,
                modifier = Modifier.weight(1f),
                border   = ButtonDefaults.outlinedButtonBorder.copy(width = 1.dp),
                colors   = ButtonDefaults.outlinedButtonColors(contentColor = plSub),
            ) { Text("Назад") }
            // Not gated: the required first answer was already checked at step 1, and the name
            // falls back to the type label anyway. The button only calls onCreate and does not
            // close the sheet itself.
            Button(
                onClick  = onCreate,
                modifier = Modifier.weight(1f),
                colors   = ButtonDefaults.buttonColors(containerColor = teal),
            ) { Text("Создать цель") }
        }
    }
}

// ─── Shared text field ────────────────────────────────────────────────────────
@Composable
private fun WizardTextField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // Uses BasicTextField with a custom decoration box instead of a Material field, giving a faint
    // rounded background, a teal cursor and sentence capitalization. ImeAction.Next shows a next
    // key on the keyboard.
    BasicTextField(
        value         = value,
        onValueChange = onValueChange,
        modifier      = Modifier.fillMaxWidth(),
        textStyle     = TextStyle(color = plText, fontSize = 15.sp, fontFamily = serifFont),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            imeAction      = ImeAction.Next,
        ),
        cursorBrush  = SolidColor(teal),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x0F000000), RoundedCornerShape(10.dp))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder shows only for a truly empty value; a single typed space hides
                // it even though canProceed still treats that field as blank.
                if (value.isEmpty()) Text(placeholder, color = plSub, fontSize = 15.sp, fontFamily = serifFont)
                // inner() is drawn after the placeholder in the same Box, so the cursor and typed
                // text sit on top at the same top-start position.
                inner()
            }
        },
    )
}

// ─── Helpers ─────────────────────────────────────────────────────────────────
private fun buildDescription(type: DiaryTypeSpec, answers: Map<String, String>): String {
    // Builds the description from every question except the first, whose answer already serves as
    // the name. Each answer is trimmed, blank ones are skipped, and the rest become prompt: answer
    // pairs joined with a middle dot. For work with goal " Запуск ", deadline blank and team "3
    // человека", the result is "Цель проекта: Запуск · Команда: 3 человека"; with all later
    // answers blank or missing, it is an empty string.
    return type.questions
        .drop(1)
        .mapNotNull { q -> answers[q.key]?.trim()?.takeIf { it.isNotBlank() }?.let { "${q.prompt}: $it" } }
        .joinToString(" · ")
}
