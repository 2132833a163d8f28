/*
 * Holds the planner UI's whole state as one immutable value, in which network DTO lists and lookup
 * maps sit beside loading, error and Telegram fields, and every default leaves it empty and idle.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.BacklogListDto
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.CustomListDto
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.core.network.RecurringTaskDto
import ru.alrero.plnb.core.network.StatsDto
import ru.alrero.plnb.core.network.TagSuggestionsDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.core.network.TelegramMappingDto
import ru.alrero.plnb.core.network.UserTagDto

/**
 * Changes are made with copy(), which keeps every field not named; data-class equality compares
 * all fields, so changing any one gives an unequal state. A null selectedBacklogList, error,
 * expandedChecklistTaskId, stats or tagSetupLoading means none is set. checklistLoading is a Set,
 * so several keys can be marked at once, while tagSetupLoading is one String? and can mark only a
 * single key. habitStates is keyed by Int, with inner maps keyed by String, and each lookup map
 * here yields null for an absent key.
 */
data class PlannerState(
    val tasks:                List<TaskDto>                    = emptyList(),
    val habits:               List<HabitDto>                   = emptyList(),
    val habitStates:          Map<Int, Map<String, Boolean>>   = emptyMap(),
    val lists:                List<CustomListDto>              = emptyList(),
    val backlogLists:         List<BacklogListDto>             = emptyList(),
    val userTags:             List<UserTagDto>                 = emptyList(),
    val taskTagsCache:        Map<String, List<UserTagDto>>    = emptyMap(),
    val tgConnected:          Boolean                          = false,
    val tgBotUsername:        String                           = "",
    val tgConnectCode:        String                           = "",
    val tgMappings:           List<TelegramMappingDto>         = emptyList(),
    val selectedBacklogList:  String?                          = null,
    val recurringTasks:       List<RecurringTaskDto>           = emptyList(),
    val weekOffset:           Int                              = 0,
    val loading:              Boolean                          = false,
    val error:                String?                          = null,
    val aiChatMessages:       List<ChatMessage>                = emptyList(),
    val aiChatLoading:        Boolean                          = false,
    val scrollInboxSignal:    Int                              = 0,
    val checklists:           Map<String, List<ChecklistItemDto>> = emptyMap(),
    val expandedChecklistTaskId: String?                       = null,
    val checklistLoading:     Set<String>                      = emptySet(),
    val stats:                StatsDto?                        = null,
    val tagSetupSuggest:      Map<String, TagSuggestionsDto>   = emptyMap(),
    val tagSetupLoading:      String?                          = null,
    val isVoiceProcessing:    Boolean                          = false,
)
