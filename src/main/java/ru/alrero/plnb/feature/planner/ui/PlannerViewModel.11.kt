package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
) : ViewModel() {
    /** Постит фото в дневник тега. Если id дневника не передан, дневник создаётся по тегу.
     *  Возвращает id дневника (null, если создать не удалось) и перечитанные сообщения. */
    suspend fun postTagPhoto(
        tag: String,
        diaryId: String?,
        bytes: ByteArray,
        filename: String,
        mime: String,
        rotation: Int,
        caption: String,
    ): Pair<String?, List<ChatMsg>> {
        val resolvedId = diaryId
            ?: runCatching { repo.createDiary(tag).id }.getOrNull()
        if (resolvedId == null) return null to emptyList()
        // A failed upload is ignored. The posts are reread anyway and the id is still returned, so
        // a diary created above is not lost to the caller.
        runCatching { repo.postDiaryPhoto(resolvedId, bytes, filename, mime, rotation, caption) }
        val posts = runCatching { repo.getDiaryPosts(resolvedId) }.getOrElse { emptyList() }
        return resolvedId to postsToHistory(posts)
    }

    /** PDF-выгрузка диалога. Если id диалога не передан — находим диалог по тегу
     *  (сравнение имени без учёта регистра и пробелов по краям). */
    suspend fun exportTagPdf(
        tag: String,
        diaryId: String?,
        from: String?,
        to: String?,
    ): ByteArray? {
        val id = diaryId
            ?: runCatching {
                // If several diaries share the name, the first one returned wins.
                repo.getDiaries().firstOrNull { it.name.trim().equals(tag.trim(), ignoreCase = true) }?.id
            }.getOrNull()
            ?: return null
        // A missing diary and a failed export both give null.
        return runCatching { repo.exportDiaryPdf(id, from, to) }.getOrNull()
    }

    /** Редактирует текст сообщения и возвращает перечитанный диалог. */
    suspend fun editTagMessage(diaryId: String?, postId: String, content: String): List<ChatMsg>? {
        // Null means there is no diary. A failed reread gives an empty list instead.
        if (diaryId == null) return null
        // An edit failure is ignored. The reread list shows whether the edit took effect.
        runCatching { repo.updateDiaryPost(diaryId, postId, content) }
        val posts = runCatching { repo.getDiaryPosts(diaryId) }.getOrElse { emptyList() }
        return postsToHistory(posts)
    }
}
