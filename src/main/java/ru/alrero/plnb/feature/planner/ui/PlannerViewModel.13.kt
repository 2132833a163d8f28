package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import ru.alrero.plnb.core.network.Message
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
) : ViewModel() {

    suspend fun sendTagServer(
        tag: String,
        diaryId: String?,
        history: List<ChatMsg>,
    ): Pair<String?, List<ChatMsg>> {
        val id = diaryId ?: runCatching {
            val dto =  repo.createDiary(tag)
            dto.id
        }.getOrNull()
        // На сервер отправляется последняя реплика пользователя, если дневник есть.
        val userText = history.lastOrNull { it.role == "user" }?.text.orEmpty()
        if (id != null && userText.isNotBlank()) {
            runCatching { repo.addDiaryMessage(id, "user", userText) }
        }
        // Служебные сообщения настройки темы не передаются модели в контексте.
        val filteredHistory = history.filterNot {
            it.role == "assistant" && it.text.startsWith("✦ Настройка темы")
        }
        // Only the newest 14 messages go to the model, counted after the setup messages are
        // dropped; a 20-message history sends messages 7 to 20.
        val msgs = filteredHistory.takeLast(14).map { Message(it.role, it.text) }
        // On failure the error text becomes the reply and is stored in the diary like a real
        // answer.
        val reply = runCatching { repo.aiComplete(tagSystem(tag), msgs).content }
            .getOrElse { "Не удалось получить ответ: ${it.message}" }
        // Without a diary, the reply is only appended to the local history.
        if (id == null) return null to (history + ChatMsg("assistant", reply))
        runCatching { repo.addDiaryMessage(id, "assistant", reply) } // игнорируем ошибки, с сервера заберём как есть
        // История берётся с сервера.
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrElse { emptyList() }
        // If the fetch fails, postsToHistory gets an empty list, not the local history.
        return id to postsToHistory(posts)
    }

    /** Записать в дневник одно сообщение и подобрать историю с сервера.
     *  В отличие от sendTagServer НЕ дёргает LLM.
     *  Если дневника нет, пытается его создать. Возвращает (diaryId, актуальная
     *  история с сервера) или (diaryId, null), если дневника нет или текст пустой.
     *  Ошибки запросов проглатываются. */
    suspend fun recordTagServer(
        tag: String,
        diaryId: String?,
        text: String,
        role: String = "user",
    ): Pair<String?, List<ChatMsg>?> {
        val id = diaryId ?: runCatching { repo.createDiary(tag).id }.getOrNull()
        // The id is returned even for blank text, so a newly created diary is not lost.
        if (id == null || text.isBlank()) return id to null
        runCatching { repo.addDiaryMessage(id, role, text) }
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrElse { emptyList() }
        return id to postsToHistory(posts)
    }

}
