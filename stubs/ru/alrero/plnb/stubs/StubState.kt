package ru.alrero.plnb.stubs

import java.time.Instant
import java.time.LocalDate
import java.util.UUID

/** A stored record: its keys are the wire keys it goes out under. */
internal typealias Row = LinkedHashMap<String, Any?>

internal fun row(vararg pairs: Pair<String, Any?>): Row = linkedMapOf(*pairs)

internal fun newId(): String = UUID.randomUUID().toString()

internal fun now(): String = Instant.now().toString()

internal fun todayJd(): Int = LocalDate.now().toEpochDay().toInt()

internal class Account(
    val id: String,
    val email: String,
    val password: String,
    val displayName: String,
    val createdAt: String,
) {
    val data = UserData()
}

internal class Session(val account: Account, val refreshToken: String, var accessToken: String)

internal class StoredFile(val row: Row, val bytes: ByteArray)

/** Everything one account owns. */
internal class UserData {
    val tasks = LinkedHashMap<String, Row>()
    val checklist = LinkedHashMap<String, Row>()
    val habits = LinkedHashMap<String, Row>()
    /** epoch day → habit id → (done, count). */
    val habitStates = sortedMapOf<Int, LinkedHashMap<String, Pair<Boolean, Int>>>()
    /** "<epoch day>:<habit id>" → minutes. */
    val usage = HashMap<String, Int>()
    val recurring = LinkedHashMap<String, Row>()
    /** "<recurring id>:<epoch day>" already turned into a task (kept after the task is deleted). */
    val materialised = HashSet<String>()
    /** lower-case name → tag. */
    val tags = LinkedHashMap<String, Row>()
    /** lower-case tag name → done count at the last mood reset. */
    val moodBase = HashMap<String, Int>()
    val backlogLists = LinkedHashMap<String, Row>()
    val lists = LinkedHashMap<String, Row>()
    val diaries = LinkedHashMap<String, Row>()
    val posts = LinkedHashMap<String, Row>()
    val nodes = LinkedHashMap<String, Row>()
    val files = LinkedHashMap<String, StoredFile>()
    val favorites = LinkedHashMap<String, Row>()
    val notifications = LinkedHashMap<String, Row>()
    var deviceApps: List<Row> = emptyList()
    var telegramConnected = false
    var telegramCode: String? = null
    val telegramMappings = LinkedHashMap<String, String>()
}

internal class StubState {
    val accounts = LinkedHashMap<String, Account>()
    private val sessionsByRefresh = HashMap<String, Session>()
    private val sessionsByAccess = HashMap<String, Session>()

    fun accountByEmail(email: String): Account? = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    fun accountForAccess(token: String): Account? = sessionsByAccess[token]?.account?.takeIf { it.id in accounts }

    fun openSession(account: Account): Session {
        val s = Session(account, "rt-" + newId(), "at-" + newId())
        sessionsByRefresh[s.refreshToken] = s
        sessionsByAccess[s.accessToken] = s
        return s
    }

    /** A new access token for the session; the old one stops working. */
    fun refresh(refreshToken: String): Session? {
        val s = sessionsByRefresh[refreshToken]?.takeIf { it.account.id in accounts } ?: return null
        sessionsByAccess.remove(s.accessToken)
        s.accessToken = "at-" + newId()
        sessionsByAccess[s.accessToken] = s
        return s
    }

    fun closeSession(refreshToken: String) {
        val s = sessionsByRefresh.remove(refreshToken) ?: return
        sessionsByAccess.remove(s.accessToken)
    }

    fun deleteAccount(account: Account) {
        accounts.remove(account.id)
        sessionsByRefresh.values.removeIf { it.account === account }
        sessionsByAccess.values.removeIf { it.account === account }
    }
}
