package ru.alrero.plnb

import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.alrero.plnb.core.di.NetworkModule
import ru.alrero.plnb.core.network.SuggestedHabitDto
import ru.alrero.plnb.core.network.SuggestedRecurringDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.feature.planner.ui.Nlp
import java.time.LocalDate

/**
 * The day a typed line names: only a real date counts; anything else goes to the server parse.
 * And a server's task or suggestion that lacks an optional key keeps that field's default.
 */
class PlannerRulesTest {
    /**
     * A fixed date keeps weekday results stable. Friday is two days ahead.
     */
    private val today = LocalDate.of(2026, 6, 10) // a Wednesday
    /**
     * parseDay takes and returns epoch days as Int.
     */
    private val jd = today.toEpochDay().toInt()
    /**
     * null when the text names no valid day.
     */
    private fun day(text: String) = Nlp.parseDay(text, jd)?.let { LocalDate.ofEpochDay(it.toLong()) }

    @Test fun dayWords() {
        assertEquals(today, day("Позвонить сегодня"))
        assertEquals(today.plusDays(1), day("Купить хлеб Завтра"))
        assertEquals(today.plusDays(2), day("послезавтра отчёт"))
        // «завтрак» begins like «завтра» but is a different word, so no day.
        assertNull(day("Приготовить завтрак"))
        assertEquals(today.plusDays(2), day("в пятницу"))
        assertEquals(today.plusDays(7), day("в среду")) // the named day is today: a week ahead
    }

    @Test fun datesThatExistOnly() {
        assertEquals(LocalDate.of(2026, 6, 12), day("12 июня"))
        assertEquals(LocalDate.of(2027, 5, 12), day("12 мая")) // an earlier month is next year
        assertEquals(LocalDate.of(2026, 6, 15), day("к 15.06"))
        // Day/month order gives 3 January. That is before June, so it falls next year.
        assertEquals(LocalDate.of(2027, 1, 3), day("03/01"))
        // Impossible dates give null rather than rolling into the next month.
        assertNull(day("31 июня"))
        assertNull(day("Сдать отчёт 32.01"))
        assertNull(day("30.02"))
        assertNull(day("15.13"))
        assertNull(day("Позвонить маме"))
    }

    @Test fun missingKeysKeepTheirDefaults() { // through the app's own Retrofit converter
        val retrofit = NetworkModule.retrofit(OkHttpClient())
        // Runs the app's converter on a raw JSON body. The result is non-null for these inputs.
        fun <T> parse(type: Class<T>, json: String): T = retrofit.responseBodyConverter<T>(type, arrayOf()).convert(json.toResponseBody())!!
        // The JSON has no key for listName, so the default "" must survive, including through
        // copy.
        val task = parse(TaskDto::class.java, """{"id":"t1","title":"Купить хлеб","tag":"","color":"","day":null,"done":false,"min":30,"created_at":"","updated_at":""}""")
        assertEquals("", task.copy(done = true).listName)
        val habit = parse(SuggestedHabitDto::class.java, """{"title":"Зарядка"}""")
        // Without period keys, a habit defaults to daily and once.
        assertEquals("daily" to 1, habit.periodType to habit.targetCount)
        assertEquals("daily", parse(SuggestedRecurringDto::class.java, """{"title":"Полить цветы"}""").periodType)
    }
}
