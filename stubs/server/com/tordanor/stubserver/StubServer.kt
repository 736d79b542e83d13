/*
 * Stand-in for the app's backend (the real one can't be had here): a small HTTP server on 127.0.0.1
 * that answers the endpoints of data_net/Api.kt, the rewind keep-alive, the self-update check and the
 * external-IP lookup, from the data files in stubs/server-data. It does the work: credentials are
 * checked, a session cookie is set and required, profiles, recordings, watched marks and the posted
 * playback statistics are kept per subscriber, the weekly EPG is laid over the current dates and filtered by the asked window, and lists
 * are paged, filtered and searched. URL endpoints return a playback URL that this server serves itself,
 * channel logos are served from stubs/server-data/logos,
 * and the update entry's APK is served from stubs/server-data/update.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.tordanor.stubserver.StubServerKt [-Dexec.args=8089]
 */
package com.tordanor.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers the app's HTTP calls from JSON data files and keeps all state in memory for one run
 * only. handle routes each request by its path. Media, logos, the update entry, the IP, login,
 * registration and info need no session. Every other call needs the SESSION cookie set at login,
 * which maps to a Subscriber holding its profiles, recordings, watched marks and posted stats. The
 * guide is built from a weekly schedule laid over real UTC dates, and every playback URL points at
 * the same sample file on this server, with a drm object whose only field is null.
 */
private const val SESSION_COOKIE = "SESSION"
private const val MAX_PROFILES = 5
private const val SPAM_BLOCK_AFTER_FAILURES = 3
private const val SPAM_BLOCK_SECONDS = 60

class StubServer(port: Int = 0, private val dataDir: File = defaultDataDir()) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    /**
     * Binds to loopback only, and port 0 lets the system pick a free port, which the port property
     * reads back.
     */
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val accounts = read("accounts.json")
    private val tv = read("tv.json")
    private val vod = read("vod.json")
    private val info = read("info.json")

    /** What the server keeps for a logged-in subscriber between calls. */
    private class Subscriber(val json: JsonObject) {
        val id = json["id"].asInt
        val profiles = json.getAsJsonArray("profiles").map { it.asJsonObject }.toMutableList()
        var activeProfileId: Int? = profiles.firstOrNull()?.get("id")?.asInt
        // Starts true unless the data file sets toa, so login reports toa as true only for such
        // subscribers, until they post an acceptance.
        var toaAccepted = !(json["toa"]?.asBoolean ?: false)
        val records = mutableListOf<JsonObject>()
        val watchedMovies = mutableSetOf<Int>()
        val watchedEpisodes = mutableSetOf<Int>()
        var announcementsDelivered = false
        /** The playback statistics the app posted (api/v2/stats), each body as sent. */
        val stats = java.util.concurrent.CopyOnWriteArrayList<JsonElement>()
        var failures = 0
        var blockedUntil = 0L
    }

    private val subscribers = accounts.getAsJsonArray("subscribers").map { Subscriber(it.asJsonObject) }
    private val sessions = ConcurrentHashMap<String, Subscriber>()
    /** Devices (MAC and serial) that logged in, with their subscriber: a login with only these logs in again. */
    private val devices = ConcurrentHashMap<String, Subscriber>()
    /**
     * One counter serves new profiles, recordings and registrations, so their ids never repeat
     * within a run.
     */
    private var nextId = 1000

    /** Every request this server answered, as "METHOD path", for a person or a test to read. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** The self-update entry this server offers (info.json's "update"): a run may publish a newer build in it. */
    val update: JsonObject get() = info.getAsJsonObject("update")

    /** The statistics the app posted (api/v2/stats) for the subscriber [userName], each body as sent. */
    fun stats(userName: String): List<JsonElement> = subscribers.first { it.json["userName"].asString == userName }.stats

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        // a subscriber's recordings in the data files: [channel id, start, stop], in seconds from the server's start
        val now = Instant.now().epochSecond
        // Recording windows in the data files are offsets from now, so each run gives past,
        // running and future recordings; a channel id that matches no channel throws here.
        subscribers.forEach { s -> s.json.getAsJsonArray("records")?.map { r -> r.asJsonArray.map { it.asLong } }?.forEach { (c, from, to) ->
            s.records.add(newRecord(channels().first { it["id"].asLong == c }, now + from, now + to, now))
        } }
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                send(ex, 500, error("500", e.toString()))
            }
        }
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun read(name: String): JsonObject = JsonParser.parseString(File(dataDir, name).readText()).asJsonObject

    private fun handle(ex: HttpExchange) {
        val method = ex.requestMethod
        // the app's own server URL ends in /wbs/; the path below it is the same
        val path = ex.requestURI.rawPath.removePrefix("/wbs").trimEnd('/', ' ').replace("%20", "").trimEnd()
        val query = parseQuery(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add("$method $path")
        val seg = path.trim('/').split('/')

        // served without a session: media, logos, update check, external IP, login, registration, info
        when {
            path.startsWith("/media/") -> return sendFile(ex, File(dataDir, "media/" + path.substringAfterLast('/')))
            path.startsWith("/logos/") -> return sendFile(ex, File(dataDir, "logos/" + path.substringAfterLast('/')), "image/png")
            path.endsWith("/version.json") -> return send(ex, 200, info["update"])
            path.endsWith(".apk") -> return sendFile(ex, File(dataDir, "update/" + path.substringAfterLast('/')), "application/vnd.android.package-archive")
            path == "/ip" -> return sendText(ex, 200, ex.remoteAddress.address.hostAddress)
            path.startsWith("/rewind/continue") -> return sendText(ex, 200, "OK")
            method == "POST" && seg.size == 2 && seg[1] == "auth" -> return login(ex, JsonParser.parseString(body).asJsonObject)
            method == "POST" && path.endsWith("/api/v3/subscribers/register") -> return register(ex, JsonParser.parseString(body).asJsonObject)
            method == "GET" && path.endsWith("/api/v3/info") ->
                return send(ex, 200, ok(obj("languages" to info["languages"], "countries" to info["countries"])))
        }

        // An unknown or missing session gets 401 with EC08.
        val sub = cookieSession(ex) ?: return send(ex, 401, error("EC08", "No session"))
        val p = path.removePrefix("/")
        // undelivered announcements are flagged on the session's calls, which the app makes once its cookie is set
        if (!sub.announcementsDelivered && sub.json.getAsJsonArray("announcements").size() > 0 && p != "api/device/announcements") {
            ex.responseHeaders.add("X-Announcement", "true")
        }
        when {
            p == "logout" -> { sessions.values.removeIf { it === sub }; send(ex, 200, JsonObject()) }
            p == "api/v3/session/refresh" -> send(ex, 200, ok(JsonNull.INSTANCE))
            p == "api/media/screensaver" -> send(ex, 200, JsonObject())
            p == "api/v2/stats" -> { sub.stats.add(JsonParser.parseString(body)); send(ex, 200, JsonObject()) }
            p == "api/device/announcements" -> {
                sub.announcementsDelivered = true
                send(ex, 200, obj("announcements" to sub.json["announcements"], "tokens" to JsonObject()))
            }
            p == "api/account/toa" && method == "GET" -> send(ex, 200, obj("announcements" to info["toa"], "tokens" to JsonObject()))
            p == "api/account/toa" -> {
                sub.toaAccepted = JsonParser.parseString(body).asJsonObject["accepted"]?.asBoolean ?: false
                send(ex, 200, JsonObject())
            }
            p.startsWith("api/v3/profiles") -> profiles(ex, sub, method, seg, body)
            p.startsWith("api/v3/library/records") -> library(ex, sub, method, seg, query, body)
            p.startsWith("api/v3/channels/tv") -> channelsV3(ex, sub, method, seg, query)
            // In /api/media/channels/{id}/rewind, seg[3] is the channel id.
            p.startsWith("api/media/channels") && p.endsWith("/rewind") -> rewind(ex, seg[3].toInt(), body)
            p.startsWith("api/media/channels") && "idsOnly" in query ->
                send(ex, 200, arr(channels().map { obj("id" to it["id"], "updated" to it["updated"]) }))
            p.startsWith("api/media/channels") -> send(ex, 200, arr(channels().map { channelJson(it) }))
            p == "api/media/tv/categories" -> send(ex, 200, tv["categories"])
            p == "api/media/tv/epg" -> epg(ex, JsonParser.parseString(body).asJsonObject)
            p == "api/media/vods/categories" -> send(ex, 200, vod["categories"])
            p.startsWith("api/media/vods") && p.endsWith("/watched") -> { sub.watchedMovies.add(seg[3].toInt()); send(ex, 200, JsonObject()) }
            p == "api/media/vods" && "idsOnly" in query -> send(ex, 200, arr(movies().map { obj("id" to it["id"]) }))
            p == "api/media/vods" -> send(ex, 200, moviePage(sub, query))
            p.startsWith("api/v3/vods/") -> {
                val movie = movies().firstOrNull { it["id"].asInt == seg[3].toInt() } ?: return send(ex, 404, error("404", "No such movie"))
                send(ex, 200, ok(url(if (seg[4] == "trailer") "trailer" else "movie-${movie["id"]}")))
            }
            p.startsWith("api/v3/tvshows") -> tvShows(ex, sub, seg, query)
            else -> send(ex, 404, error("404", "Unknown endpoint $method $path"))
        }
    }

    // ---- login, registration, session ----

    private fun login(ex: HttpExchange, req: JsonObject) {
        fun field(name: String) = req[name]?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val user = field("userName"); val pid = field("providerId"); val link = field("linkCode")
        val device = field("macAddress") + "/" + field("serialNumber")
        val candidate = subscribers.firstOrNull { s ->
            (user.isNotEmpty() && s.json["userName"].asString == user) ||
                (user.isEmpty() && pid.isNotEmpty() && s.json["pid"].asString == pid) ||
                (user.isEmpty() && pid.isEmpty() && link.isNotEmpty() && s.json["linkCode"].asString == link)
        } ?: devices[device].takeIf { user.isEmpty() && pid.isEmpty() && link.isEmpty() } ?: return send(ex, 200, error("EC10", ""))
        val now = System.currentTimeMillis()
        if (candidate.blockedUntil > now) {
            // Lock time rounds up, so 30 500 ms left gives 30 + 1 = 31 seconds.
            return send(ex, 200, error("EC09", "", obj("remainsLockSeconds" to ((candidate.blockedUntil - now) / 1000 + 1).toString())))
        }
        if (user.isNotEmpty() && candidate.json["password"].asString != field("password")) {
            // The third wrong password in a row locks the subscriber for 60 seconds and resets the
            // count; only logins by user name are counted.
            if (++candidate.failures >= SPAM_BLOCK_AFTER_FAILURES) {
                candidate.failures = 0
                candidate.blockedUntil = now + SPAM_BLOCK_SECONDS * 1000L
                return send(ex, 200, error("EC09", "", obj("remainsLockSeconds" to SPAM_BLOCK_SECONDS.toString())))
            }
            return send(ex, 200, error("EC10", ""))
        }
        val securityCode = candidate.json["securityCode"]?.asString
        if (securityCode != null && field("securityCode") != securityCode) {
            return send(ex, 200, error("EC15", ""))
        }
        candidate.failures = 0
        devices[device] = candidate
        val session = UUID.randomUUID().toString()
        sessions[session] = candidate
        ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$session; Path=/")
        val a = candidate.json
        // The feature flags, the UTC timezone, the device count and the versions are the same
        // fixed values for every subscriber.
        send(ex, 200, ok(obj(
            "sessionId" to session, "toa" to !candidate.toaAccepted,
            "tvEnabled" to true, "vodEnabled" to true, "epgEnabled" to true, "catchupEnabled" to true,
            "libEnabled" to true, "radioEnabled" to false,
            "subscriberPin" to a["pin"], "subscriberName" to a["name"], "accountNumber" to a["id"].asString,
            "packageName" to a["packageName"], "expirationTime" to a["expirationTime"], "devices" to "1",
            "timezone" to "UTC", "profileId" to candidate.activeProfileId?.toString(),
            "deviceModel" to req["model"], "version" to "3", "apiVersion" to "3"
        )))
    }

    private fun register(ex: HttpExchange, req: JsonObject) {
        val email = req["email"]?.takeUnless { it.isJsonNull }?.asString
        if (email.isNullOrBlank() || '@' !in email) return send(ex, 400, error("WG0024", "Email is not valid"))
        if (subscribers.any { it.json["email"]?.asString == email }) return send(ex, 409, error("WG0022", "Email is not unique"))
        // Only the email is checked and a new id is handed out; no subscriber is added, so the new
        // account cannot log in on this server.
        send(ex, 200, ok(obj("id" to ++nextId)))
    }

    private fun cookieSession(ex: HttpExchange): Subscriber? =
        ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$SESSION_COOKIE=") }?.let { sessions[it.substringAfter('=')] }

    // ---- profiles ----

    private fun profiles(ex: HttpExchange, sub: Subscriber, method: String, seg: List<String>, body: String) {
        fun profile(id: Int) = sub.profiles.firstOrNull { it["id"].asInt == id }
        val id = seg.getOrNull(3)?.toIntOrNull()
        when {
            id == null && method == "GET" -> send(ex, 200, ok(arr(sub.profiles)))
            id == null && method == "POST" -> {
                val name = JsonParser.parseString(body).asJsonObject["name"]?.takeUnless { it.isJsonNull }?.asString
                if (name.isNullOrBlank()) return send(ex, 200, error("WG0400", "Profile name is empty"))
                if (sub.profiles.size >= MAX_PROFILES) return send(ex, 200, error("WG0400", "Too many profiles"))
                val created = obj("id" to ++nextId, "name" to name)
                sub.profiles.add(created)
                if (sub.activeProfileId == null) sub.activeProfileId = created["id"].asInt
                send(ex, 200, ok(created))
            }
            profile(id!!) == null -> send(ex, 404, error("404", "No such profile"))
            method == "GET" -> send(ex, 200, ok(profile(id)!!))
            method == "PUT" -> {
                val name = JsonParser.parseString(body).asJsonObject["name"]?.asString
                if (name.isNullOrBlank()) return send(ex, 200, error("WG0400", "Profile name is empty"))
                profile(id)!!.addProperty("name", name)
                sendNoContent(ex)
            }
            method == "DELETE" -> {
                sub.profiles.remove(profile(id)!!)
                if (sub.activeProfileId == id) sub.activeProfileId = sub.profiles.firstOrNull()?.get("id")?.asInt
                sendNoContent(ex)
            }
            method == "PATCH" -> { sub.activeProfileId = id; sendNoContent(ex) }
            else -> send(ex, 405, error("405", "Method not allowed"))
        }
    }

    // ---- live TV, EPG, catch-up, rewind ----

    private fun channels(): List<JsonObject> = tv.getAsJsonArray("channels").map { it.asJsonObject }

    private fun channelJson(c: JsonObject) = obj(
        "id" to c["id"], "name" to c["name"], "channelNumber" to c["number"], "epgId" to c["epgId"],
        "categoryIds" to c["categoryIds"], "locked" to c["locked"], "liveRewind" to c["liveRewind"],
        "resolution" to "HD", "orderType" to "NUMBER", "logoUrl" to logoUrl(c)
    )

    private fun simpleChannel(c: JsonObject) = obj("id" to c["id"], "name" to c["name"], "logoUrl" to logoUrl(c))

    /** The channel's logo (stubs/server-data/logos/<id>.png), served at every size the app fills in for {{size}}. */
    private fun logoUrl(c: JsonObject) = "${baseUrl}logos/{{size}}/${c["id"].asInt}.png"

    /** A programme of the weekly schedule laid over a real date: start and stop in epoch seconds. */
    private data class Programme(val id: Int, val start: Long, val stop: Long, val title: String, val description: String)

    /** The channel's programmes on the days from [from] to [to] (epoch seconds), from its weekly schedule. */
    private fun programmes(c: JsonObject, from: Long, to: Long): List<Programme> {
        val week = tv.getAsJsonObject("schedule").getAsJsonArray(c["schedule"].asString).map { it.asJsonObject }
        val result = mutableListOf<Programme>()
        /**
         * The range is widened by a day on each side, so a programme that starts the day before
         * and runs past midnight is still found; the overlap test below trims the extras.
         */
        var day = LocalDate.ofEpochDay(Math.floorDiv(from, 86400L) - 1)
        val lastDay = LocalDate.ofEpochDay(Math.floorDiv(to, 86400L) + 1)
        while (!day.isAfter(lastDay)) {
            val slots = week.filter { s -> s["days"].asString.split(',').any { it == "*" || DayOfWeek.valueOf(it) == day.dayOfWeek } }
            for (s in slots) {
                val start = day.atTime(LocalTime.parse(s["start"].asString)).toEpochSecond(ZoneOffset.UTC)
                val stop = start + s["minutes"].asLong * 60
                // ids are stable for a channel and a time, so a recording or a catch-up can be asked for again
                val id = ((c["id"].asLong * 100_000 + (start / 60) % 100_000) % Int.MAX_VALUE).toInt()
                if (stop > from && start < to) result.add(Programme(id, start, stop, s["title"].asString, s["description"].asString))
            }
            day = day.plusDays(1)
        }
        return result.sortedBy { it.start }
    }

    private fun epg(ex: HttpExchange, req: JsonObject) {
        val from = parseTime(req["fromDate"].asString)
        val to = parseTime(req["toDate"].asString)
        val ids = req.getAsJsonArray("channelEpgIds").map { it.asString }.toSet()
        val answer = JsonObject()
        channels().filter { it["epgId"].asString in ids }.forEach { c ->
            answer.add(c["epgId"].asString, arr(programmes(c, from, to).map {
                obj("start" to formatTime(it.start), "stop" to formatTime(it.stop), "title" to it.title, "description" to it.description)
            }))
        }
        send(ex, 200, answer)
    }

    private fun channelsV3(ex: HttpExchange, sub: Subscriber, method: String, seg: List<String>, query: Map<String, String>) {
        // api/v3/channels/tv/catchups | tv/{id}/url | tv/{id}/catchups/{cid}/programmes[/{pid}/url] | tv/{id}/record
        if (seg[4] == "catchups") {
            return send(ex, 200, ok(arr(channels().filter { it["catchupDays"].asInt > 0 }.map {
                obj("id" to it["id"], "scheduleType" to "DAILY", "sortOrder" to it["number"], "days" to it["catchupDays"], "channel" to simpleChannel(it))
            })))
        }
        val channel = channels().firstOrNull { it["id"].asInt == seg[4].toInt() } ?: return send(ex, 404, error("404", "No such channel"))
        val now = Instant.now().epochSecond
        when (seg.getOrNull(5)) {
            "url" -> send(ex, 200, ok(url("channel-${channel["id"]}")))
            "record" -> {
                val start = query["start"]?.toLongOrNull(); val stop = query["stop"]?.toLongOrNull()
                // The record window comes from the start and stop query parameters in epoch
                // seconds, and stop must come after start.
                if (start == null || stop == null || stop <= start) return send(ex, 200, error("WG0400", "Bad record window"))
                // asking again for a window already recorded is a retry: it is stamped and keeps its id
                sub.records.firstOrNull { it.getAsJsonObject("channel")["id"] == channel["id"] && it["start"].asLong == start && it["stop"].asLong == stop }?.let {
                    it.addProperty("lastRetryTime", now)
                    return send(ex, 200, ok(obj("id" to it["id"])))
                }
                val record = newRecord(channel, start, stop, now)
                sub.records.add(record)
                send(ex, 200, ok(obj("id" to record["id"])))
            }
            "catchups" -> {
                if (channel["catchupDays"].asInt <= 0 || seg[6].toInt() != channel["id"].asInt) return send(ex, 404, error("404", "No such catch-up"))
                // Only programmes that ended by now, going back catchupDays days, are offered;
                // seg[6] must repeat the channel id.
                val past = programmes(channel, now - channel["catchupDays"].asLong * 86400, now).filter { it.stop <= now }
                if (seg.size <= 8) {
                    send(ex, 200, ok(arr(past.map { obj("id" to it.id, "name" to it.title, "startSec" to it.start, "endSec" to it.stop) })))
                } else {
                    val programme = past.firstOrNull { it.id == seg[8].toInt() } ?: return send(ex, 404, error("404", "No such programme"))
                    send(ex, 200, ok(url("catchup-${channel["id"]}-${programme.id}")))
                }
            }
            else -> send(ex, 404, error("404", "Unknown endpoint"))
        }
    }

    /** A recording of [channel] from [start] to [stop] (epoch seconds), with its status at [now]. */
    private fun newRecord(channel: JsonObject, start: Long, stop: Long, now: Long): JsonObject {
        val programme = programmes(channel, start, stop).firstOrNull { it.start <= start && it.stop >= stop }
        // a window already over on a channel without catch-up can't be recorded: it waits for a retry,
        // its last try the window's end (the app reads lastRetryTime on every RETRY record)
        val failed = stop <= now && channel["catchupDays"].asInt <= 0
        // By time, a window that has not started is SCHEDULED, one that is running is PENDING, and
        // one that is over is READY, or RETRY when the channel has no catch-up.
        return obj(
            "id" to ++nextId, "name" to (programme?.title ?: channel["name"].asString), "start" to start, "stop" to stop,
            "addedTime" to now, "lastRetryTime" to if (failed) stop else null, "channel" to simpleChannel(channel),
            "status" to if (failed) "RETRY" else if (start > now) "SCHEDULED" else if (stop > now) "PENDING" else "READY"
        )
    }

    private fun rewind(ex: HttpExchange, channelId: Int, body: String) {
        val channel = channels().firstOrNull { it["id"].asInt == channelId } ?: return send(ex, 404, error("404", "No such channel"))
        if (!channel["liveRewind"].asBoolean) return send(ex, 200, error("WG0400", "Rewind is not allowed on this channel"))
        val seconds = JsonParser.parseString(body).asJsonObject["seconds"].asLong
        // fromSec is now minus the requested seconds, and the play URL is the sample file whatever
        // the channel.
        send(ex, 200, obj(
            "playUrl" to "${baseUrl}media/sample.mp4?channel=$channelId&from=$seconds",
            "continueUrl" to "${baseUrl}rewind/continue/", "fromSec" to Instant.now().epochSecond - seconds,
            "drm" to obj("la" to null)
        ))
    }

    // ---- library ----

    private fun library(ex: HttpExchange, sub: Subscriber, method: String, seg: List<String>, query: Map<String, String>, body: String) {
        val id = seg.getOrNull(4)?.toIntOrNull()
        fun record(id: Int) = sub.records.firstOrNull { it["id"].asInt == id }
        when {
            id == null && method == "POST" -> send(ex, 200, ok(libraryPage(sub, JsonParser.parseString(body).asJsonObject)))
            id == null && method == "DELETE" -> {
                val ids = query["ids"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
                sub.records.removeIf { it["id"].asInt in ids }
                send(ex, 200, ok(JsonNull.INSTANCE))
            }
            id == null || record(id) == null -> send(ex, 404, error("404", "No such record"))
            method == "DELETE" -> { sub.records.remove(record(id)); send(ex, 200, ok(JsonNull.INSTANCE)) }
            seg.getOrNull(5) == "url" -> send(ex, 200, ok(url("record-$id")))
            else -> send(ex, 200, ok(record(id)!!))
        }
    }

    private fun libraryPage(sub: Subscriber, req: JsonObject): JsonObject {
        val filter = req["filter"]?.takeUnless { it.isJsonNull }?.asJsonObject
        var list = sub.records.toList()
        filter?.get("searchStr")?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }?.let { q ->
            list = list.filter { it["name"].asString.contains(q, ignoreCase = true) }
        }
        filter?.getAsJsonArray("channelIds")?.map { it.asInt }?.takeIf { it.isNotEmpty() }?.let { ids ->
            list = list.filter { it.getAsJsonObject("channel")["id"].asInt in ids }
        }
        filter?.get("statuses")?.takeUnless { it.isJsonNull }?.asJsonObject?.keySet()?.takeIf { it.isNotEmpty() }?.let { statuses ->
            list = list.filter { it["status"].asString in statuses }
        }
        for ((name, field) in listOf("startTimeFilter" to "start", "stopTimeFilter" to "stop", "addedTimeFilter" to "addedTime")) {
            val f = filter?.get(name)?.takeUnless { it.isJsonNull }?.asJsonObject ?: continue
            val time = f["timeSec"].asLong
            list = list.filter {
                val v = it[field].asLong
                when (f["operator"]?.asString) { "LT" -> v < time; "LTE" -> v <= time; "GT" -> v > time; "GTE" -> v >= time; else -> v == time }
            }
        }
        req.getAsJsonArray("sort")?.firstOrNull()?.asJsonObject?.let { s ->
            val property = s["property"].asString
            // Numbers are zero-padded to 20 characters so that text order matches numeric order (5
            // sorts before 12); missing or non-primitive values become empty and sort first.
            list = list.sortedWith(compareBy { r -> r[property]?.takeIf { it.isJsonPrimitive }?.let { if (it.asJsonPrimitive.isNumber) it.asLong.toString().padStart(20, '0') else it.asString } ?: "" })
            if (s["direction"]?.asString.equals("DESC", true)) list = list.reversed()
        }
        return page(list, req["page"]?.asInt ?: 0, req["size"]?.asInt ?: 20)
    }

    // ---- movies and TV shows ----

    private fun movies(): List<JsonObject> = vod.getAsJsonArray("movies").map { it.asJsonObject }

    private fun moviePage(sub: Subscriber, query: Map<String, String>): JsonObject {
        val category = query["categoryId"]?.toIntOrNull() ?: 0
        val q = query["q"].orEmpty()
        val list = movies().filter { category == 0 || it.getAsJsonArray("categoryIds").any { c -> c.asInt == category } }
            .filter { q.isEmpty() || it["name"].asString.contains(q, ignoreCase = true) }
            .map { m -> m.deepCopy().also { it.remove("categoryIds"); it.addProperty("watched", m["id"].asInt in sub.watchedMovies) } }
        return page(list, query["page"]?.toIntOrNull() ?: 0, query["count"]?.toIntOrNull() ?: 20)
    }

    private fun tvShows(ex: HttpExchange, sub: Subscriber, seg: List<String>, query: Map<String, String>) {
        // api/v3/tvshows[/{id}/(seasons[/{sid}/episodes[/{eid}/(url|watched)]]|episodes[/{eid}/(url|watched)]|trailer/url)]
        val shows = vod.getAsJsonArray("tvshows").map { it.asJsonObject }
        val count = query["count"]?.toIntOrNull() ?: 20
        val page = query["page"]?.toIntOrNull() ?: 0
        val q = query["q"].orEmpty()
        if (seg.size == 3) {
            var list = shows.filter { q.isEmpty() || it["name"].asString.contains(q, ignoreCase = true) }
                .map { s -> s.deepCopy().also { it.remove("seasons"); it.addProperty("isWithSeason", s.getAsJsonArray("seasons").size() > 1) } }
            query["sort-by"]?.takeIf { it.isNotEmpty() }?.let { by ->
                list = list.sortedBy { it[by]?.takeUnless { v -> v.isJsonNull }?.asString ?: "" }
                if (query["sort-order"].equals("desc", true)) list = list.reversed()
            }
            return send(ex, 200, ok(page(list, page, count)))
        }
        val show = shows.firstOrNull { it["id"].asInt == seg[3].toInt() } ?: return send(ex, 404, error("404", "No such TV show"))
        val seasons = show.getAsJsonArray("seasons").map { it.asJsonObject }
        fun episodes(season: JsonObject?) = (season?.let { listOf(it) } ?: seasons).flatMap { it.getAsJsonArray("episodes").map { e -> e.asJsonObject } }
            .map { e -> e.deepCopy().also { it.addProperty("watched", e["id"].asInt in sub.watchedEpisodes) } }
        val season = if (seg.getOrNull(4) == "seasons" && seg.size > 5) seasons.firstOrNull { it["id"].asInt == seg[5].toInt() } ?: return send(ex, 404, error("404", "No such season")) else null
        val rest = if (season != null) seg.drop(6) else seg.drop(4)
        when {
            rest == listOf("trailer", "url") -> send(ex, 200, ok(url("trailer")))
            rest == listOf("seasons") -> send(ex, 200, ok(page(seasons.map { s -> s.deepCopy().also { it.remove("episodes") } }, page, count)))
            rest == listOf("episodes") ->
                send(ex, 200, ok(page(episodes(season).filter { q.isEmpty() || it["name"].asString.contains(q, ignoreCase = true) }, page, count)))
            rest.size == 3 && rest[0] == "episodes" -> {
                val episode = episodes(season).firstOrNull { it["id"].asInt == rest[1].toInt() } ?: return send(ex, 404, error("404", "No such episode"))
                if (rest[2] == "watched") { sub.watchedEpisodes.add(episode["id"].asInt); send(ex, 200, ok(JsonNull.INSTANCE)) }
                else send(ex, 200, ok(url("episode-${episode["id"]}")))
            }
            else -> send(ex, 404, error("404", "Unknown endpoint"))
        }
    }

    // ---- helpers ----

    private fun url(name: String) = obj("playbackUrl" to "${baseUrl}media/sample.mp4?item=$name", "drm" to obj("la" to null))

    private fun page(all: List<JsonElement>, page: Int, size: Int): JsonObject {
        // For example, 45 items with size 20 give (45 + 19) / 20 = 3 pages, and page 2 holds items
        // 40 to 44 with last true; a size of 0 or less returns every item as one page.
        val pages = if (size <= 0) 1 else (all.size + size - 1) / size
        val content = if (size <= 0) all else all.drop(page * size).take(size)
        return obj("number" to page, "size" to size, "first" to (page == 0), "last" to (page >= pages - 1),
            "totalPages" to pages, "totalElements" to all.size, "content" to arr(content))
    }

    private fun ok(payload: JsonElement) = obj("status" to "OK", "payload" to payload)

    private fun error(code: String, message: String, payload: JsonElement? = null) =
        obj("errorCode" to code, "message" to message, "payload" to payload, "status" to "ERROR")

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun arr(items: List<JsonElement>) = com.google.gson.JsonArray().apply { items.forEach { add(it) } }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun send(ex: HttpExchange, code: Int, json: JsonElement) {
        val bytes = gson.toJson(json).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Profile changes are answered with 204 and no body, which the app reads as success. */
    private fun sendNoContent(ex: HttpExchange) {
        // A length of -1 tells HttpServer that no body follows.
        ex.sendResponseHeaders(204, -1)
        ex.close()
    }

    private fun sendText(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sendFile(ex: HttpExchange, file: File, type: String = "video/mp4") {
        if (!file.isFile) return sendText(ex, 404, "Not found")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, file.length())
        ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    companion object {
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)

        fun formatTime(epochSecond: Long): String = TIME_FORMAT.format(Instant.ofEpochSecond(epochSecond))

        /**
         * Accepts only this exact UTC pattern; any other text throws, and the handler in init
         * turns that into a 500.
         */
        fun parseTime(text: String): Long = Instant.from(TIME_FORMAT.parse(text)).epochSecond

        /** stubs/server-data in the source tree, or the copy on the test class path. */
        fun defaultDataDir(): File = listOf(File("stubs/server-data"), File("../stubs/server-data"))
            .firstOrNull { it.isDirectory }
            ?: File(StubServer::class.java.getResource("/server-data/accounts.json")!!.toURI()).parentFile
    }
}

fun main(args: Array<String>) {
    // With no argument, the server listens on port 8089.
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Server stand-in on ${server.baseUrl} (the app's server URL: ${server.baseUrl}wbs/)")
}
