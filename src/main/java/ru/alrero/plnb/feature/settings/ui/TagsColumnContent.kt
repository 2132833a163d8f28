/*
 * Renders the user's tags as rows separated by thin dividers, followed by a tappable row that
 * opens the add dialog by setting the caller's showAddTagDialog flag to true. Deletes go to the
 * view model by tag name, and the caller owns both the tag state and the dialog flag.
 */
package ru.alrero.plnb.feature.settings.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.core.network.UserTagDto
import ru.alrero.plnb.ui.theme.accent

@Composable
internal fun ColumnScope.TagsColumnContent(
    tags: State<List<UserTagDto>>,
    vm: SettingsViewModel,
    showAddTagDialog: MutableState<Boolean>,
) {
    // Reading tags.value here redraws the rows whenever the state gets a new list. Dividers go
    // only between rows, indented 44 dp, so three tags give two inner dividers.
    tags.value.forEachIndexed { i, tag ->
        if (i > 0) {
            HorizontalDivider(modifier = Modifier.padding(start = 44.dp), thickness = 0.5.dp, color = Color(0xFF1A2028))
        }
        // Keyed on vm and tag, the lambda survives recomposition until either changes, so TagRow
        // receives the same callback object each time.
        val boundDelete: () -> Unit = remember(vm, tag) { { vm.deleteTag(tag.name) } }
        TagRow(tag = tag, onDelete = boundDelete)
    }
    // This closing divider separates the last tag from the add row. It is skipped for an empty
    // list, so no stray line appears above the add row.
    if (tags.value.isNotEmpty()) {
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFF1A2028))
    }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showAddTagDialog.value = true }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier.size(20.dp).background(accent.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Add, null, modifier = Modifier.size(14.dp), tint = accent)
        }
        Text("Добавить проект", color = accent, fontSize = 15.sp)
    }
}
