package ru.alrero.plnb.stubs

import java.time.LocalDate

/**
 * Plain computations that take the place of the real backend's AI model: every answer is derived
 * from the request (and the account's own data), nothing is canned.
 */
internal object StandIn {

    private val WORD = Regex("[\\p{L}\\p{N}]+")

    fun words(s: String): List<String> = WORD.findAll(s.lowercase()).map { it.value }.toList()

    /** A rough Russian stem: long words lose their ending, so «работа» also matches «работу». */
    private fun stem(w: String): String = when {
        w.length >= 6 -> w.dropLast(2)
        w.length >= 4 -> w.dropLast(1)
        else -> w
    }

    /** True when every word of [phrase] occurs in [text], up to its ending. */
    fun mentions(text: String, phrase: String): Boolean {
        val tw = words(text)
        val pw = words(phrase)
        if (pw.isEmpty()) return false
        return pw.all { p ->
            val s = stem(p)
            tw.any { it == p || (it.startsWith(s) && (p.length >= 4 || it.length <= p.length + 2)) }
        }
    }

    /** The tags whose name or one of whose keywords the text mentions. */
    fun matchTags(text: String, tags: Collection<Row>): List<Row> = tags.filter { t ->
        mentions(text, t["name"] as String) ||
            (t["keywords"] as? List<*>).orEmpty().any { k -> k is String && k.isNotBlank() && mentions(text, k) }
    }

    fun capitalize(s: String): String = s.replaceFirstChar { it.uppercaseChar() }

    private fun clean(s: String): String =
        s.replace(Regex("\\s+"), " ").trim().trim(',', '.', ';', ':', '-', '—', '!', ' ')

    // ── Task parsing ─────────────────────────────────────────────────────────

    class ParsedTask(val title: String, val day: Int?, val timeMin: Int?, val min: Int?)

    private val WEEKDAY_STEMS = listOf("понедельник", "вторник", "сред", "четверг", "пятниц", "суббот", "воскресень")

    /** Reads a day word, a time («в 13:00») and a length («на 45 минут») out of the text. */
    fun parseTask(raw: String, today: Int): ParsedTask {
        var text = raw
        var day: Int? = null
        fun take(r: Regex, value: (MatchResult) -> Int?): Int? {
            val m = r.find(text) ?: return null
            val v = value(m) ?: return null
            text = text.replaceRange(m.range, " ")
            return v
        }
        fun rule(pattern: String, value: (MatchResult) -> Int?) = Regex(pattern) to value
        val dayRules = listOf(
            rule("(?iu)(?<!\\p{L})послезавтра(?!\\p{L})") { today + 2 },
            rule("(?iu)(?<!\\p{L})завтра(?!\\p{L})") { today + 1 },
            rule("(?iu)(?<!\\p{L})сегодня(?!\\p{L})") { today },
            rule("(?iu)(?<!\\p{L})через\\s+(\\d+)\\s+(дн|день|дня|недел)\\p{L}*") { m ->
                val n = m.groupValues[1].toInt()
                if (m.groupValues[2].lowercase().startsWith("недел")) today + 7 * n else today + n
            },
            rule("(?iu)(?<!\\p{L})через\\s+неделю(?!\\p{L})") { today + 7 },
            rule("(?iu)(?<!\\p{L})(?:во?\\s+)?(понедельник|вторник|сред[уа]|четверг|пятниц[уа]|суббот[уа]|воскресенье)(?!\\p{L})") { m ->
                val target = WEEKDAY_STEMS.indexOfFirst { m.groupValues[1].lowercase().startsWith(it) }
                val dow = LocalDate.ofEpochDay(today.toLong()).dayOfWeek.value - 1
                today + (target - dow + 7) % 7
            },
            rule("(?<![\\d.:])(\\d{1,2})\\.(\\d{1,2})(?:\\.(\\d{4}))?(?![\\d.:])") { m ->
                val base = LocalDate.ofEpochDay(today.toLong())
                runCatching {
                    val year = m.groupValues[3].toIntOrNull() ?: base.year
                    var date = LocalDate.of(year, m.groupValues[2].toInt(), m.groupValues[1].toInt())
                    if (m.groupValues[3].isEmpty() && date.isBefore(base)) date = date.plusYears(1)
                    date.toEpochDay().toInt()
                }.getOrNull()
            },
        )
        val timeMin = take(Regex("(?iu)(?<!\\p{L})в\\s+(\\d{1,2})[:.](\\d{2})(?!\\d)")) { m ->
            val h = m.groupValues[1].toInt()
            val mm = m.groupValues[2].toInt()
            if (h < 24 && mm < 60) h * 60 + mm else null
        }
        for ((r, value) in dayRules) {
            day = take(r, value)
            if (day != null) break
        }
        val min = take(Regex("(?iu)(?<!\\p{L})на\\s+(\\d+)\\s*(мин|час)\\p{L}*")) { m ->
            val n = m.groupValues[1].toInt()
            if (m.groupValues[2].lowercase() == "час") n * 60 else n
        }
        val title = clean(text).ifBlank { clean(raw) }
        return ParsedTask(capitalize(title), day, timeMin, min)
    }

    // ── Splitting text into items ────────────────────────────────────────────

    /** Items of a list written in one line or several: «молоко, хлеб и яйца» → three items. */
    fun items(text: String): List<String> =
        text.split(Regex("(?iu)\\r?\\n|;|,|\\.\\s+|\\s+(?:и|затем|потом|а также)\\s+"))
            .map { it.trim().trimStart('-', '•', '*', '·', '—').trim().replace(Regex("^\\d+[.)]\\s*"), "") }
            .map { clean(it) }
            .filter { s -> s.any { it.isLetter() } }
            .map { capitalize(it) }
            .distinctBy { it.lowercase() }

    /** Sentences of a dictated text, each meant as one task. */
    fun sentences(text: String): List<String> =
        text.split(Regex("(?iu)[.!?;\\n]+\\s*|\\s+(?:потом|затем|а также|а ещё|а еще)\\s+"))
            .map { clean(it).replace(Regex("(?iu)^(?:потом|затем|а также|а ещё|а еще|ещё|еще|и)\\s+"), "") }
            .filter { s -> s.any { it.isLetter() } }

    /** Steps for a goal: its own parts when it lists several, else steps built around it. */
    fun steps(goal: String): List<String> {
        val parts = items(goal)
        if (parts.size >= 2) return parts
        val g = clean(goal).ifBlank { return emptyList() }
        return listOf(
            "Описать результат: $g",
            "Разбить «$g» на этапы",
            "Сделать первый шаг к цели «$g»",
            "Проверить прогресс по «$g»",
        )
    }

    // ── Chat replies ─────────────────────────────────────────────────────────

    private val CREATE = Regex(
        "(?iu)(?<!\\p{L})(?:создай|создать|добавь|добавить|запиши|записать|поставь|напомни)(?:\\s+мне)?" +
            "(?:\\s+(?:задачу|задачи|встречу|событие|дело|напоминание))?\\s*[:\\-—]?\\s+(.+)"
    )

    /** Text of a message's content: a plain string or a list of {type, text} parts. */
    fun contentText(content: Any?): String = when (content) {
        is String -> content
        is List<*> -> content.mapNotNull { (it as? Map<*, *>)?.get("text") as? String }.joinToString("\n")
        is Map<*, *> -> content["text"] as? String ?: ""
        else -> ""
    }

    /**
     * A reply to the conversation. A request to create a task becomes a [[CREATE_TASK: …]]
     * command; a request for task ideas gets one idea per line; anything else is answered from the
     * last message and the tasks the system prompt lists.
     */
    fun reply(system: String, messages: List<Pair<String, String>>): String {
        val last = messages.lastOrNull { it.first == "user" }?.second?.trim().orEmpty()
        val contextTasks = Regex("(?m)^-\\s+(.+?)\\s+\\[([^\\[\\]]+)]\\s*$").findAll(system)
            .map { it.groupValues[1] to it.groupValues[2] }.toList()
        val open = contextTasks.filter { it.second != "выполнено" }.map { it.first }
        val topic = Regex("«(.+?)»").find(last)?.groupValues?.get(1)
            ?: Regex("«(.+?)»").find(system)?.groupValues?.get(1)

        val commands = sentences(last).mapNotNull { s -> CREATE.find(s)?.groupValues?.get(1)?.let { clean(it) } }
            .filter { it.isNotBlank() }
        if (commands.isNotEmpty()) {
            return "Готово! " + commands.joinToString(" ") { "[[CREATE_TASK: $it]]" } +
                if (commands.size == 1) " Задача «${commands[0]}» добавлена." else " Добавлено задач: ${commands.size}."
        }

        if (last.contains("предлож", ignoreCase = true) && last.contains("задач", ignoreCase = true)) {
            // Earlier requests of the user that read like tasks (not questions or greetings).
            val earlier = messages.dropLast(1).filter { it.first == "user" && !it.second.trim().endsWith("?") }
                .flatMap { items(it.second) }.filter { it.split(' ').size >= 2 }
            val ideas = (open.map { "Продолжить: $it" } + earlier.map { capitalize(it) })
                .map { it.split(' ').take(7).joinToString(" ") }
                .distinctBy { it.lowercase() }
                .toMutableList()
            val t = topic ?: "задачи"
            for (extra in listOf("Наметить следующий шаг по «$t»", "Выделить час на «$t»", "Подвести итоги по «$t»")) {
                if (ideas.size >= 3) break
                ideas += extra
            }
            return ideas.take(5).joinToString("\n")
        }

        if (last.isBlank()) return if (open.isEmpty()) "Слушаю." else "Открытых задач: ${open.size}."
        val status = when {
            open.isNotEmpty() -> " В работе ${open.size}: ${open.take(3).joinToString(", ")}."
            contextTasks.isNotEmpty() -> " Все ${contextTasks.size} задач(и) выполнены."
            else -> ""
        }
        return if (last.endsWith("?")) "Вы спрашиваете: «$last».$status"
        else "Принято: «$last».$status"
    }
}
