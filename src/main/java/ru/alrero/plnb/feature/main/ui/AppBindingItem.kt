/*
 * Renders a tappable row that lets the user bind an app, plus a caption shown once one is bound.
 * The row and its close icon only write to MutableState holders passed in by the caller, which
 * reads showAppPicker to open a picker and fills appLabel and appPackage with the choice. Those
 * writes drive recomposition: clearing the label swaps the close icon back to the chevron, and
 * clearing the package hides the caption.
 */
package ru.alrero.plnb.feature.main.ui

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.core.usage.AppUsage

/**
 * Keeps no state of its own. Every changing value lives in the caller's MutableState fields, and
 * effectiveDuration only appears in the caption text.
 */
internal class AppBindingItem(
    private val context: Context,
    private val effectiveDuration: Int,
    private val showAppPicker: MutableState<Boolean>,
    private val appLabel: MutableState<String?>,
    private val appPackage: MutableState<String?>,
) {
    @Composable operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            // Remembered so the same source survives recomposition. With indication = null below,
            // the row shows no press ripple.
            val attachSource = remember { MutableInteractionSource() }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .border(1.5.dp, HBorder, RoundedCornerShape(14.dp))
                    .clickable(interactionSource = attachSource, indication = null) {
                        // The picker needs usage access; ask for it first if missing
                        if (!AppUsage.hasPermission(context)) {
                            // If usage access is missing, the tap only opens the permission screen
                            // and leaves showAppPicker unchanged, so the user must tap again after
                            // granting it.
                            context.startActivity(AppUsage.permissionIntent())
                        } else {
                            showAppPicker.value = true
                        }
                    }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Apps,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = HIcon,
                )
                Spacer(Modifier.width(12.dp))
                // With no label, the placeholder prompt is drawn in the muted colour; once
                // appLabel is set, its value is drawn in the primary colour. The weight pushes the
                // trailing icon to the row's right edge.
                Text(
                    text = appLabel.value ?: "Привязать приложение",
                    color = if (appLabel.value != null) HInk else HSub,
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f),
                )
                if (appLabel.value != null) {
                    // Because it is remembered inside this branch, a new source is created each
                    // time the label goes from null to set.
                    val detachSource = remember { MutableInteractionSource() }
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(interactionSource = detachSource, indication = null) {
                                // Clearing both fields returns the row to its unbound look and
                                // removes the caption below in the same recomposition.
                                appPackage.value = null
                                appLabel.value = null
                            },
                        tint = HSub,
                    )
                } else {
                    Text(text = "›", color = HSub, fontSize = 20.sp)
                }
            }
            // The caption depends on appPackage. It says the task completes automatically when the
            // app's screen time reaches effectiveDuration minutes (for example, 30 gives "30 мин")
            // and cannot be marked by hand.
            if (appPackage.value != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Выполнится автоматически, когда экранное время в приложении достигнет $effectiveDuration мин. Вручную отметить нельзя.",
                    color = HSub,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        }
    }
}
