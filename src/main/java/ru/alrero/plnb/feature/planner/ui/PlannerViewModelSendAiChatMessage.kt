/*
 * Runs one turn of the AI chat. It appends the user's message and sets loading, then sends a
 * system prompt with the last ten messages to repo.aiComplete. Each [[CREATE_TASK: ...]] command
 * in the reply is parsed into a task, added to state and scheduled for a notification. If any task
 * was created, the full list is reloaded. The reply, minus the commands, is then shown as the
 * assistant message, or an error message if the request failed.
 */
package ru.alrero.plnb.feature.planner.ui

import android.util.Log
import java.time.LocalDate
import kotlinx.coroutines.flow.update
import ru.alrero.plnb.core.network.Message

internal suspend fun PlannerViewModel.sendAiChatMessageBody(text: String) {
    if (text.isBlank()) return
    val userMsg = ChatMessage("user", text)
    // The message is appended before the request, so takeLast(10) below includes it.
    _state.update { it.copy(aiChatMessages = it.aiChatMessages + userMsg, aiChatLoading = true) }

    // Today and today + 1 go into the prompt as epoch days, so the model can resolve words like
    // "tomorrow".
    val today = LocalDate.now().toEpochDay().toInt()
    val system = """
            Ты голосовой ИИ-ассистент планировщика PLNB. Отвечай кратко по-русски (1-2 предложения).
            Сегодня epoch day: $today, завтра: ${today + 1}.

            Команды (вставляй в ответ):
            - Создать задачу/встречу/событие: [[CREATE_TASK: текст на естественном языке]]

            Примеры:
            - "Встреча с Ивановым завтра в 13:00" → "Готово! [[CREATE_TASK: Встреча с Ивановым завтра в 13:00]] Встреча добавлена."
            - "Купить молоко" → "[[CREATE_TASK: купить молоко]] Задача в бэклог."
            - Вопрос без задачи → просто ответь текстом.
        """.trimIndent()

    val aiResult = runCatching {
        repo.aiComplete(
            system = system,
            messages = _state.value.aiChatMessages.takeLast(10).map { Message(it.role, it.text) },
        )
    }

    aiResult.onSuccess { resp ->
        val raw = resp.content
        // Extract and execute [[CREATE_TASK: ...]] commands
        val cmdRegex = Regex("""\[\[CREATE_TASK:\s*(.*?)\]\]""")
        // An empty tag or backlog list becomes null, so the parser gets null rather than an empty
        // list.
        val tags = _state.value.userTags.takeIf { it.isNotEmpty() }
        val backlogNames = _state.value.backlogLists.map { it.name }.takeIf { it.isNotEmpty() }
        var createdAny = false
        cmdRegex.findAll(raw).forEach { match ->
            val taskText = match.groupValues[1].trim()
            // A failed command is only logged, and later commands still run.
            runCatching {
                repo.parseAndCreateTask(
                    raw = taskText,
                    userTags = tags,
                    backlogLists = backlogNames,
                )
            }.onSuccess { newTask ->
                createdAny = true
                // The new task is prepended so it shows at once, before the refresh below replaces
                // the whole list.
                _state.update { s -> s.copy(tasks = listOf(newTask) + s.tasks) }
                scheduleTaskNotification(newTask)
            }.onFailure { e ->
                Log.e("VoiceAI", "parseAndCreateTask failed for '$taskText': $e")
            }
        }
        // Refresh tasks list if anything was created
        if (createdAny) runCatching { repo.getTasks() }.onSuccess { all -> _state.update { it.copy(tasks = all) } }

        // Clean display text: remove [[CREATE_TASK: ...]] tags
        val displayText = cmdRegex.replace(raw, "").replace("  ", " ").trim()
        _state.update {
            it.copy(
                aiChatMessages = it.aiChatMessages + ChatMessage("assistant", displayText),
                aiChatLoading = false,
            )
        }
    }.onFailure { e ->
        _state.update {
            // Both branches clear aiChatLoading, so the loading state ends whether the request
            // succeeds or fails.
            it.copy(
                aiChatMessages = it.aiChatMessages + ChatMessage("assistant", "Ошибка: ${e.message}"),
                aiChatLoading = false,
            )
        }
    }
}
