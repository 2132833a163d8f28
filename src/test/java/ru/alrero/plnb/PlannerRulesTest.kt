package ru.alrero.plnb

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.alrero.plnb.feature.planner.ui.Nlp
import java.time.LocalDate

/** The day a typed line names (B2): only a real date counts; anything else goes to the server parse. */
class PlannerRulesTest {
    private val today = LocalDate.of(2026, 6, 10) // a Wednesday
    private val jd = today.toEpochDay().toInt()
    private fun day(text: String) = Nlp.parseDay(text, jd)?.let { LocalDate.ofEpochDay(it.toLong()) }

    @Test fun dayWords() {
        assertEquals(today, day("Позвонить сегодня"))
        assertEquals(today.plusDays(1), day("Купить хлеб Завтра"))
        assertEquals(today.plusDays(2), day("послезавтра отчёт"))
        assertNull(day("Приготовить завтрак"))
        assertEquals(today.plusDays(2), day("в пятницу"))
        assertEquals(today.plusDays(7), day("в среду")) // the named day is today: a week ahead
    }

    @Test fun datesThatExistOnly() {
        assertEquals(LocalDate.of(2026, 6, 12), day("12 июня"))
        assertEquals(LocalDate.of(2027, 5, 12), day("12 мая")) // an earlier month is next year
        assertEquals(LocalDate.of(2026, 6, 15), day("к 15.06"))
        assertEquals(LocalDate.of(2027, 1, 3), day("03/01"))
        assertNull(day("31 июня"))
        assertNull(day("Сдать отчёт 32.01"))
        assertNull(day("30.02"))
        assertNull(day("15.13"))
        assertNull(day("Позвонить маме"))
    }
}
