package ru.alrero.plnb.stubs

import java.util.Random
import kotlin.math.min

// Auth, stats, quotes, Telegram, device apps, notifications, lists and plain file uploads.

internal fun userOut(a: Account): Row = row(
    "id" to a.id,
    "email" to a.email,
    "display_name" to a.displayName,
    "avatar_file_id" to null,
    "created_at" to a.createdAt,
)

private fun authOut(s: Session): Row = row(
    "access_token" to s.accessToken,
    "refresh_token" to s.refreshToken,
    "user" to userOut(s.account),
)

internal fun BackendStub.authRoutes(state: StubState) {
    route("POST", "api/auth/register", auth = false) { c ->
        val o = c.json()
        val email = o.str("email")?.trim().orEmpty()
        val password = o.str("password").orEmpty()
        if (email.isBlank() || !email.contains('@')) throw ApiError(400, "a valid email is required")
        if (password.length < 8) throw ApiError(400, "password must be at least 8 characters")
        if (state.accountByEmail(email) != null) throw ApiError(409, "email already registered")
        val account = Account(newId(), email, password, o.str("display_name")?.trim().orEmpty(), now())
        state.accounts[account.id] = account
        ok(authOut(state.openSession(account)))
    }
    route("POST", "api/auth/login", auth = false) { c ->
        val o = c.json()
        val account = state.accountByEmail(o.str("email")?.trim().orEmpty())
            ?.takeIf { it.password == o.str("password") }
            ?: throw ApiError(401, "invalid credentials")
        ok(authOut(state.openSession(account)))
    }
    route("POST", "api/auth/refresh", auth = false) { c ->
        val session = state.refresh(c.json().str("refresh_token").orEmpty())
            ?: throw ApiError(401, "invalid refresh token")
        ok(authOut(session))
    }
    route("POST", "api/auth/logout", auth = false) { c ->
        state.closeSession(c.json().str("refresh_token").orEmpty())
        noContent()
    }
    route("GET", "api/auth/me") { c -> ok(userOut(c.user)) }
    route("DELETE", "api/auth/me") { c ->
        state.deleteAccount(c.user)
        noContent()
    }
}

internal fun BackendStub.miscRoutes(state: StubState) {
    // ── Stats ──
    route("GET", "api/stats") { c ->
        val d = c.data
        val doneTasks = d.tasks.values.count { it["done"] == true }
        val checkins = d.habitStates.values.sumOf { day -> day.values.count { it.first } }
        val recurring = d.recurring.size
        ok(row(
            "done_tasks" to doneTasks,
            "habit_checkins" to checkins,
            "recurring_tasks" to recurring,
            "active_habits" to d.habits.size,
            "score" to doneTasks * 10 + checkins * 6 + recurring * 8,
        ))
    }

    // ── Quotes ──
    route("GET", "api/quotes") { c ->
        val seed = c.query["seed"]?.toLongOrNull() ?: throw ApiError(400, "query parameter 'seed' must be a number")
        val page = c.queryInt("page").coerceAtLeast(0)
        val order = QUOTES.indices.shuffled(Random(seed))
        val from = min(page * QUOTES_PAGE, order.size)
        val to = min(from + QUOTES_PAGE, order.size)
        ok(row(
            "quotes" to order.subList(from, to).map { i -> quoteOut(i, c.data) },
            "seed" to seed,
            "page" to page,
            "total" to order.size,
            "has_more" to (to < order.size),
        ))
    }
    route("GET", "api/quotes/favorites") { c ->
        val favs = c.data.favorites.values.toList().asReversed()
        ok(row("quotes" to favs, "seed" to 0, "page" to 0, "total" to favs.size, "has_more" to false))
    }
    route("POST", "api/quotes/favorites") { c ->
        val o = c.json()
        val q = row("id" to o.required("id"), "text" to o.str("text").orEmpty(), "author" to o.str("author").orEmpty(), "fav" to true)
        c.data.favorites[q["id"] as String] = q
        ok(q)
    }
    route("DELETE", "api/quotes/favorites/{id}") { c ->
        c.data.favorites.remove(c.param("id")) ?: throw ApiError(404, "favourite not found")
        noContent()
    }

    // ── Telegram ──
    route("GET", "api/telegram/status") { c ->
        ok(row("connected" to c.data.telegramConnected, "bot_username" to TELEGRAM_BOT))
    }
    route("POST", "api/telegram/generate-code") { c ->
        val code = (100000 + Random().nextInt(900000)).toString()
        c.data.telegramCode = code
        ok(row("code" to code, "bot_username" to TELEGRAM_BOT))
    }
    route("POST", "api/telegram/connect", auth = false) { c ->
        val code = c.json().required("code")
        val account = state.accounts.values.firstOrNull { it.data.telegramCode == code }
            ?: throw ApiError(400, "unknown code")
        account.data.telegramConnected = true
        account.data.telegramCode = null
        noContent()
    }
    route("DELETE", "api/telegram/connect") { c ->
        c.data.telegramConnected = false
        c.data.telegramCode = null
        c.data.telegramMappings.clear()
        noContent()
    }
    route("GET", "api/telegram/mappings") { c ->
        ok(c.data.telegramMappings.map { (contact, tag) -> row("contact_name" to contact, "tag_name" to tag) })
    }
    route("POST", "api/telegram/mappings") { c ->
        val o = c.json()
        if (!c.data.telegramConnected) throw ApiError(409, "telegram is not connected")
        c.data.telegramMappings[o.required("contact_name")] = o.required("tag_name")
        noContent()
    }
    route("DELETE", "api/telegram/mappings/{contact}") { c ->
        c.data.telegramMappings.remove(c.param("contact")) ?: throw ApiError(404, "mapping not found")
        noContent()
    }

    // ── Device apps ──
    route("POST", "api/device-apps") { c ->
        val apps = c.json().getAsJsonArray("apps") ?: throw ApiError(400, "apps is required")
        c.data.deviceApps = apps.map { it.asJsonObject }.map { a ->
            row("package" to a.required("package"), "label" to a.str("label").orEmpty(), "icon" to a.str("icon").orEmpty())
        }
        noContent()
    }
    route("GET", "api/device-apps") { c -> ok(c.data.deviceApps) }

    // ── Notifications ──
    route("GET", "api/notifications") { c -> ok(c.data.notifications.values.toList()) }
    route("POST", "api/notifications") { c ->
        val o = c.json()
        val n = row(
            "id" to newId(),
            "task_id" to o.str("task_id"),
            "fire_at" to o.required("fire_at"),
            "title" to o.required("title"),
            "body" to o.str("body").orEmpty(),
            "sent" to false,
            "created_at" to now(),
        )
        c.data.notifications[n["id"] as String] = n
        ok(n)
    }
    route("DELETE", "api/notifications/{id}") { c ->
        c.data.notifications.remove(c.param("id")) ?: throw ApiError(404, "notification not found")
        noContent()
    }

    // ── Custom lists ──
    route("GET", "api/lists") { c -> ok(c.data.lists.values.toList()) }
    route("POST", "api/lists") { c ->
        val o = c.json()
        val name = o.required("name").trim()
        if (c.data.lists.containsKey(name)) throw ApiError(409, "list already exists")
        val l = row("name" to name, "color" to o.required("color"), "created_at" to now())
        c.data.lists[name] = l
        ok(l)
    }
    route("DELETE", "api/lists") { c ->
        val name = c.query["name"] ?: throw ApiError(400, "query parameter 'name' is required")
        c.data.lists.remove(name) ?: throw ApiError(404, "list not found")
        noContent()
    }

    // ── Files ──
    route("POST", "api/files") { c ->
        val part = c.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "part 'file' is required")
        ok(storeFile(c, part, part.data).row)
    }
    route("GET", "api/files") { c -> ok(c.data.files.values.map { it.row }) }
    route("DELETE", "api/files/{id}") { c ->
        c.data.files.remove(c.param("id")) ?: throw ApiError(404, "file not found")
        noContent()
    }
    route("GET", "api/files/{id}/raw") { c ->
        val f = c.data.files[c.param("id")] ?: throw ApiError(404, "file not found")
        Reply(200, f.bytes, f.row["mime_type"] as String)
    }
}

internal fun storeFile(c: Call, part: Part, bytes: ByteArray): StoredFile {
    val id = newId()
    val f = StoredFile(
        row(
            "id" to id,
            "user_id" to c.user.id,
            "filename" to (part.filename ?: "file"),
            "mime_type" to (part.contentType ?: "application/octet-stream"),
            "size_bytes" to bytes.size.toLong(),
            "created_at" to now(),
            "url" to "/api/files/$id/raw",
        ),
        bytes,
    )
    c.data.files[id] = f
    return f
}

private fun quoteOut(i: Int, d: UserData): Row {
    val (text, author) = QUOTES[i]
    val id = "q${i + 1}"
    return row("id" to id, "text" to text, "author" to author, "fav" to d.favorites.containsKey(id))
}

private const val TELEGRAM_BOT = "plnb_planner_bot"

private const val QUOTES_PAGE = 10

private val QUOTES = listOf(
    "Дорогу осилит идущий." to "Сенека",
    "Путь в тысячу ли начинается с первого шага." to "Лао-цзы",
    "Делай, что должно, и будь что будет." to "Марк Аврелий",
    "Краткость — сестра таланта." to "Антон Чехов",
    "Счастлив тот, кто счастлив у себя дома." to "Лев Толстой",
    "Если хочешь быть счастливым, будь им." to "Козьма Прутков",
    "Зри в корень." to "Козьма Прутков",
    "Терпение и труд всё перетрут." to "Пословица",
    "Не откладывай на завтра то, что можно сделать сегодня." to "Бенджамин Франклин",
    "Время — деньги." to "Бенджамин Франклин",
    "Мы есть то, что мы постоянно делаем." to "Аристотель",
    "Выбери себе работу по душе, и тебе не придётся работать ни одного дня в жизни." to "Конфуций",
    "Не важно, как медленно ты идёшь, главное — не останавливаться." to "Конфуций",
    "Познай самого себя." to "Сократ",
    "Я знаю, что ничего не знаю." to "Сократ",
    "Человек создан для счастья, как птица для полёта." to "Владимир Короленко",
    "В человеке должно быть всё прекрасно: и лицо, и одежда, и душа, и мысли." to "Антон Чехов",
    "Красота спасёт мир." to "Фёдор Достоевский",
    "Ученье — свет, а неученье — тьма." to "Пословица",
    "Семь раз отмерь — один раз отрежь." to "Пословица",
    "Тише едешь — дальше будешь." to "Пословица",
    "Глаза боятся, а руки делают." to "Пословица",
    "Кто рано встаёт, тому Бог подаёт." to "Пословица",
    "Успех — это способность идти от неудачи к неудаче, не теряя энтузиазма." to "Уинстон Черчилль",
    "Жизнь — это то, что с тобой происходит, пока ты строишь планы." to "Джон Леннон",
    "Хорошо сделанное лучше хорошо сказанного." to "Бенджамин Франклин",
    "Трудно только начать." to "Пословица",
    "Капля камень точит." to "Пословица",
    "Кто хочет — ищет возможности, кто не хочет — ищет причины." to "Сократ",
    "Пока дышу — надеюсь." to "Цицерон",
)
