/*
 * Draws a calendar for the month of `today`: a title with the month name and year, a weekday
 * header row, then `rows` week rows of seven cells. Each cell's day number comes from its row, its
 * column and `offset`. Only numbers within 1..daysInMonth are drawn; other cells stay blank. Every
 * drawn day reports its epoch-day number and root-relative bounds to onDayBounds once it is
 * positioned. When the caller passes a matching epoch day back as hoveredDayJd, that cell is
 * highlighted.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.feature.diary.ui.serifFont
import java.time.LocalDate

// Мини-календарь текущего месяца; каждая ячейка-день сообщает свои границы через onDayBounds.
@Composable
internal fun TopBarCalendar(
    today: LocalDate,
    rows: Int,
    offset: Int,
    currentDay: Int,
    daysInMonth: Int,
    hoveredDayJd: Int?,
    onDayBounds: (jd: Int, bounds: Rect) -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
    ) {
        // monthValue is 1-based, so it is shifted down by one to index MONTHS_RU_FULL; for
        // example, March (3) reads index 2.
        Text(
            text = "${MONTHS_RU_FULL[today.monthValue - 1]} ${today.year}",
            color = Color(0xFF23211C),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = serifFont,
            letterSpacing = 1.sp,
        )
        Spacer(Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Header indices 5 and 6 get weekendRed. These are the same columns that the grid
            // below marks with isWeekend.
            DAY_HEADERS.forEachIndexed { i, label ->
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = label,
                        color = if (i >= 5) weekendRed else Color(0x80000000),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = serifFont,
                        letterSpacing = 0.2.sp,
                    )
                }
            }
        }

        Spacer(Modifier.height(3.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The grid must span offset + daysInMonth cells, or trailing days are never drawn. For
            // example, offset 5 with 31 days needs 36 cells, which is 6 rows.
            for (row in 0 until rows) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    for (col in 0 until 7) {
                        // offset — число пустых ячеек перед первым днём месяца
                        val day = row * 7 + col - offset + 1
                        val isWeekend = col >= 5
                        // Only the day number is compared, so currentDay must refer to today's own
                        // month.
                        val isToday = day == currentDay
                        // Worked example: with offset 2, row 0 col 0 gives day -1 (blank) and row
                        // 0 col 2 gives day 1. Days past daysInMonth in the last row are also
                        // blank.
                        val hasDay = day in 1..daysInMonth
                        val cellJd = if (hasDay) {
                            // This is the epoch day of that date in today's month, narrowed to
                            // Int. It is reached only for in-range days, and -1 marks blank cells.
                            today.withDayOfMonth(day).toEpochDay().toInt()
                        } else {
                            -1
                        }
                        // The cellJd check means a blank cell is never highlighted, even if
                        // hoveredDayJd is -1.
                        val hovered = cellJd != -1 && hoveredDayJd == cellJd
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .weight(1f)
                                .onGloballyPositioned { coords ->
                                    if (cellJd != -1) {
                                        // This runs on every placement, so bounds are re-reported
                                        // after layout changes. Blank cells report nothing.
                                        onDayBounds(cellJd, coords.boundsInRoot())
                                    }
                                },
                        ) {
                            if (hasDay) {
                                val shape = RoundedCornerShape(6.dp)
                                // Hover takes priority over today. A hovered current day gets the
                                // teal fill and loses its border.
                                val dayMod = when {
                                    hovered ->
                                        Modifier.background(Color(0xFF0BCCBA), shape)
                                    isToday ->
                                        Modifier.border(1.5.dp, Color(0xFF23211C), shape)
                                    else -> Modifier
                                }
                                Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = Modifier
                                        .size(22.dp)
                                        .then(dayMod),
                                ) {
                                    Text(
                                        text = "$day",
                                        color = when {
                                            // Text colour follows the same order: hovered, then
                                            // today, then weekend. A current day in a weekend
                                            // column therefore uses the dark colour, not red.
                                            hovered -> Color.White
                                            isToday -> Color(0xFF23211C)
                                            isWeekend -> weekendRed
                                            else -> Color(0x80000000)
                                        },
                                        fontSize = 11.sp,
                                        fontWeight = if (isToday || hovered)
                                            FontWeight.SemiBold else FontWeight.Normal,
                                        fontFamily = serifFont,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
    }
}
