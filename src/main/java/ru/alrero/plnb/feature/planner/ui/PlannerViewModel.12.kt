package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    internal val repo: PlannerRepository,
) : ViewModel() {

    // Удалить отмеченные сообщения: сперва на сервере (diary post), потом
    // перечитать тег из истории — UI показывает ровно то, что уехало/осталось.
    suspend fun deleteTagMessages(diaryId: String?, ids: Set<String>): List<ChatMsg>? {
        val id = diaryId ?: return null
        // Each delete is wrapped on its own, so one failed id neither stops the rest nor surfaces;
        // the re-read below shows what actually remains.
        ids.forEach { pid -> runCatching { repo.deleteDiaryPost(id, pid) } }
        // A failed re-read gives an empty history, not null; null means only that diaryId was
        // missing.
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrDefault(emptyList())
        return postsToHistory(posts)
    }

    // Своё имя; при пустом displayName — email.
    suspend fun currentUserName(): String =
        runCatching { repo.me().let { it.displayName.ifBlank { it.email } } }
            .getOrDefault("")

    // Серверная история тега: ищем дневник с таким названием и тянем посты.
    // Возвращает (diaryId, сообщения).
    suspend fun openTagServer(tag: String): Pair<String?, List<ChatMsg>> =
        runCatching {
            // Trimmed, case-insensitive name match; with duplicate names the first diary wins.
            val d = repo.getDiaries().firstOrNull { it.name.trim().equals(tag.trim(), ignoreCase = true) }
                ?: return@runCatching null to emptyList()
            // Any failure here, including fetching posts, yields (null, empty) even when the diary
            // was found.
            d.id to postsToHistory(repo.getDiaryPosts(d.id))
        }.getOrDefault(null to emptyList())

}
