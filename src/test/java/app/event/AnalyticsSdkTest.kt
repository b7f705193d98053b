/*
 * Drives the event SDK under Robolectric against a local analytics server, whose received
 * requests, forced failure code and served config each test controls or inspects. The server and
 * its base URL property are created once for the class. reset clears the SdkState singleton's
 * flags, the server settings and leftover requests before each test, since state otherwise carries
 * over. Requests are compared as method, path, API key and body strings gathered by drain.
 * Database reads run on a separate thread, and the callback records each reported limit or error
 * in order.
 */
package app.event

import app.data.EventEntity
import app.registration.ClientSync
import app.registration.ClientSync.ClientField
import app.registration.FieldStoreListener
import com.calldorado.doralytics.sdk.DoraSDK
import com.calldorado.doralytics.sdk.base.DoraConfig
import com.calldorado.doralytics.sdk.base.DoraEventValue
import com.calldorado.doralytics.sdk.base.SdkState
import com.calldorado.doralytics.sdk.database.event.EventsDBSingleton
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AnalyticsApiServer
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsSdkTest {
    companion object {
        /**
         * Created on first use of the companion, so the base URL property is set before any test
         * calls into the SDK; one server serves all the tests.
         */
        val server = AnalyticsApiServer().also { System.setProperty("analytics.baseUrl", it.url()) }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The SDK's preferences file, opened private (mode 0); the tests seed and read keys such as
     * client_key and isHandshake.
     */
    private val prefs = app.getSharedPreferences("doraSdk", 0)
    private val state = SdkState.INSTANCE
    /**
     * Written from whatever thread the SDK reports on and read by the test thread; several
     * assertions compare its exact order.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private val cb = object : DoraSDK.DoraCallback {
        override fun onSdkNotInit() { calls += "notInit" }
        override fun onMaxParamsSetExceeded() { calls += "maxParams" }
        override fun onMaxEventsPerDayExceeded() { calls += "maxPerDay" }
        override fun onMaxEventsPerTryExceeded() { calls += "maxPerTry" }
        override fun onIllegalCharactersInParams() { calls += "illegal" }
    }

    @Before
    fun reset() {
        // SdkState is one process-wide instance, so flags left by the previous test would
        // otherwise skip init or block sending.
        state.isInitStarted = false; state.isInitialized = false; state.customParams = null
        state.isSending = false; state.configRequestInProgress = false; state.newClientRequested = false
        server.failWith = 0; server.config = null
        DoraSDK.messageCallback = null
        // Discards requests still arriving from the previous test, returning once the server has
        // been quiet for 700 ms.
        drain()
    }

    /**
     * key-1 shows up as each request's API key, and secret-1 as the appkey in the config query.
     */
    private fun init(setup: HashMap<String, String>? = null) = DoraFacade.initSdk(app, "key-1", "secret-1", setup, cb, null)

    private fun initHandshaken() {
        // commit, not apply, so the flag is stored before init reads it; with the handshake done,
        // init only fetches the config, the one request drained.
        prefs.edit().putBoolean("isHandshake", true).commit()
        init()
        drain(1)
    }

    /** The requests the server receives: at least [expected], then until it has been quiet a while. */
    private fun drain(expected: Int = 0): List<String> {
        val seen = mutableListOf<String>()
        while (true) {
            // Waits up to 10 s for each of the first expected requests, then 700 ms for each
            // further one, and returns when a wait times out; with drain(2), a third request
            // arriving within 700 ms of the second is returned too.
            val r = server.requests.poll(if (seen.size < expected) 10_000 else 700, TimeUnit.MILLISECONDS) ?: return seen
            seen += "${r.method} ${r.path} ${r.apiKey} ${r.body}"
        }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls every 50 ms, 200 times, so it fails after about 10 s.
        repeat(200) { if (done()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    /**
     * Runs the job off the test thread, which Robolectric treats as the main thread, and blocks
     * until it ends; failures come back wrapped in ExecutionException.
     */
    private fun <T> onDb(job: () -> T): T = Executors.newSingleThreadExecutor().submit(job).get()
    private fun rows() = onDb { EventsDBSingleton.INSTANCE.eventsDBHolder.eventDao.getAll() }

    private fun logEvent(name: String, params: HashMap<String, String>? = null, value: DoraEventValue? = null) {
        // Waits until a request arrived or the daily limit was reported, then until sending stops,
        // so rows and counters have settled before the assertions.
        DoraFacade.addEvent(name, "label", value, 1, params, cb)
        waitFor { server.requests.isNotEmpty() || "maxPerDay" in calls }
        waitFor { !state.isSending }
    }

    @Test
    fun initRegistersTheClientOnceAndFetchesItsConfig() {
        init()
        val key = prefs.getString("client_key", null)!!
        val seen = drain(2)
        assertTrue(seen.toString(), seen.any { it.startsWith("POST /client key-1 {\"clientKey\":\"$key\"") })
        // currentkey is 0 before any config has been answered; the second init below sends nothing
        // and keeps the same key.
        assertTrue(seen.toString(), seen.any { it.startsWith("GET /config/$key?currentkey=0&appkey=secret-1 key-1") })
        init()
        assertEquals(listOf<String>(), drain())
        assertEquals(key, prefs.getString("client_key", null))
    }

    @Test
    fun initReportsANullContextAndTooManySetupEntries() {
        DoraFacade.initSdk(null, "key-1", "secret-1", null, cb, null)
        // The null-context call reports notInit, and 31 setup entries report maxParams; neither
        // stores a setup config.
        init(HashMap((1..31).associate { "k$it" to "v" }))
        assertEquals(listOf("notInit", "maxParams"), calls)
        assertNull(state.setupConfig)
    }

    @Test
    fun aConflictRotatesTheClientKeyAndRetriesOnce() {
        // A client key the server already knows makes the first registration conflict; the SDK
        // then makes a new key and posts once more, and saves the handshake and both
        // pending-request flags.
        prefs.edit().putString("client_key", "taken").commit()
        server.clients += "taken"
        init()
        val posts = drain(3).filter { it.startsWith("POST /client") }
        val key = prefs.getString("client_key", null)!!
        assertNotEquals("taken", key)
        assertEquals(2, posts.size)
        assertTrue(posts[1].contains(key))
        assertTrue(state.isHandshake && prefs.getBoolean("isHandshake", false))
        assertTrue(prefs.getBoolean("shouldRequestReferrer", false) && prefs.getBoolean("shouldRequestAdvertiserId", false))

        reset()
        // With every request answered 409, the key is rotated only once: exactly two posts, and no
        // handshake.
        server.failWith = 409
        prefs.edit().clear().commit()
        init()
        assertEquals(2, drain(3).count { it.startsWith("POST /client") })
        assertFalse(state.isHandshake)
    }

    @Test
    fun afterAHandshakeAPendingFieldIsPatchedInsteadOfARegistration() {
        // With the handshake done and a referrer pending, init patches instead of registering,
        // then clears the stored referrer and its flag.
        prefs.edit().putBoolean("isHandshake", true).putBoolean("shouldPatchReferrer", true)
            .putString("referrerUrl", "organic").commit()
        init()
        val seen = drain(2)
        assertTrue(seen.toString(), "PATCH /client key-1 {\"referrer\":\"organic\"}" in seen)
        assertFalse(seen.any { it.startsWith("POST") })
        assertNull(prefs.getString("referrerUrl", null))
        assertFalse(prefs.getBoolean("shouldPatchReferrer", true))

        // With patches failing with 500, the advertiser id is still kept locally and marked for a
        // later patch.
        server.failWith = 500
        FieldStoreListener().store(ClientField.ADVERTISER_ID, "ad-b")
        assertEquals(listOf("PATCH /client key-1 {\"advertiserId\":\"ad-b\"}"), drain(1))
        assertEquals("ad-b", prefs.getString("advertiser_id", null))
        assertTrue(state.shouldPatchAdvertiserId && prefs.getBoolean("shouldPatchAdvertiserId", false))
    }

    @Test
    fun oneConfigFetchRunsAtATime() {
        initHandshaken()
        // While a fetch is in progress, the call only stamps configRequestTime in state and in
        // prefs, and sends nothing.
        state.configRequestInProgress = true
        state.configRequestTime = 0
        ClientSync.fetchLatestConfig()
        assertTrue(state.configRequestTime > 0 && prefs.getLong("configRequestTime", 0) == state.configRequestTime)
        assertEquals(listOf<String>(), drain())

        state.configRequestInProgress = false
        ClientSync.fetchLatestConfig()
        assertEquals(1, drain(1).size)
        assertFalse(state.configRequestInProgress)
    }

    @Test
    fun anAnsweredConfigIsReadAndHoldsOffFetchesForItsLife() {
        // Config version 7 with a 3600 s life: its value is readable at once, and the next fetch
        // reports currentkey=7.
        server.config = JsonParser.parseString("""{"version":"7","values":{"core":{"minimum_config_life_seconds":3600}}}""").asJsonObject
        initHandshaken()
        waitFor { !state.configRequestInProgress }
        assertEquals(3600, DoraConfig.getIntValue("core", "minimum_config_life_seconds", 0))
        ClientSync.fetchLatestConfig()
        assertTrue(drain(1).single().startsWith("GET /config/${state.clientKey}?currentkey=7&"))

        reset()
        // After reset, init sends nothing, because the config answered moments ago is still within
        // its 3600 s life.
        init()
        assertEquals(listOf<String>(), drain())
    }

    @Test
    fun addParamChecksAndAValidParamGoesIntoTheNextEvent() {
        // Before init this reports notInit. After init, an empty key or value is dropped with no
        // callback, a quote in the key reports illegal, and valid pairs are silent.
        DoraFacade.addParam("plan", "free", cb)
        initHandshaken()
        DoraFacade.addParam("", "x", cb)
        DoraFacade.addParam("x", "", cb)
        DoraFacade.addParam("a\"b", "x", cb)
        DoraFacade.addParam("plan", "free", cb)
        DoraFacade.addParam("shared", "sdk", cb)
        assertEquals(listOf("notInit", "illegal"), calls)

        // Sending fails, so the event row stays and its params can be read. The event's own params
        // override the SDK-wide ones after trimming (" shared " becomes shared, "caller " becomes
        // caller), and the quoted key is left out and reported as illegal.
        server.failWith = 500
        DoraSDK.messageCallback = cb
        logEvent("open", hashMapOf(" shared " to "caller ", "q\"" to "x"))
        assertEquals(JsonParser.parseString("{plan:free,shared:caller}"), JsonParser.parseString(rows().single().params))

        (1..28).forEach { DoraFacade.addParam("k$it", "v", cb) }
        DoraFacade.addParam("k31", "v", cb)
        assertEquals(listOf("notInit", "illegal", "illegal", "maxParams"), calls)
    }

    @Test
    fun eventsAreSentAndDeletedButKeptOnAServerError() {
        initHandshaken()
        // After a 500 answer the event stays in the database and is sent again with the next
        // event, so the successful request carries both.
        server.failWith = 500
        logEvent("first")
        assertEquals(1, drain(1).size)
        assertEquals(1, rows().size)

        server.failWith = 0
        val before = server.events.size
        // A value of 2,500,000 goes out as the integer 2500000, while the currency code does not
        // appear in the sent JSON, and an event without a value sends 0.
        logEvent("second", hashMapOf("brush" to "pencil", "size" to "4"), DoraEventValue(2_500_000, "EUR"))
        assertTrue(drain(1).single().startsWith("POST /v1/stats key-1"))
        val key = prefs.getString("client_key", null)
        assertEquals(listOf("""{"label":"first","appKey":"$key","value":0}""",
            """{"label":"second","appKey":"$key","params":{"brush":"pencil","size":"4"},"value":2500000}""")
            .map(JsonParser::parseString), server.events.drop(before))
        assertEquals(listOf<EventEntity>(), rows())
        // Both events reached the server in one request, and the day's count reads 2.
        assertEquals(2, prefs.getInt("numberOfEventsToday", 0))
    }

    @Test
    fun limitsHoldEventsBackAndExpiredOnesAreDroppedUnsent() {
        initHandshaken()
        // A row with expiry_date 1 is long past, so it is dropped unsent even while the daily
        // limit holds the new event back; only held remains.
        onDb { EventsDBSingleton.INSTANCE.eventsDBHolder.eventDao.insert(listOf(EventEntity().apply { expiryDate = 1 })) }
        // Marking today as the last saved day keeps the count of 10000 from resetting as a new
        // day, and that count reports maxPerDay.
        state.lastSavedDayNr = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        state.numberOfEventsToday = 10000
        logEvent("held")
        assertEquals(listOf("maxPerDay"), calls)
        assertEquals(listOf<String>(), drain())
        assertEquals(listOf("held"), rows().map { it.name })

        state.numberOfEventsToday = 0
        // Sending 51 events at once reports maxPerTry; it runs on the database thread like the
        // other DAO work.
        onDb { DoraFacade.sendEvents(List(51) { EventEntity() }, cb) }
        assertEquals(listOf("maxPerDay", "maxPerTry"), calls)

        val before = server.events.size
        // With the day's count back at 0, the held event goes out with the new one: two events.
        logEvent("sent")
        drain(1)
        assertEquals(2, server.events.size - before)
    }
}
