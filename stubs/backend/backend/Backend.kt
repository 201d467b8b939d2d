// Stand-in for the app's REST backend, which can't be reached here: it keeps all its data in memory.
// This file holds the HTTP side (NanoHTTPD): body parsing, uploads, routing, JSON output.
package backend

import com.google.gson.GsonBuilder
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import java.io.ByteArrayInputStream
import java.net.URLConnection
import java.net.URLDecoder
import java.time.Clock

/**
 * Usage: `val b = Backend().start()`, point the app's ApiInterface.create at `b.baseUrl`, read the
 * OTPs with `b.lastOtp(mobile)` and the data with `b.state`, then `b.stop()`.
 * Every call runs under a lock on [state], so reads of [state] from a test are consistent when
 * wrapped in `synchronized(b.state) { ... }`.
 */
class Backend {
    val state = State()
    /** The server's notion of "now" (session dates, created dates, previous-year cut-off). */
    @Volatile var clock: Clock = Clock.systemDefaultZone()
    lateinit var baseUrl: String
        private set
    private var server: NanoHTTPD? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val router = Router(state, { clock }, ::store)

    /** Binds 127.0.0.1 on a free port. */
    fun start(): Backend {
        val s = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response = handle(session)
        }
        s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        server = s
        baseUrl = "http://127.0.0.1:${s.listeningPort}/"
        println("[backend] listening on $baseUrl")
        return this
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** The last OTP issued to this mobile (registration, login re-issue or forgot password). */
    fun lastOtp(mobile: String): String? = synchronized(state) { state.lastOtps[mobile.trim()] }

    private fun handle(s: IHTTPSession): Response = try {
        val path = s.uri.trimStart('/')
        val name = path.removePrefix("addons/").removeSuffix(".php")
        val route = router.routes[name]
        val req = if (s.method == NanoHTTPD.Method.POST) parse(s) else null // always drain the body
        when {
            s.method == NanoHTTPD.Method.GET && path.startsWith("uploads/") ->
                synchronized(state) { state.uploads[path.removePrefix("uploads/")] }
                    ?.let { NanoHTTPD.newFixedLengthResponse(Response.Status.OK, it.contentType, ByteArrayInputStream(it.bytes), it.bytes.size.toLong()) }
                    ?: json(mapOf("status" to 0, "message" to "File not found"), Response.Status.NOT_FOUND)
            s.method == NanoHTTPD.Method.GET && path == "addons/$name.php" && synchronized(state) { name in state.pages } ->
                json(mapOf("description" to synchronized(state) { state.pages[name] ?: "" }))
            req != null && path == "addons/$name.php" && route != null -> json(synchronized(state) { route(req) })
            else -> json(mapOf("status" to 0, "message" to "Unknown call ${s.method} /$path"), Response.Status.NOT_FOUND)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        json(mapOf("status" to 0, "message" to "Server error: $e"), Response.Status.INTERNAL_ERROR)
    }

    private fun json(body: Any, status: Response.Status = Response.Status.OK): Response =
        NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body))

    /** Reads a form-urlencoded or multipart body. Keys are kept exactly (leading spaces included). */
    private fun parse(s: IHTTPSession): Req {
        val len = s.headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(len)
        var n = 0
        while (n < len) {
            val r = s.inputStream.read(body, n, len - n)
            if (r < 0) break
            n += r
        }
        val type = s.headers["content-type"] ?: ""
        val fields = mutableMapOf<String, String>()
        var file: Upload? = null
        if (type.startsWith("multipart/", ignoreCase = true)) {
            val boundary = type.substringAfter("boundary=").substringBefore(';').trim(' ', '"')
            for (part in String(body, 0, n, Charsets.ISO_8859_1).split("--$boundary")) {
                val i = part.indexOf("\r\n\r\n")
                if (i < 0) continue
                val headers = part.substring(0, i).lines()
                val bytes = part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val disp = headers.firstOrNull { it.startsWith("content-disposition", true) } ?: continue
                val key = Regex("\\bname=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
                val partType = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim() ?: ""
                if (fileName == null) fields[key] = String(bytes, Charsets.UTF_8)
                else if (key == "image" && (fileName.isNotEmpty() || bytes.isNotEmpty())) file = Upload(fileName, partType, bytes)
            }
        } else {
            String(body, 0, n, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                fields[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        s.parameters.forEach { (k, v) -> if (k !in fields) fields[k] = v.firstOrNull() ?: "" }
        return Req(fields, file)
    }

    /** Keeps an uploaded file and returns its absolute URL, which keeps the original extension. */
    private fun store(f: Upload): String {
        val safe = f.fileName.substringAfterLast('/').substringAfterLast('\\').replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
        val key = "${state.nextId()}_$safe"
        val type = URLConnection.guessContentTypeFromName(safe)
            ?: f.contentType.takeIf { it.isNotEmpty() && !it.contains('*') } ?: "application/octet-stream"
        state.uploads[key] = Upload(f.fileName, type, f.bytes)
        return "${baseUrl}uploads/$key"
    }
}

/** One parsed request: text fields plus the optional `image` part. */
class Req(val fields: Map<String, String>, val file: Upload?) {
    /** The field's trimmed value, looked up with the exact key, then the trimmed key; "" if absent. */
    operator fun get(key: String): String = (fields[key] ?: fields[key.trim()] ?: "").trim()
}
