/*
 * Draws one diary as a rounded, bordered, clickable row that takes the remaining width of its
 * parent RowScope. The colour string from the DTO becomes the dot colour, and there is a fallback
 * when it cannot be parsed. The background turns darker while the row is being dragged.
 */
package ru.alrero.plnb.feature.diary.ui

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.core.network.DiaryDto

/**
 * One diary in the list: colour dot, name, description and post count. It reports its pixel
 * height so the drag gesture knows how far one slot is.
 */
@Composable
internal fun RowScope.DiaryCard(
    diary: DiaryDto,
    isDragging: Boolean,
    onClick: () -> Unit,
    onHeightMeasured: (Float) -> Unit,
) {
    // parseColor throws on a malformed string such as "#GG0000". runCatching turns that into the
    // #7B838F default, the same one CreateDiaryRequest uses.
    val dotColor = runCatching { Color(AndroidColor.parseColor(diary.color)) }
        .getOrDefault(Color(0xFF7B838F))
    // onSizeChanged comes before padding, so the reported height includes the 14 dp padding on
    // both sides. weight(1f) needs the RowScope receiver.
    Row(
        modifier = Modifier
            .weight(1f)
            .onSizeChanged { onHeightMeasured(it.height.toFloat()) }
            .clip(RoundedCornerShape(14.dp))
            .background(if (isDragging) Color(0xFFE2E1DC) else Color(0xFFEFEEE9))
            .border(1.dp, Color(0x33000000), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(Modifier.size(12.dp).clip(CircleShape).background(dotColor))
        Column(Modifier.weight(1f)) {
            // A blank name shows the placeholder instead of an empty line.
            Text(
                diary.name.ifBlank { "Без названия" },
                color = Color(0xFF23211C), fontSize = 16.sp, fontFamily = serifFont,
                fontWeight = FontWeight.SemiBold,
            )
            // The description line is left out when it is blank, which makes the row shorter and
            // changes the height it reports.
            if (diary.description.isNotBlank()) {
                Text(diary.description, color = Color(0x80000000), fontSize = 12.sp, fontFamily = serifFont)
            }
        }
        // postsCount is shown exactly as it arrives, with no formatting.
        Text("Записей: ${diary.postsCount}", color = Color(0x80000000), fontSize = 12.sp, fontFamily = serifFont)
    }
}
