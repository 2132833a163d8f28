/*
 * Renders the planner as a single scrolling column of task sections, with pinned section headers
 * and a floating card for the dragged task stacked above it in the caller's Box. Which sections
 * and rows exist is decided on every recomposition from the passed task lists and from shared
 * MutableState holders such as inlineNewSection, draggedTask and showDone, which child composables
 * also read and write. The list reports its top edge into listTop, and the drag card subtracts
 * that value from the root-based drag position, so the card's placement depends on the list having
 * been positioned at least once. The pinned headers get counts of unfinished tasks under the same
 * "sec_" keys that the header items use.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.feature.diary.ui.serifFont
import ru.alrero.plnb.ui.theme.plMuted
import ru.alrero.plnb.ui.theme.plText

/**
 * This is an extension on BoxScope, so the list, the pinned headers and the ghost card become
 * siblings in the caller's Box and are drawn in that order. Most parameters are only passed down.
 * sectionZones and dayZones are mutable maps handed to headers and rows, and density is used only
 * to convert the ghost card's 22.dp lift into pixels.
 */
@Composable
internal fun BoxScope.PlannerSectionsContent(
    lazyListState: LazyListState,
    inboxTasks: List<TaskDto>,
    sectionZones: HashMap<String, SectionZone>,
    todayJd: Int,
    vm: PlannerViewModel,
    recurringTitles: Set<String>,
    state: State<PlannerState>,
    chatScope: CoroutineScope,
    dayZones: HashMap<Int, Rect>,
    onMakeRecurring: (String) -> Unit,
    todayTasks: List<TaskDto>,
    tomorrowTasks: List<TaskDto>,
    tomorrowJd: Int,
    weekTasks: List<TaskDto>,
    endWeekJd: Int,
    weekDays: List<Int>,
    hoveredJd: Int?,
    doneTasks: List<TaskDto>,
    diaryDragId: MutableState<String?>,
    inlineNewSection: MutableState<String?>,
    focusTask: MutableState<TaskDto?>,
    tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    chatTag: MutableState<String?>,
    chatDiaryId: MutableState<String?>,
    tagSuggestions: MutableState<List<String>>,
    chatLoading: MutableState<Boolean>,
    draggedTask: MutableState<TaskDto?>,
    dragAbsX: MutableState<Float>,
    dragAbsY: MutableState<Float>,
    anyTaskEditingByTask: MutableState<Boolean>,
    showDone: MutableState<Boolean>,
    density: Density,
) {
        // Lays out the sections in a fixed order: inbox, today, tomorrow, week, done, then the
        // empty-state message. Keys carry a section prefix ("inbox_", "today_", "week_"…), so the
        // same task id can appear in two sections without a duplicate-key crash. Scrolling is
        // switched off while diaryDragId is set, so a diary drag gesture is not taken over by the
        // list.
        // The drag position is in root coordinates; the ghost below is offset inside this Box.
        var listTop by remember { mutableStateOf(0f) }
        // listTop is rewritten on every layout pass of the list. Until the first pass it stays 0f,
        // so a ghost drawn before then would be offset from the Box top instead. The 110.dp bottom
        // content padding adds scrollable space under the last item, on top of the final 20.dp
        // spacer.
        LazyColumn(
                    state = lazyListState,
                    modifier = Modifier.fillMaxSize().imePadding().onGloballyPositioned { listTop = it.positionInRoot().y },
                    contentPadding = PaddingValues(bottom = 110.dp),
                    userScrollEnabled = diaryDragId.value == null,
                ) {
                    // ── INBOX ──
                    if (inboxTasks.isNotEmpty() || inlineNewSection.value == "inbox") {
                        // The inbox block is emitted when it has tasks or when its inline editor
                        // is open, so a new inbox entry can be started while the inbox is empty.
                        // All of its items, including the spacer, share that condition.
                        item(key = "sec_inbox") { InboxSectionHeader(inboxTasks, sectionZones, inlineNewSection) }
                        // In the inbox, the inline editor sits between the header and the tasks.
                        // Today and tomorrow put it after their tasks.
                        if (inlineNewSection.value == "inbox") {
                            item(key = "inline_new_inbox") {
                                // InlineNewInbox gets the inlineNewSection holder itself rather
                                // than its value, so the editor can clear or change it, which
                                // removes this item on the next recomposition.
                                InlineNewInbox(
                                    todayJd = todayJd, vm = vm,
                                    inlineNewSection = inlineNewSection,
                                )
                            }
                        }
                        // The same PlannerTaskItem argument set is repeated for inbox, today,
                        // tomorrow and week. A change to its signature has to be made at all four
                        // call sites.
                        items(inboxTasks, key = { "inbox_${it.id}" }) { task ->
                            PlannerTaskItem(
                                task = task, recurringTitles = recurringTitles,
                                vm = vm, chatScope = chatScope, dayZones = dayZones,
                                sectionZones = sectionZones, onMakeRecurring = onMakeRecurring,
                                state = state,
                                focusTask = focusTask, tagChats = tagChats, chatTag = chatTag,
                                chatDiaryId = chatDiaryId, tagSuggestions = tagSuggestions,
                                chatLoading = chatLoading,
                                draggedTask = draggedTask, dragAbsX = dragAbsX,
                                dragAbsY = dragAbsY,
                                anyTaskEditingByTask = anyTaskEditingByTask,
                            )
                        }
                        // Because this spacer is inside the inbox condition, a hidden inbox leaves
                        // no 12.dp gap above today.
                        item(key = "spacer_inbox") { Spacer(Modifier.height(12.dp)) }
                    }

                    // ── TODAY ──
                    item(key = "sec_today") {
                        // Today's header is always present, even when todayTasks is empty. It is
                        // the only section header that receives onMakeRecurring.
                        TodaySectionHeader(todayTasks, onMakeRecurring, sectionZones, todayJd, inlineNewSection)
                    }
                    // Task ids must be unique within todayTasks. A repeated id would give two
                    // items the same "today_" key, and LazyColumn rejects duplicate keys.
                    items(todayTasks, key = { "today_${it.id}" }) { task ->
                        PlannerTaskItem(
                            task = task, recurringTitles = recurringTitles,
                            vm = vm, chatScope = chatScope, dayZones = dayZones,
                            sectionZones = sectionZones, onMakeRecurring = onMakeRecurring,
                            state = state,
                            focusTask = focusTask, tagChats = tagChats, chatTag = chatTag,
                            chatDiaryId = chatDiaryId, tagSuggestions = tagSuggestions,
                            chatLoading = chatLoading,
                            draggedTask = draggedTask, dragAbsX = dragAbsX,
                            dragAbsY = dragAbsY,
                            anyTaskEditingByTask = anyTaskEditingByTask,
                        )
                    }
                    // The today editor row is added after the last today task, so a new entry
                    // appears at the bottom of the section.
                    if (inlineNewSection.value == "today") {
                        item(key = "inline_new_today") {
                            InlineNewToday(
                                vm = vm, todayJd = todayJd,
                                inlineNewSection = inlineNewSection,
                            )
                        }
                    }
                    // Today, tomorrow and week always end with a spacer, so their 12.dp gaps stay
                    // fixed whatever the list contents.
                    item(key = "spacer_today") { Spacer(Modifier.height(12.dp)) }

                    // ── TOMORROW ──
                    item(key = "sec_tomorrow") {
                        // Like today, the tomorrow header is always emitted. It takes tomorrowJd
                        // to go with its tasks.
                        TomorrowSectionHeader(tomorrowTasks, sectionZones, tomorrowJd, inlineNewSection)
                    }
                    items(tomorrowTasks, key = { "tomorrow_${it.id}" }) { task ->
                        PlannerTaskItem(
                            task = task, recurringTitles = recurringTitles,
                            vm = vm, chatScope = chatScope, dayZones = dayZones,
                            sectionZones = sectionZones, onMakeRecurring = onMakeRecurring,
                            state = state,
                            focusTask = focusTask, tagChats = tagChats, chatTag = chatTag,
                            chatDiaryId = chatDiaryId, tagSuggestions = tagSuggestions,
                            chatLoading = chatLoading,
                            draggedTask = draggedTask, dragAbsX = dragAbsX,
                            dragAbsY = dragAbsY,
                            anyTaskEditingByTask = anyTaskEditingByTask,
                        )
                    }
                    // With inlineNewSection set to "tomorrow", only this editor shows; the today
                    // and inbox editors check for their own values. At most one inline editor is
                    // open at a time.
                    if (inlineNewSection.value == "tomorrow") {
                        item(key = "inline_new_tomorrow") {
                            InlineNewTomorrow(
                                vm = vm, tomorrowJd = tomorrowJd,
                                inlineNewSection = inlineNewSection,
                            )
                        }
                    }
                    // Spacer closing the tomorrow section, matching the today one.
                    item(key = "spacer_tomorrow") { Spacer(Modifier.height(12.dp)) }

                    // ── WEEK ──
                    item(key = "sec_week") {
                        // The week header gets endWeekJd but no inlineNewSection, and no inline
                        // editor is emitted for the week anywhere in this list.
                        WeekSectionHeader(weekTasks, sectionZones, endWeekJd)
                    }
                    // Per-day drop zones exist only while draggedTask is non-null. They are
                    // inserted between the week header and the week tasks, so those tasks shift
                    // down as soon as a drag starts.
                    if (draggedTask.value != null) {
                        // Each zone is keyed by its day value, so weekDays must not contain the
                        // same day twice or the list gets a duplicate key. hoveredJd is passed to
                        // every zone so each can compare itself against the hovered day.
                        items(weekDays, key = { "wday_$it" }) { jd ->
                            WeekDayDropZone(jd, hoveredJd, weekTasks, sectionZones)
                        }
                    }
                    // Week task rows always follow the drop zones when those are shown, and their
                    // keys use the "week_" prefix.
                    items(weekTasks, key = { "week_${it.id}" }) { task ->
                        PlannerTaskItem(
                            task = task, recurringTitles = recurringTitles,
                            vm = vm, chatScope = chatScope, dayZones = dayZones,
                            sectionZones = sectionZones, onMakeRecurring = onMakeRecurring,
                            state = state,
                            focusTask = focusTask, tagChats = tagChats, chatTag = chatTag,
                            chatDiaryId = chatDiaryId, tagSuggestions = tagSuggestions,
                            chatLoading = chatLoading,
                            draggedTask = draggedTask, dragAbsX = dragAbsX,
                            dragAbsY = dragAbsY,
                            anyTaskEditingByTask = anyTaskEditingByTask,
                        )
                    }
                    // Spacer closing the week section, emitted whether or not the week has tasks.
                    item(key = "spacer_week") { Spacer(Modifier.height(12.dp)) }

                    // ── DONE ──
                    if (doneTasks.isNotEmpty()) {
                        // When doneTasks is empty, the whole done block is left out, header
                        // included.
                        item(key = "sec_done") {
                            // The header stays visible while collapsed and receives the showDone
                            // holder, through which it can expand or collapse the rows below.
                            DoneSectionHeader(doneTasks, sectionZones, showDone)
                        }
                        // showDone only controls the done rows and their trailing spacer, not the
                        // header or the counts passed to the pinned headers.
                        if (showDone.value) {
                            // DoneTaskItem gets todayJd but none of the focus or drag holders
                            // (focusTask, draggedTask, dragAbsX, dragAbsY) or the zone maps that
                            // active rows receive.
                            items(doneTasks, key = { "done_${it.id}" }) { task ->
                                DoneTaskItem(
                                    task = task, recurringTitles = recurringTitles, todayJd = todayJd,
                                    vm = vm, chatScope = chatScope, onMakeRecurring = onMakeRecurring,
                                    state = state,
                                    tagChats = tagChats, chatTag = chatTag, chatDiaryId = chatDiaryId,
                                    tagSuggestions = tagSuggestions, chatLoading = chatLoading,
                                    anyTaskEditingByTask = anyTaskEditingByTask,
                                )
                            }
                            // This spacer is inside the showDone check, so a collapsed done
                            // section adds no gap before the bottom spacer.
                            item(key = "spacer_done") { Spacer(Modifier.height(12.dp)) }
                        }
                    }

                    // The empty message needs all five lists empty, loading finished and no inline
                    // editor open. Nothing shows while loading, and opening an editor on an empty
                    // planner replaces the message. Done tasks count even when collapsed, so a
                    // hidden non-empty done list also suppresses it.
                    if (inboxTasks.isEmpty() && todayTasks.isEmpty() && tomorrowTasks.isEmpty() &&
                        weekTasks.isEmpty() && doneTasks.isEmpty() && !state.value.loading &&
                        inlineNewSection.value == null
                    ) {
                        // This item replaces the task rows only; the today, tomorrow and week
                        // headers and spacers are still emitted above it.
                        item(key = "empty") {
                            // The 60.dp of vertical padding gives the message its height, and the
                            // Box fills the width so the text centres horizontally.
                            Box(Modifier.fillMaxWidth().padding(vertical = 60.dp),
                                contentAlignment = Alignment.Center) {
                                // The message uses the muted theme colour and the serif font, the
                                // same font as the ghost card's title.
                                Text("Записей нет", fontFamily = serifFont, fontSize = 14.sp,
                                    color = plMuted, letterSpacing = 0.1.sp)
                            }
                        }
                    }

                    // This last item is always present, so the end of the list has 20.dp of
                    // spacing in addition to the 110.dp content padding.
                    item(key = "spacer_bottom") { Spacer(Modifier.height(20.dp)) }
                }

                // Закреплённые заголовки секций поверх списка со счётчиками незавершённых задач
                StackedPinnedHeaders(
                    lazyListState,
                    inboxTasks.isNotEmpty() || inlineNewSection.value == "inbox",
                    mapOf(
                        "sec_inbox" to inboxTasks.count { !it.done },
                        "sec_today" to todayTasks.count { !it.done },
                        "sec_tomorrow" to tomorrowTasks.count { !it.done },
                        "sec_week" to weekTasks.count { !it.done },
                    ),
                    doneTasks.isNotEmpty(),
                    doneTasks.size,
                    showDone.value,
                    { showDone.value = !showDone.value },
                )

                // Ghost-карточка перетаскиваемой задачи поверх списка — через Modifier.offset
                // (не занимает layout-пространство).
                draggedTask.value?.let { t ->
                    val yOffsetPx = dragAbsY.value.toInt() - listTop.toInt() - with(density) { 22.dp.roundToPx() }
                    // The ghost card is drawn in the BoxScope after the list, so it sits on top of
                    // it, and it only moves by offset. Its y is dragAbsY minus the list's top
                    // minus 22.dp in pixels, which roughly centres the row on the finger. For
                    // example, at density 2.0, listTop 100f and dragAbsY 500f, the offset is
                    // 500 - 100 - 44 = 356 px.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .offset { IntOffset(0, yOffsetPx) }
                            .padding(horizontal = 22.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The ghost's checkbox gets an empty click handler, so the card only shows
                        // the dragged task's done state and does not respond to taps.
                        Checkbox19(t.done, {})
                        // weight(1f) gives the title the rest of the row after the checkbox and
                        // the 10.dp gap. Long titles are cut to two lines with an ellipsis, which
                        // keeps the ghost's height bounded.
                        Text(t.title, modifier = Modifier.weight(1f),
                            fontFamily = serifFont, fontSize = 15.sp, color = plText,
                            overflow = TextOverflow.Ellipsis, maxLines = 2)
                    }
                }
}
