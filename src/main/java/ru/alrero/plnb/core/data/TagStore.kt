/*
 * Stores a user-editable tag list as one JSON string in a preferences DataStore and exposes it as
 * a Flow that falls back to DEFAULT_TAGS. save overwrites the whole list, and the Flow re-emits
 * it.
 */
package ru.alrero.plnb.core.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.tagsDataStore by preferencesDataStore(name = "tags")

val DEFAULT_TAGS = listOf(
    UserTag("Встреча",    "#45aaf2"),
    UserTag("Зум",        "#2bcbba"),
    UserTag("Позвонить",  "#26de81"),
    UserTag("СМС",        "#FF9F43"),
)

@Singleton
class TagStore @Inject constructor(@ApplicationContext private val ctx: Context) {

    private val KEY = stringPreferencesKey("user_tags")
    private val gson = Gson()
    // The TypeToken keeps the generic List<UserTag> type so Gson builds UserTag elements.
    private val listType = object : TypeToken<List<UserTag>>() {}.type

    // Falls back to the default tags when nothing is stored or the stored JSON can't be parsed.
    val tags: Flow<List<UserTag>> = ctx.tagsDataStore.data.map { prefs ->
        val json = prefs[KEY]
        if (json.isNullOrBlank()) return@map DEFAULT_TAGS
        runCatching { gson.fromJson<List<UserTag>>(json, listType) }
            .getOrDefault(DEFAULT_TAGS)
    }

    suspend fun save(tags: List<UserTag>) {
        // An empty list is written as "[]", which is not blank, so tags emits an empty list rather
        // than the defaults.
        ctx.tagsDataStore.edit { it[KEY] = gson.toJson(tags) }
    }
}
