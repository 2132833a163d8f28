package ru.alrero.plnb.stubs

import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.time.LocalDate
import java.time.temporal.ChronoUnit

// Tasks, checklists, habits, recurring tasks, user tags, backlog lists, AI completion and voice.

private const val INBOX_TAG = "Входящие"
private const val GREY = "#7B838F"

// ── Tasks ─────────────────────────────────────────────────────────────────────

internal fun newTask(
    d: UserData, id: String?, title: String, tag: String, color: String, listName: String,
    day: Int?, done: Boolean, min: Int, timeMin: Int? = null, recurringId: String? = null,
): Row {
    val taskId = id?.takeIf { it.isNotBlank() && !d.tasks.containsKey(it) } ?: newId()
    val t = row(
        "id" to taskId, "title" to title, "tag" to tag, "color" to color, "list_name" to listName,
        "day" to day, "done" to done, "min" to min, "created_at" to now(), "updated_at" to now(),
        "archived" to false, "archived_at" to null, "deleted" to false, "deleted_at" to null,
        "time_min" to timeMin, "recurring_id" to recurringId,
    )
    d.tasks[taskId] = t
    return t
}

internal fun taskOut(t: Row, d: UserData): Row =
    Row(t).apply { this["checklist_count"] = d.checklist.values.count { it["task_id"] == t["id"] } }

private fun task(c: Call, id: String): Row = c.data.tasks[id] ?: throw ApiError(404, "task not found")

/** Creates the task a free-text line describes (day words, time, length, tag, backlog list). */
internal fun createParsed(
    d: UserData, raw: String, tags: Collection<Row>, backlogNames: List<String>, forceList: String?, today: Int,
): Row {
    val p = StandIn.parseTask(raw, today)
    val tag = StandIn.matchTags(raw, tags).firstOrNull()
    val list = forceList ?: backlogNames.firstOrNull { StandIn.mentions(raw, it) }.orEmpty()
    return newTask(
        d, null, p.title, tag?.get("name") as? String ?: INBOX_TAG, tag?.get("color") as? String ?: GREY,
        list, p.day, false, p.min ?: 30, p.timeMin,
    )
}

/** The user_tags a request carries, or the account's own tags. */
private fun requestTags(o: JsonObject, d: UserData): Collection<Row> =
    o.getAsJsonArray("user_tags")?.map { it.asJsonObject }?.map { t ->
        row("name" to t.required("name"), "color" to (t.str("color") ?: GREY), "keywords" to t.strings("keywords"))
    } ?: d.tags.values

// ── Recurring tasks turned into day tasks ─────────────────────────────────────

private val WEEKDAY_NAMES = listOf(
    listOf("mon", "monday", "пн", "понедельник", "1"),
    listOf("tue", "tuesday", "вт", "вторник", "2"),
    listOf("wed", "wednesday", "ср", "среда", "3"),
    listOf("thu", "thursday", "чт", "четверг", "4"),
    listOf("fri", "friday", "пт", "пятница", "5"),
    listOf("sat", "saturday", "сб", "суббота", "6"),
    listOf("sun", "sunday", "вс", "воскресенье", "7", "0"),
)

/** ISO day of week (1 = Monday) of a weekly_days entry: "mon", "пн", "Понедельник" or "1". */
private fun weekday(token: String): Int? {
    val t = token.trim().lowercase()
    val i = WEEKDAY_NAMES.indexOfFirst { names -> t in names || (t.length >= 3 && names.any { it.length > 3 && it.startsWith(t) }) }
    return if (i >= 0) i + 1 else null
}

@Suppress("UNCHECKED_CAST")
private fun occursOn(r: Row, day: Int): Boolean {
    val firstDays = r["first_days"] as List<Int>?
    val start = firstDays?.minOrNull() ?: (r["_start"] as Int)
    if (day < start) return false
    (r["end_date"] as Int?)?.let { if (day > it) return false }
    (r["paused_until"] as Int?)?.let { if (day <= it) return false }
    if (firstDays?.contains(day) == true) return true
    val date = LocalDate.ofEpochDay(day.toLong())
    val startDate = LocalDate.ofEpochDay(start.toLong())
    return when (r["period_type"]) {
        "weekly" -> {
            val days = (r["weekly_days"] as List<String>?)?.mapNotNull { weekday(it) }?.takeIf { it.isNotEmpty() }
                ?: listOf(startDate.dayOfWeek.value)
            val weekIndex = ChronoUnit.WEEKS.between(startDate.minusDays(startDate.dayOfWeek.value - 1L), date)
            date.dayOfWeek.value in days && (r["bi_weekly"] != true || weekIndex % 2 == 0L)
        }
        "monthly" -> date.dayOfMonth in ((r["monthly_days"] as List<Int>?)?.takeIf { it.isNotEmpty() } ?: listOf(startDate.dayOfMonth))
        "custom" -> {
            val n = ((r["custom_count"] as Int?) ?: 1).coerceAtLeast(1)
            val unit = (r["custom_unit"] as String?).orEmpty().lowercase()
            when {
                unit.startsWith("нед") || unit.startsWith("week") -> (day - start) % (7 * n) == 0
                unit.startsWith("мес") || unit.startsWith("month") ->
                    date.dayOfMonth == startDate.dayOfMonth && ChronoUnit.MONTHS.between(startDate, date) % n == 0L
                unit.startsWith("год") || unit.startsWith("year") ->
                    date.dayOfYear == startDate.dayOfYear && ChronoUnit.YEARS.between(startDate, date) % n == 0L
                else -> (day - start) % n == 0
            }
        }
        else -> true
    }
}

/** Puts the week's occurrences of every recurring task into the task list (once per day). */
private fun materialise(d: UserData, today: Int) {
    for (r in d.recurring.values) for (day in today..today + 6) {
        val key = "${r["id"]}:$day"
        if (key in d.materialised || !occursOn(r, day)) continue
        d.materialised += key
        val tag = (r["tag"] as String).ifBlank { INBOX_TAG }
        val color = (r["color"] as String).ifBlank { d.tags[tag.lowercase()]?.get("color") as String? ?: GREY }
        newTask(d, null, r["title"] as String, tag, color, "", day, false, 30, r["remind_min"] as Int?, r["id"] as String)
    }
}

private fun recurringOut(r: Row): Row = Row(r.filterKeys { !it.startsWith("_") }).apply {
    this["active"] = (r["paused_until"] as Int?)?.let { it < todayJd() } ?: true
}

private val RECURRING_SPEC = mapOf(
    "title" to Kind.STR, "period_type" to Kind.STR, "monthly_days" to Kind.INTS, "weekly_days" to Kind.STRS,
    "bi_weekly" to Kind.BOOL, "custom_count" to Kind.INT, "custom_unit" to Kind.STR, "first_days" to Kind.INTS,
    "end_date" to Kind.INT, "tag" to Kind.STR, "color" to Kind.STR, "remind_min" to Kind.INT,
)

// ── Habits ────────────────────────────────────────────────────────────────────

private val HABIT_SPEC = mapOf(
    "title" to Kind.STR, "color" to Kind.STR, "target_count" to Kind.INT, "period_type" to Kind.STR,
    "monthly_days" to Kind.INTS, "weekly_days" to Kind.STRS, "bi_weekly" to Kind.BOOL, "custom_count" to Kind.INT,
    "custom_unit" to Kind.STR, "reminders" to Kind.STRS, "category" to Kind.STR, "habit_kind" to Kind.STR,
    "duration_min" to Kind.INT, "app_package" to Kind.STR, "app_label" to Kind.STR, "usage_baseline" to Kind.INT,
    "baseline_date" to Kind.INT, "platform" to Kind.STR, "tag" to Kind.STR,
)

/** A habit definition from a CreateHabitDefRequest body, with the request's own defaults. */
private fun habitDef(o: JsonObject): Row {
    o.required("title")
    return row(
        "title" to "", "color" to GREY, "target_count" to 1, "period_type" to "daily", "monthly_days" to null,
        "weekly_days" to null, "bi_weekly" to false, "custom_count" to null, "custom_unit" to null, "reminders" to null,
        "category" to null, "habit_kind" to "normal", "duration_min" to null, "app_package" to null, "app_label" to null,
        "usage_baseline" to null, "baseline_date" to null, "platform" to "android", "tag" to "",
    ).apply { copyFrom(o, HABIT_SPEC) }
}

private fun habitOut(h: Row, d: UserData, date: Int): Row {
    val id = h["id"] as String
    val state = d.habitStates[date]?.get(id)
    return Row(h).apply {
        this["done_today"] = state?.first ?: false
        this["done_count"] = state?.second ?: 0
        this["usage_minutes"] = d.usage["$date:$id"] ?: 0
    }
}

private fun habit(c: Call, id: String): Row = c.data.habits[id] ?: throw ApiError(404, "habit not found")

// ── Tags ──────────────────────────────────────────────────────────────────────

private fun tagDone(d: UserData, name: String): Int =
    d.tasks.values.count { it["done"] == true && (it["tag"] as String).equals(name, ignoreCase = true) }

internal fun tagOut(t: Row, d: UserData): Row {
    val name = t["name"] as String
    val done = tagDone(d, name)
    return Row(t).apply {
        this["done_count"] = done
        this["mood"] = (done - (d.moodBase[name.lowercase()] ?: 0)).coerceAtLeast(0)
    }
}

private fun tagsOut(d: UserData): List<Row> = d.tags.values.sortedBy { it["sort_order"] as Int }.map { tagOut(it, d) }

// ── Routes ────────────────────────────────────────────────────────────────────

internal fun BackendStub.plannerRoutes(state: StubState) {
    route("GET", "api/tasks") { c ->
        materialise(c.data, c.queryInt("today"))
        ok(c.data.tasks.values.map { taskOut(it, c.data) })
    }
    route("POST", "api/tasks") { c ->
        val o = c.json()
        ok(taskOut(newTask(
            c.data, o.str("id"), o.required("title").trim(), o.str("tag") ?: INBOX_TAG, o.str("color") ?: GREY,
            o.str("list_name").orEmpty(), o.int("day"), o.bool("done") ?: false, o.int("min") ?: 30,
        ), c.data))
    }
    route("GET", "api/tasks/search") { c ->
        val q = c.query["q"].orEmpty().trim()
        ok(if (q.isEmpty()) emptyList() else c.data.tasks.values
            .filter { (it["title"] as String).contains(q, ignoreCase = true) || StandIn.mentions(it["title"] as String, q) }
            .map { taskOut(it, c.data) })
    }
    route("POST", "api/tasks/parse") { c ->
        val o = c.json()
        val raw = o.required("raw")
        ok(taskOut(createParsed(c.data, raw, requestTags(o, c.data), o.strings("backlog_lists").orEmpty(), o.str("force_list_name"), todayJd()), c.data))
    }
    route("PUT", "api/tasks/{id}") { c ->
        val t = task(c, c.param("id"))
        val o = c.json()
        o.str("title")?.let { if (it.isBlank()) throw ApiError(400, "title must not be blank"); t["title"] = it.trim() }
        o.str("tag")?.let { t["tag"] = it }
        o.str("color")?.let { t["color"] = it }
        o.int("min")?.let { t["min"] = it }
        o.int("time_min")?.let { t["time_min"] = it }
        o.bool("done")?.let { t["done"] = it }
        o.bool("archived")?.let { t["archived"] = it; t["archived_at"] = if (it) now() else null }
        if (o.present("day")) t["day"] = o.int("day")
        // Moving a task back to the inbox: a body with no field at all (Gson drops the null day).
        if (o.entrySet().none { !it.value.isJsonNull }) {
            t["day"] = null
            t["time_min"] = null
        }
        t["updated_at"] = now()
        ok(taskOut(t, c.data))
    }
    route("DELETE", "api/tasks/{id}") { c ->
        val id = c.param("id")
        c.data.tasks.remove(id) ?: throw ApiError(404, "task not found")
        c.data.checklist.values.removeIf { it["task_id"] == id }
        noContent()
    }

    // ── Checklist ──
    route("GET", "api/tasks/{id}/checklist") { c ->
        val id = task(c, c.param("id"))["id"]
        ok(c.data.checklist.values.filter { it["task_id"] == id })
    }
    route("POST", "api/tasks/{id}/checklist") { c ->
        val id = task(c, c.param("id"))["id"]
        val item = row("id" to newId(), "text" to c.json().required("text").trim(), "done" to false, "task_id" to id)
        c.data.checklist[item["id"] as String] = item
        ok(item)
    }
    route("POST", "api/tasks/{id}/checklist/generate") { c ->
        val t = task(c, c.param("id"))
        val o = c.json()
        val source = if (o.str("source") == "speech" || !o.str("transcript").isNullOrBlank()) o.str("transcript").orEmpty() else t["title"] as String
        val existing = c.data.checklist.values.filter { it["task_id"] == t["id"] }.map { (it["text"] as String).lowercase() }.toSet()
        val created = StandIn.items(source).filter { it.lowercase() !in existing }.map { text ->
            row("id" to newId(), "text" to text, "done" to false, "task_id" to t["id"]).also { c.data.checklist[it["id"] as String] = it }
        }
        ok(created)
    }
    route("PATCH", "api/checklist/{id}") { c ->
        val item = c.data.checklist[c.param("id")] ?: throw ApiError(404, "checklist item not found")
        val o = c.json()
        o.str("text")?.let { if (it.isBlank()) throw ApiError(400, "text must not be blank"); item["text"] = it.trim() }
        o.bool("done")?.let { item["done"] = it }
        ok(item)
    }
    route("DELETE", "api/checklist/{id}") { c ->
        c.data.checklist.remove(c.param("id")) ?: throw ApiError(404, "checklist item not found")
        noContent()
    }

    // ── Habits ──
    route("GET", "api/habits") { c ->
        val date = c.queryInt("date")
        ok(c.data.habits.values.map { habitOut(it, c.data, date) })
    }
    route("POST", "api/habits") { c ->
        val h = habitDef(c.json()).apply {
            this["id"] = newId(); this["icon"] = ""; this["paused_until"] = null
        }
        c.data.habits[h["id"] as String] = h
        ok(habitOut(h, c.data, todayJd()))
    }
    route("PATCH", "api/habits/{id}") { c ->
        val h = habit(c, c.param("id"))
        val o = c.json()
        // The same route takes a whole definition (updateHabit) or only {"tag"} (setHabitTag).
        if (o.present("title")) h.putAll(habitDef(o)) else h["tag"] = o.str("tag") ?: throw ApiError(400, "title or tag is required")
        ok(habitOut(h, c.data, todayJd()))
    }
    route("DELETE", "api/habits/{id}") { c ->
        val id = c.param("id")
        c.data.habits.remove(id) ?: throw ApiError(404, "habit not found")
        c.data.habitStates.values.forEach { it.remove(id) }
        c.data.usage.keys.removeIf { it.endsWith(":$id") }
        noContent()
    }
    route("PATCH", "api/habits/{id}/pause") { c ->
        habit(c, c.param("id"))["paused_until"] = c.json().int("paused_until")
        noContent()
    }
    route("POST", "api/habits/state") { c ->
        val o = c.json()
        val id = habit(c, o.required("habit_id"))["id"] as String
        val date = o.int("date") ?: throw ApiError(400, "date is required")
        c.data.habitStates.getOrPut(date) { LinkedHashMap() }[id] = (o.bool("done") ?: false) to (o.int("count") ?: 0)
        noContent()
    }
    route("GET", "api/habits/state") { c ->
        ok(c.data.habitStates.mapKeys { it.key.toString() }.mapValues { (_, day) -> day.mapValues { it.value.first } })
    }
    route("POST", "api/habits/{id}/usage") { c ->
        val h = habit(c, c.param("id"))
        val id = h["id"] as String
        val o = c.json()
        val date = o.int("date") ?: throw ApiError(400, "date is required")
        val minutes = o.int("minutes") ?: throw ApiError(400, "minutes is required")
        c.data.usage["$date:$id"] = minutes
        val duration = h["duration_min"] as Int? ?: 0
        val states = c.data.habitStates.getOrPut(date) { LinkedHashMap() }
        val wasDone = states[id]?.first == true
        val done = wasDone || (duration > 0 && minutes >= duration)
        if (done && !wasDone) states[id] = true to (h["target_count"] as Int).coerceAtLeast(1)
        val just = done && !wasDone
        ok(row(
            "habit_id" to id, "date" to date, "minutes" to minutes, "duration_min" to duration, "done" to done,
            "just_completed" to just,
            "message" to if (just) "«${h["title"]}»: $minutes мин из $duration — цель на сегодня выполнена" else null,
        ))
    }

    // ── Recurring tasks ──
    route("GET", "api/recurring-tasks") { c -> ok(c.data.recurring.values.map { recurringOut(it) }) }
    route("POST", "api/recurring-tasks") { c ->
        val o = c.json()
        o.required("title"); o.required("period_type")
        val r = row("id" to newId(), "bi_weekly" to false, "monthly_days" to null, "weekly_days" to null,
            "custom_count" to null, "custom_unit" to null, "first_days" to null, "end_date" to null,
            "tag" to "", "color" to "", "remind_min" to null, "paused_until" to null, "_start" to todayJd())
        r.copyFrom(o, RECURRING_SPEC)
        c.data.recurring[r["id"] as String] = r
        ok(recurringOut(r))
    }
    route("PATCH", "api/recurring-tasks/{id}") { c ->
        val r = c.data.recurring[c.param("id")] ?: throw ApiError(404, "recurring task not found")
        val o = c.json()
        // The same route takes {"tag"} (setRecurringTag) or {"paused_until"} (absent = resume).
        if (o.present("tag")) {
            r["tag"] = o.str("tag")
            val today = todayJd()
            c.data.tasks.values.filter { it["recurring_id"] == r["id"] && it["done"] == false && ((it["day"] as Int?) ?: today) >= today }
                .forEach { it["tag"] = o.str("tag") }
        } else {
            r["paused_until"] = o.int("paused_until")
        }
        noContent()
    }
    route("DELETE", "api/recurring-tasks/{id}") { c ->
        val id = c.param("id")
        c.data.recurring.remove(id) ?: throw ApiError(404, "recurring task not found")
        val today = todayJd()
        c.data.tasks.values.removeIf { it["recurring_id"] == id && it["done"] == false && ((it["day"] as Int?) ?: today) >= today }
        noContent()
    }

    // ── User tags ──
    route("GET", "api/user-tags") { c -> ok(tagsOut(c.data)) }
    route("POST", "api/user-tags") { c ->
        val o = c.json()
        val name = o.required("name").trim()
        val t = c.data.tags.getOrPut(name.lowercase()) {
            row("name" to name, "color" to GREY, "keywords" to emptyList<String>(),
                "sort_order" to (c.data.tags.values.maxOfOrNull { it["sort_order"] as Int }?.plus(1) ?: 0), "base_score" to 0)
        }
        o.str("color")?.let { t["color"] = it }
        o.strings("keywords")?.let { t["keywords"] = it }
        o.int("base_score")?.let { t["base_score"] = it }
        ok(tagOut(t, c.data))
    }
    route("DELETE", "api/user-tags/{name}") { c ->
        val key = c.param("name").trim().lowercase()
        c.data.tags.remove(key) ?: throw ApiError(404, "tag not found")
        c.data.moodBase.remove(key)
        noContent()
    }
    route("POST", "api/user-tags/reorder") { c ->
        val order = c.json().strings("order") ?: throw ApiError(400, "order is required")
        val listed = order.mapNotNull { c.data.tags[it.trim().lowercase()] }.distinct()
        val rest = c.data.tags.values.filter { it !in listed }.sortedBy { it["sort_order"] as Int }
        (listed + rest).forEachIndexed { i, t -> t["sort_order"] = i }
        ok(tagsOut(c.data))
    }
    route("POST", "api/user-tags/reset-moods") { c ->
        c.data.tags.values.forEach { t -> c.data.moodBase[(t["name"] as String).lowercase()] = tagDone(c.data, t["name"] as String) }
        noContent()
    }
    route("POST", "api/user-tags/detect-batch") { c ->
        val tags = c.data.tags.values
        ok(c.jsonArray().map { it.asJsonObject }.map { item ->
            row("id" to item.required("id"), "tags" to StandIn.matchTags(item.str("title").orEmpty(), tags).map { tagOut(it, c.data) })
        })
    }
    route("POST", "api/user-tags/suggest") { c ->
        val name = c.json().required("name").trim()
        val related = c.data.tasks.values.map { it["title"] as String to it["tag"] as String }
            .filter { (title, tag) -> tag.equals(name, ignoreCase = true) || StandIn.mentions(title, name) }
            .map { it.first }
        val own = StandIn.words(name).filter { it.length >= 3 }
        val frequent = related.flatMap { StandIn.words(it).filter { w -> w.length >= 4 }.distinct() }
            .groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
        val repeated = related.groupingBy { it.lowercase() }.eachCount().filter { it.value >= 2 }.keys
        ok(row(
            "keywords" to (own + frequent).distinct().take(8),
            "habits" to listOf(row("title" to "$name: 15 минут в день", "period_type" to "daily",
                "weekly_days" to null, "monthly_days" to null, "target_count" to 1)),
            "recurring" to (listOf("Обзор задач «$name»") + repeated.map { StandIn.capitalize(it) }).map { title ->
                row("title" to title, "period_type" to "weekly",
                    "weekly_days" to listOf(WEEKDAY_NAMES[LocalDate.now().dayOfWeek.value - 1][0]), "monthly_days" to null)
            },
        ))
    }

    // ── Backlog lists ──
    route("GET", "api/backlog-lists") { c -> ok(c.data.backlogLists.values.toList()) }
    route("POST", "api/backlog-lists") { c ->
        val o = c.json()
        val name = o.required("name").trim()
        if (c.data.backlogLists.containsKey(name)) throw ApiError(409, "backlog list already exists")
        val l = row("name" to name, "color" to (o.str("color") ?: GREY))
        c.data.backlogLists[name] = l
        ok(l)
    }
    route("DELETE", "api/backlog-lists/{name}") { c ->
        val name = c.param("name")
        c.data.backlogLists.remove(name) ?: throw ApiError(404, "backlog list not found")
        c.data.tasks.values.filter { it["list_name"] == name }.forEach { it["list_name"] = "" }
        noContent()
    }

    // ── AI completion ──
    route("POST", "api/ai/complete") { c ->
        val o = c.json()
        val messages = o.getAsJsonArray("messages")?.map { it.asJsonObject }?.map { m ->
            m.str("role").orEmpty() to StandIn.contentText(gson.fromJson(m.get("content"), Any::class.java))
        } ?: throw ApiError(400, "messages is required")
        ok(row("content" to StandIn.reply(o.str("system").orEmpty(), messages)))
    }

    // ── Voice ──
    route("POST", "api/voice/process") { c ->
        val o = c.json()
        val transcript = o.required("transcript")
        val tags = requestTags(o, c.data)
        val lists = o.strings("backlog_lists").orEmpty()
        val created = StandIn.sentences(transcript).map { createParsed(c.data, it, tags, lists, null, todayJd()) }
        ok(row(
            "summary" to if (created.isEmpty()) "Задач не найдено" else
                "Создано задач: ${created.size} — ${created.joinToString("; ") { it["title"] as String }}",
            "tasks_created" to created.size,
        ))
    }
    route("POST", "api/voice/transcribe") { c ->
        val audio = c.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "part 'file' is required")
        ok(row("transcript" to transcribe(audio.data)))
    }
}

/** The recording's words: bytes that are UTF-8 text are read as what was said; other sound gives none. */
private fun transcribe(bytes: ByteArray): String {
    val decoder = Charsets.UTF_8.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
    val text = runCatching { decoder.decode(ByteBuffer.wrap(bytes)).toString() }.getOrNull() ?: return ""
    return if (text.any { it.isISOControl() && !it.isWhitespace() }) "" else text.trim()
}
