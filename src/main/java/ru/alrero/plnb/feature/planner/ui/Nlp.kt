package ru.alrero.plnb.feature.planner.ui

import java.time.LocalDate

object Nlp {
    /**
     * Распознаёт голосовую команду создания события-встречи. Возвращает пару (isZoom, timeNorm) или
     * null, если это не похоже на создание встречи. isZoom=true — zoom/созвон/звонок; false — обычная
     * «встреча/meeting». Время ищется цифровое (14:30 / 10:05) и разговорное (в 14 00, в 9 30).
     */
    fun detectMeeting(title: String): Pair<Boolean, String?>? {
        val t = title.lowercase()
        val isZoom = when {
            // Zoom words are checked first, so a title with both kinds, like «звонок по встрече»,
            // counts as zoom.
            ZOOM.any { t.contains(it) } -> true
            MEET.any { t.contains(it) }  -> false
            else                         -> return null
        }
        val time = findTime(title) ?: HOUR.find(t)?.let { "${it.groupValues[1]}:00" }
        return Pair(isZoom, time)
    }

    private val ZOOM = listOf("зум", "zoom", "созвон", "звонок", "колл", "call", "скайп")
    private val MEET = listOf("встреч", "встрет", "митинг", "meeting", "переговор", "собрани", "конференц")

    /** «в 14 часов» — только час, минуты считаются :00. */
    private val HOUR = Regex("в\\s+(\\d{1,2})\\s+час")

    /** 14:30 / 10:05 — цифровое время; если его нет или оно некорректно — «в 14 00», «в 9 05». */
    private fun findTime(text: String): String? =
        TIME_RE.find(text)?.let {
            val h = it.groupValues[1].toInt(); val m = it.groupValues[2].toInt()
            // The result keeps the digits as typed, so 9:05 stays unpadded.
            if (h in 0..23 && m in 0..59) "${it.groupValues[1]}:${it.groupValues[2]}" else null
        } ?: TIME_SPOKEN.find(text.lowercase())?.let {
            val h = it.groupValues[1].toInt(); val m = it.groupValues[2].toInt()
            if (h in 0..23 && m in 0..59) "${it.groupValues[1]}:${it.groupValues[2]}" else null
        }

    fun parseDay(title: String, todayJd: Int): Int? {
        val t = title.lowercase()
        if ("сегодня" in t) return todayJd
        // «послезавтра» содержит «завтра», поэтому проверяется раньше
        if ("послезавтра" in t) return todayJd + 2
        // «завтрак» (breakfast) is not a day
        if (Regex("завтра(?!к)").containsMatchIn(t)) return todayJd + 1

        // todayJd is read as a day count from 1970-01-01, the same scale as toEpochDay.
        val today = LocalDate.ofEpochDay(todayJd.toLong())

        // День недели: «в пятницу» = ближайшая пятница (если сегодня — через неделю)
        WEEKDAYS.entries.firstOrNull { t.contains(it.key) }?.let { (_, target) ->
            val delta = ((target - (today.dayOfWeek.value - 1)) + 7) % 7
            // A delta of 0 means the named day is today, so it moves a full week ahead. For
            // example, if today is Friday (index 4) and the text says «в пятницу», the result is
            // today + 7.
            return todayJd + (if (delta == 0) 7 else delta)
        }

        // Число и месяц прописью: «12 мая», «1 июня»
        MONTHS_TXT.find(t)?.let {
            val day = it.groupValues[1].toInt()
            val mon = MONTHS[it.groupValues[2]] ?: return@let null
            // Only an earlier month rolls over to next year. The same month stays in this year
            // even if the day has already passed. For example, in June «12 мая» gives May of next
            // year.
            val yr = if (mon < today.monthValue) today.year + 1 else today.year
            return runCatching { LocalDate.of(yr, mon, day).toEpochDay().toInt() }.getOrNull()
        }

        // Числовой формат «15.06» или «15/06»
        DATE_NUM.find(title)?.let {
            val d = it.groupValues[1].toInt(); val m = it.groupValues[2].toInt()
            if (d !in 1..31 || m !in 1..12) return@let null
            val yr = if (m < today.monthValue) today.year + 1 else today.year
            return runCatching { LocalDate.of(yr, m, d).toEpochDay().toInt() }.getOrNull()
        }

        return null
    }

    /**
     * firstOrNull follows insertion order, so the first listed key found in the text wins.
     */
    private val WEEKDAYS = mapOf(
        "понедельник" to 0, "вторник" to 1, "среду" to 2, "среда" to 2,
        "четверг" to 3, "пятницу" to 4, "пятница" to 4,
        "субботу" to 5, "суббота" to 5, "воскресенье" to 6, "воскресение" to 6,
    )

    private val MONTHS = mapOf(
        "января" to 1, "февраля" to 2, "марта" to 3, "апреля" to 4,
        "мая" to 5, "июня" to 6, "июля" to 7, "августа" to 8,
        "сентября" to 9, "октября" to 10, "ноября" to 11, "декабря" to 12,
    )

    private val DATE_NUM by lazy { Regex("(\\d{1,2})[./](\\d{1,2})") }
    private val MONTHS_TXT by lazy { Regex("(\\d{1,2})\\s+(${MONTHS.keys.joinToString("|")})") }
    /**
     * The lookarounds stop a match inside longer digit runs such as 114:305.
     */
    private val TIME_RE by lazy { Regex("(?<!\\d)(\\d{1,2}):(\\d{2})(?!\\d)") }

    /** «в 14 00», «в 9 05» — часы и минуты через пробел. */
    private val TIME_SPOKEN by lazy { Regex("в\\s+(\\d{1,2})\\s+(\\d{2})(?!\\d)") }
}
