package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.Message
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(PlannerState())

    /** System prompt that briefs the AI on the tag + its current tasks. */
    private fun tagSystem(tag: String): String {
        val tasks = _state.value.tasks
            .filter { !it.deleted && it.tag.equals(tag, ignoreCase = true) }
        val ctx = if (tasks.isEmpty()) "(пока нет задач с этим тегом)"
        else tasks.joinToString("\n") { t ->
            val st = when {
                // Done or archived wins over a scheduled day, so a finished task with a day still
                // shows as completed.
                t.archived || t.done -> "выполнено"
                t.day == null -> "во входящих"
                else -> "на ${dayLabel(t.day!!)}"
            }
            "- ${t.title} [$st]"
        }
        return "Ты ведёшь дневник-хронологию по тегу «$tag» и помогаешь пользователю " +
            "его развивать (это может быть проект, сфера жизни — что угодно). " +
            "Текущие задачи с этим тегом:\n$ctx\n\n" +
            "Помогай отслеживать актуальный статус и прогресс, предлагай идеи и " +
            "следующие шаги. Отвечай кратко и по делу, по-русски."
    }

    /** Chat turn in the tag section; returns the assistant reply text or an error text. */
    suspend fun tagChatReply(tag: String, history: List<Message>): String = try {
        repo.aiComplete(tagSystem(tag), history).content
    } catch (e: Throwable) {
        "Не удалось получить ответ: ${e.message}"
    }

    /** Ask the AI for 3–5 task ideas for the tag; returns up to 5 short titles. */
    suspend fun tagGenerateTasks(tag: String, history: List<Message>): List<String> {
        // The instruction is sent as the final user turn without altering the caller's history.
        val ask = history + Message(
            "user",
            "На основе этого контекста предложи 3–5 конкретных задач, которые продвинут " +
                "«$tag». Каждая — с новой строки, кратко (до 7 слов), без нумерации и пояснений.",
        )
        // Any failure yields an empty string, so the caller gets an empty list instead of an
        // exception.
        val raw = try { repo.aiComplete(tagSystem(tag), ask).content } catch (_: Throwable) { "" }
        return raw.lines()
            .map { it.trim().trimStart('-', '•', '*', '·', '—').trim().removeSuffix(".") }
            .filter { it.length in 2..80 }
            .take(5)
    }

    /** Create a task with the tag and reload on success. */
    fun addTagTask(tag: String, title: String): Job =
        viewModelScope.launch {
            // Failures are swallowed and skip the reload, leaving the list unchanged.
            runCatching { repo.createTaskWithTag(title, tag) }.onSuccess { load() }
        }
}
