/*
 * Stand-in for the planner's backend (the server behind core/network/ApiService), for the tests and
 * for the start command: both run it in-process on a free loopback port and point the app at it
 * through the system property "plnb.api.base" (= baseUrl).
 *
 *     val backend = BackendStub().start()      // binds 127.0.0.1:<free port>
 *     System.setProperty("plnb.api.base", backend.baseUrl)
 *     ...
 *     backend.stop()
 *
 * It serves every ApiService endpoint with the DTOs' wire names (snake_case JSON keys), keeps its
 * state in memory per account, counts days as epoch days (LocalDate.toEpochDay), answers failures
 * with {"error": "..."} and wants "Authorization: Bearer <access_token>" on every call except
 * register, login, refresh and logout. Where the real backend asks an AI model (task parsing, tag
 * detection, chat replies, checklist and goal-step generation, transcription, voice routing,
 * suggestions), StandIn.kt computes a plain answer from the request instead.
 *
 * Besides the app's routes it has two that a Telegram bot would call, so the link can be driven
 * from a test: POST api/telegram/connect {"code"} (no token; links the account that generated the
 * code) and POST api/telegram/mappings {"contact_name", "tag_name"}. Files it hands out
 * (file_url / url, "/api/files/<id>/raw") are served back on GET with the owner's token.
 */
package ru.alrero.plnb.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendStub {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val state = StubState()
    private val routes = mutableListOf<Route>()

    /** "http://127.0.0.1:<port>/" once started. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server?.address?.port ?: error("BackendStub is not started")}/"

    init {
        authRoutes(state)
        plannerRoutes(state)
        diaryRoutes(state)
        miscRoutes(state)
    }

    fun start(port: Int = 0): BackendStub {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    internal fun route(method: String, pattern: String, auth: Boolean = true, handler: (Call) -> Reply) {
        routes += Route(method, pattern.split('/'), auth, handler)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            val segments = ex.requestURI.rawPath.trim('/').split('/').map { decodePath(it) }
            val query = parseQuery(ex.requestURI.rawQuery)
            synchronized(state) {
                val match = routes.firstNotNullOfOrNull { r -> r.match(ex.requestMethod, segments)?.let { r to it } }
                    ?: throw ApiError(404, "not found: ${ex.requestMethod} /${segments.joinToString("/")}")
                val (route, params) = match
                val account = if (route.auth) authenticate(ex) else null
                route.handler(Call(ex.requestMethod, params, query, ex.requestHeaders.getFirst("Content-Type"), body, account, state))
            }
        } catch (e: ApiError) {
            errorReply(e.status, e.message ?: "error")
        } catch (e: JsonSyntaxException) {
            errorReply(400, "invalid JSON: ${e.message}")
        } catch (e: RuntimeException) {
            // Gson's accessors throw these when a field has the wrong JSON type.
            if (e is IllegalStateException || e is UnsupportedOperationException || e is NumberFormatException ||
                e is ClassCastException) errorReply(400, "invalid request: ${e.message}")
            else errorReply(500, e.toString())
        } catch (e: Exception) {
            errorReply(500, e.toString())
        }
        ex.responseHeaders.add("Content-Type", reply.contentType)
        if (reply.status == 204 || reply.body.isEmpty()) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
    }

    private fun authenticate(ex: HttpExchange): Account {
        val header = ex.requestHeaders.getFirst("Authorization")
            ?: throw ApiError(401, "missing bearer token")
        val token = header.removePrefix("Bearer").trim()
        return state.accountForAccess(token) ?: throw ApiError(401, "invalid or expired token")
    }

    private fun decodePath(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val k = pair.substringBefore('=')
            val v = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
}

internal class Route(val method: String, private val pattern: List<String>, val auth: Boolean, val handler: (Call) -> Reply) {
    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != pattern.size) return null
        val params = mutableMapOf<String, String>()
        for ((p, s) in pattern.zip(segments)) {
            if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
        }
        return params
    }
}

internal class ApiError(val status: Int, message: String) : RuntimeException(message)

internal class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8")

internal val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

internal fun ok(value: Any?): Reply = Reply(200, gson.toJson(value).toByteArray(Charsets.UTF_8))

internal fun noContent(): Reply = Reply(204, ByteArray(0))

internal fun errorReply(status: Int, message: String): Reply =
    Reply(status, gson.toJson(mapOf("error" to message)).toByteArray(Charsets.UTF_8))

/** One request as a handler sees it. */
internal class Call(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val contentType: String?,
    val body: ByteArray,
    val account: Account?,
    val state: StubState,
) {
    val user: Account get() = account ?: throw ApiError(401, "missing bearer token")
    val data: UserData get() = user.data

    fun param(name: String): String = params.getValue(name)

    fun element(): JsonElement =
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, Charsets.UTF_8))

    fun json(): JsonObject = element().let {
        if (it.isJsonObject) it.asJsonObject else if (it.isJsonNull) JsonObject() else throw ApiError(400, "a JSON object is expected")
    }

    fun jsonArray(): JsonArray = element().let {
        if (it.isJsonArray) it.asJsonArray else throw ApiError(400, "a JSON array is expected")
    }

    fun parts(): List<Part> {
        val type = contentType ?: throw ApiError(400, "multipart/form-data is expected")
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw ApiError(400, "multipart/form-data is expected")
        return parseMultipart(body, boundary)
    }

    fun queryInt(name: String): Int = query[name]?.toIntOrNull() ?: throw ApiError(400, "query parameter '$name' must be a number")
}

// ── JSON reading helpers ──────────────────────────────────────────────────────

internal fun JsonObject.present(key: String): Boolean = has(key) && !get(key).isJsonNull

internal fun JsonObject.str(key: String): String? = if (present(key)) get(key).asString else null

internal fun JsonObject.int(key: String): Int? = if (present(key)) get(key).asNumber.toInt() else null

internal fun JsonObject.bool(key: String): Boolean? = if (present(key)) get(key).asBoolean else null

internal fun JsonObject.float(key: String): Float? = if (present(key)) get(key).asFloat else null

internal fun JsonObject.strings(key: String): List<String>? = if (present(key)) get(key).asJsonArray.map { it.asString } else null

internal fun JsonObject.ints(key: String): List<Int>? = if (present(key)) get(key).asJsonArray.map { it.asNumber.toInt() } else null

internal fun JsonObject.required(key: String): String =
    str(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "$key is required")

/** Kinds of wire fields, for copying a request body into a stored row. */
internal enum class Kind { STR, INT, BOOL, FLOAT, STRS, INTS }

internal fun JsonObject.read(key: String, kind: Kind): Any? = when (kind) {
    Kind.STR -> str(key)
    Kind.INT -> int(key)
    Kind.BOOL -> bool(key)
    Kind.FLOAT -> float(key)
    Kind.STRS -> strings(key)
    Kind.INTS -> ints(key)
}

/** Copies the keys of [spec] the body carries (a JSON null included) into the row. */
internal fun MutableMap<String, Any?>.copyFrom(o: JsonObject, spec: Map<String, Kind>) {
    for ((key, kind) in spec) if (o.has(key)) this[key] = o.read(key, kind)
}
