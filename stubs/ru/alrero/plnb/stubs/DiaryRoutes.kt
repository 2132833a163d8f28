package ru.alrero.plnb.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Diaries, their posts and chat, goal nodes, AI suggestions, voice routing and the PDF export.

private fun diaryOut(dr: Row, d: UserData): Row =
    Row(dr).apply { this["posts_count"] = d.posts.values.count { it["diary_id"] == dr["id"] } }

private fun diary(c: Call, id: String): Row = c.data.diaries[id] ?: throw ApiError(404, "diary not found")

private fun postsOf(d: UserData, diaryId: Any?): List<Row> = d.posts.values.filter { it["diary_id"] == diaryId }

private fun post(c: Call, diaryId: String, pid: String): Row =
    c.data.posts[pid]?.takeIf { it["diary_id"] == diaryId } ?: throw ApiError(404, "post not found")

private fun newDiary(d: UserData, name: String, description: String, color: String, type: String): Row {
    val dr = row(
        "id" to newId(), "name" to name, "description" to description, "color" to color,
        "diary_type" to type, "created_at" to now(), "updated_at" to now(),
    )
    d.diaries[dr["id"] as String] = dr
    return dr
}

private fun newPost(d: UserData, dr: Row, content: String, role: String, taskId: String?, file: StoredFile?): Row {
    val p = row(
        "id" to newId(), "diary_id" to dr["id"], "content" to content,
        "task_id" to taskId, "task_title" to taskId?.let { d.tasks[it]?.get("title") },
        "file_id" to null, "file_url" to null, "file_mime" to null,
        "role" to role, "created_at" to now(),
    )
    file?.let { attach(p, it) }
    d.posts[p["id"] as String] = p
    dr["updated_at"] = now()
    return p
}

private fun attach(p: Row, f: StoredFile) {
    p["file_id"] = f.row["id"]
    p["file_url"] = f.row["url"]
    p["file_mime"] = f.row["mime_type"]
}

private fun nodeOf(c: Call, diaryId: String, nid: String): Row =
    c.data.nodes[nid]?.takeIf { it["diary_id"] == diaryId } ?: throw ApiError(404, "node not found")

private fun newNode(d: UserData, diaryId: Any?, parentId: String?, content: String, x: Float, y: Float): Row {
    val n = row("id" to newId(), "diary_id" to diaryId, "parent_id" to parentId, "content" to content,
        "pos_x" to x, "pos_y" to y, "done" to false)
    d.nodes[n["id"] as String] = n
    return n
}

/** A day bound of the PDF export: "2024-05-01", an epoch day or an instant; null when absent. */
private fun boundDay(s: String?): Long? {
    if (s.isNullOrBlank()) return null
    return s.toLongOrNull()
        ?: runCatching { LocalDate.parse(s.take(10)).toEpochDay() }.getOrNull()
        ?: throw ApiError(400, "unreadable date: $s")
}

internal fun BackendStub.diaryRoutes(state: StubState) {
    route("GET", "api/diaries") { c -> ok(c.data.diaries.values.reversed().map { diaryOut(it, c.data) }) }
    route("POST", "api/diaries") { c ->
        val o = c.json()
        // A goal draft starts without a name (it comes from its first node or the chat).
        val name = o.str("name")?.trim() ?: throw ApiError(400, "name is required")
        val dr = newDiary(c.data, name, o.str("description").orEmpty(), o.str("color") ?: "#7B838F", o.str("diary_type") ?: "personal")
        ok(diaryOut(dr, c.data))
    }
    route("PUT", "api/diaries/{id}") { c ->
        val dr = diary(c, c.param("id"))
        val o = c.json()
        o.str("name")?.let { dr["name"] = it.trim() }
        o.str("description")?.let { dr["description"] = it }
        o.str("color")?.let { dr["color"] = it }
        o.str("diary_type")?.let { dr["diary_type"] = it }
        dr["updated_at"] = now()
        ok(diaryOut(dr, c.data))
    }
    route("DELETE", "api/diaries/{id}") { c ->
        val id = c.param("id")
        c.data.diaries.remove(id) ?: throw ApiError(404, "diary not found")
        postsOf(c.data, id).forEach { p -> c.data.posts.remove(p["id"]); p["file_id"]?.let { c.data.files.remove(it) } }
        c.data.nodes.values.removeIf { it["diary_id"] == id }
        noContent()
    }

    // ── Posts ──
    route("GET", "api/diaries/{id}/posts") { c -> ok(postsOf(c.data, diary(c, c.param("id"))["id"])) }
    route("POST", "api/diaries/{id}/messages") { c ->
        val dr = diary(c, c.param("id"))
        val o = c.json()
        ok(newPost(c.data, dr, o.str("content") ?: throw ApiError(400, "content is required"), o.str("role") ?: "user", null, null))
    }
    route("POST", "api/diaries/{id}/posts") { c ->
        val dr = diary(c, c.param("id"))
        val parts = c.parts()
        val content = parts.firstOrNull { it.name == "content" }?.text.orEmpty()
        val taskId = parts.firstOrNull { it.name == "task_id" }?.text?.takeIf { it.isNotBlank() }
        val rotation = parts.firstOrNull { it.name == "rotation" }?.text?.trim()?.let {
            it.toIntOrNull() ?: throw ApiError(400, "rotation must be a number")
        } ?: 0
        val file = parts.firstOrNull { it.name == "file" }?.let { f -> storeFile(c, f, rotateImage(f.data, f.contentType, rotation)) }
        if (content.isBlank() && file == null && taskId == null) throw ApiError(400, "content, task_id or file is required")
        ok(newPost(c.data, dr, content, "user", taskId, file))
    }
    route("PATCH", "api/diaries/{id}/posts/{pid}/file") { c ->
        val p = post(c, c.param("id"), c.param("pid"))
        val part = c.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "part 'file' is required")
        p["file_id"]?.let { c.data.files.remove(it) }
        attach(p, storeFile(c, part, part.data))
        ok(p)
    }
    route("PUT", "api/diaries/{id}/posts/{pid}") { c ->
        val p = post(c, c.param("id"), c.param("pid"))
        p["content"] = c.json().str("content") ?: throw ApiError(400, "content is required")
        ok(p)
    }
    route("DELETE", "api/diaries/{id}/posts/{pid}") { c ->
        val p = post(c, c.param("id"), c.param("pid"))
        c.data.posts.remove(p["id"])
        p["file_id"]?.let { c.data.files.remove(it) }
        noContent()
    }

    // ── Goal chat ──
    route("POST", "api/diaries/{id}/chat") { c ->
        val dr = diary(c, c.param("id"))
        val o = c.json()
        val text = o.str("text").orEmpty().trim()
        val taskId = o.str("task_id")?.takeIf { it.isNotBlank() }
        val task = taskId?.let { c.data.tasks[it] ?: throw ApiError(404, "task not found") }
        if (text.isBlank() && task == null) throw ApiError(400, "text or task_id is required")
        newPost(c.data, dr, text, "user", taskId, null)
        val steps = if (text.isBlank()) emptyList() else StandIn.items(text).takeIf { it.size >= 2 }.orEmpty()
        val title = if ((dr["name"] as String).isBlank()) {
            StandIn.capitalize(StandIn.items(text.ifBlank { task!!["title"] as String }).firstOrNull().orEmpty()).take(60)
        } else ""
        if (title.isNotBlank()) dr["name"] = title
        val reply = buildString {
            if (text.isNotBlank()) append("Записал: «").append(text).append("».")
            task?.let { t ->
                val items = c.data.checklist.values.filter { it["task_id"] == t["id"] }
                append(if (isEmpty()) "" else " ").append("Задача «").append(t["title"]).append("»")
                append(if (items.isEmpty()) " без чек-листа." else ": выполнено ${items.count { it["done"] == true }} из ${items.size} пунктов.")
            }
            if (steps.isNotEmpty()) append("\nШаги:\n").append(steps.joinToString("\n") { "- $it" })
        }
        val answer = newPost(c.data, dr, reply, "assistant", taskId, null)
        ok(row("post" to answer, "tasks" to steps, "title" to title))
    }

    // ── Goal nodes ──
    route("GET", "api/diaries/{id}/nodes") { c ->
        val id = diary(c, c.param("id"))["id"]
        ok(c.data.nodes.values.filter { it["diary_id"] == id })
    }
    route("POST", "api/diaries/{id}/nodes") { c ->
        val dr = diary(c, c.param("id"))
        val o = c.json()
        val parentId = o.str("parent_id")?.also { nodeOf(c, dr["id"] as String, it) }
        val content = o.required("content").trim()
        // The first root node names a goal that has no name yet.
        if (parentId == null && (dr["name"] as String).isBlank()) dr["name"] = content
        ok(newNode(c.data, dr["id"], parentId, content, o.float("pos_x") ?: 0f, o.float("pos_y") ?: 0f))
    }
    route("PATCH", "api/diaries/{id}/nodes/{nid}") { c ->
        val n = nodeOf(c, c.param("id"), c.param("nid"))
        val o = c.json()
        o.str("content")?.let { n["content"] = it.trim() }
        o.float("pos_x")?.let { n["pos_x"] = it }
        o.float("pos_y")?.let { n["pos_y"] = it }
        o.bool("done")?.let { n["done"] = it }
        ok(n)
    }
    route("DELETE", "api/diaries/{id}/nodes/{nid}") { c ->
        val n = nodeOf(c, c.param("id"), c.param("nid"))
        // The node goes with everything under it.
        val gone = mutableSetOf(n["id"])
        while (true) {
            val more = c.data.nodes.values.filter { it["parent_id"] in gone && it["id"] !in gone }.map { it["id"] }
            if (more.isEmpty()) break
            gone.addAll(more)
        }
        c.data.nodes.keys.removeAll { it in gone }
        noContent()
    }
    route("POST", "api/diaries/{id}/nodes/{nid}/generate") { c ->
        val n = nodeOf(c, c.param("id"), c.param("nid"))
        val existing = c.data.nodes.values.filter { it["parent_id"] == n["id"] }.map { (it["content"] as String).lowercase() }.toSet()
        val steps = StandIn.steps(n["content"] as String).filter { it.lowercase() !in existing }
        val x = n["pos_x"] as Float
        val y = n["pos_y"] as Float
        ok(steps.mapIndexed { i, s -> newNode(c.data, n["diary_id"], n["id"] as String, s, x + (i - (steps.size - 1) / 2f) * 220f, y + 190f) })
    }

    // ── AI suggestions ──
    route("POST", "api/diaries/{id}/ai-suggest") { c ->
        val dr = diary(c, c.param("id"))
        val taken = c.data.tasks.values.map { (it["title"] as String).lowercase() }.toSet()
        val fromNodes = c.data.nodes.values.filter { it["diary_id"] == dr["id"] && it["parent_id"] != null && it["done"] == false }
            .map { it["content"] as String }
        val fromPosts = postsOf(c.data, dr["id"]).filter { it["role"] == "user" }.asReversed()
            .flatMap { StandIn.items(it["content"] as String) }
        val tag = (dr["name"] as String).ifBlank { "Входящие" }
        ok(row("tasks" to (fromNodes + fromPosts).distinctBy { it.lowercase() }.filter { it.lowercase() !in taken }.take(5)
            .map { row("title" to it, "tag" to tag, "day" to null) }))
    }

    // ── Voice routing ──
    route("POST", "api/diaries/voice") { c ->
        val transcript = c.json().required("transcript").trim()
        val d = c.data
        val create = Regex("(?iu)(?:создай|создать|заведи|завести|начни|новый)\\s+(?:новый\\s+)?дневник\\s+(?:про\\s+|о\\s+|об\\s+|для\\s+)?(.+)")
            .find(transcript)
        if (create != null) {
            val rest = create.groupValues[1]
            // «…дневник Путешествия: прилетели в Рим» names the diary and gives its first post.
            val cut = rest.indexOfFirst { it in ".:!?\n" }
            val name = StandIn.capitalize((if (cut >= 0) rest.substring(0, cut) else rest).trim())
            val dr = newDiary(d, name, "", "#7B838F", "personal")
            val body = if (cut >= 0) rest.substring(cut + 1).trim() else ""
            val p = body.takeIf { it.isNotBlank() }?.let { newPost(d, dr, it, "user", null, null) }
            return@route ok(row("action" to "create", "diary" to diaryOut(dr, d), "post" to p, "message" to "Создан дневник «$name»"))
        }
        // A diary the text names, else the one written to last, else a new one named by the text.
        val target = d.diaries.values.filter { (it["name"] as String).isNotBlank() && StandIn.mentions(transcript, it["name"] as String) }
            .maxByOrNull { (it["name"] as String).length }
            ?: d.diaries.values.filter { it["diary_type"] != "goal" && (it["name"] as String).isNotBlank() }
                .maxByOrNull { it["updated_at"] as String }
        if (target != null) {
            val p = newPost(d, target, transcript, "user", null, null)
            return@route ok(row("action" to "post", "diary" to diaryOut(target, d), "post" to p, "message" to "Запись добавлена в «${target["name"]}»"))
        }
        val name = StandIn.capitalize(StandIn.words(transcript).take(3).joinToString(" ")).ifBlank { throw ApiError(400, "transcript is empty") }
        val dr = newDiary(d, name, "", "#7B838F", "personal")
        val p = newPost(d, dr, transcript, "user", null, null)
        ok(row("action" to "create", "diary" to diaryOut(dr, d), "post" to p, "message" to "Создан дневник «$name»"))
    }

    // ── PDF ──
    route("GET", "api/diaries/{id}/pdf") { c ->
        val dr = diary(c, c.param("id"))
        val from = boundDay(c.query["from"])
        val to = boundDay(c.query["to"])
        val lines = postsOf(c.data, dr["id"]).filter { p ->
            val day = Instant.parse(p["created_at"] as String).atOffset(ZoneOffset.UTC).toLocalDate().toEpochDay()
            (from == null || day >= from) && (to == null || day <= to)
        }.flatMap { p ->
            val who = if (p["role"] == "assistant") "AI" else "Я"
            listOf("${(p["created_at"] as String).take(16).replace('T', ' ')} $who:") +
                (p["content"] as String).lines().flatMap { it.chunked(90) } + ""
        }
        Reply(200, simplePdf((dr["name"] as String).ifBlank { "Дневник" }, lines), "application/pdf")
    }
}
