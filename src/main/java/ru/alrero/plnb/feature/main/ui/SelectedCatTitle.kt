/*
 * Renders the selected category's name as a small semibold heading in a lazy list item, with the
 * same 16 dp side padding as the chip row.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SelectedCatTitle(
    private val selectedCat: HabitCat,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The name is uppercased at draw time, so the heading shows in capitals whatever case the
        // name has.
        Text(selectedCat.name.uppercase(), color = HSub, fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp))
    }
}
