package app.event;

import android.content.Context;

import app.client.ClientCreateBody;
import app.client.DeviceInfo;
import app.data.EventEntity;
import app.registration.ClientCreateCallback;
import app.registration.ClientSync;
import app.registration.ClientSync.ClientField;
import app.registration.EventUtils;
import app.registration.FieldStoreListener;
import app.registration.FieldStoreListenerAlt;
import app.registration.ReferrerStateListener;
import app.stats.StatsEventBody;

import app.util.StatsEvent;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.base.DoraConfig;
import com.calldorado.doralytics.sdk.base.DoraEventValue;
import com.calldorado.doralytics.sdk.base.SdkState;
import com.calldorado.doralytics.sdk.database.event.EventsDBHolder;
import com.calldorado.doralytics.sdk.database.event.EventsDBSingleton;
import com.calldorado.doralytics.sdk.network.ConfigNetworkClient;
import com.calldorado.doralytics.sdk.network.StatsNetworkAPI;
import com.calldorado.doralytics.sdk.network.StatsNetworkClient;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import task.BackgroundTask;

/**
 * Entry points for init, params and events. All SDK state lives in the SdkState singleton.
 */
public final class DoraFacade {

    /**
     * 1. init only once
     * 2. save base app info to shared pref {@link SdkState}
     * 3. save setup config to {@link SdkState#setupConfig}
     * 4. init db and config
     * 5. refresh client fields, or set up a new client on the network
     * 6. refresh config if needed
     * @param applicationContext get context from client
     * @param apiKey get app key from client
     * @param apiSecret get app secret from client
     * @param setupConfig client params
     */

    public static synchronized void initSdk(Context applicationContext, String apiKey, String apiSecret, HashMap<String, String> setupConfig,
                                     DoraSDK.DoraCallback doraCallback, DoraSDK.DoraConfigCallback configCallback) {

        // Returns before the init flag is set, so a later call with a context can still init.
        if (applicationContext == null) {
            doraCallback.onSdkNotInit();
            return;
        }
        applicationContext = applicationContext.getApplicationContext();
        SdkState state = SdkState.INSTANCE;
        // Set before any other step and under the method lock, so a second call returns even if
        // the first failed part way.
        if (state.isInitStarted) return; // if it is already init, return
        state.isInitStarted = true;

        state.apiKey = apiKey;
        state.apiSecret = apiSecret;

        // init shared pref
        state.prefs = applicationContext.getSharedPreferences("doraSdk", Context.MODE_PRIVATE);

        // init variable from shared pref
        String clientKey = state.prefs.getString("client_key", "0");
        // "0" means no key is stored yet. A random UUID is made once and persisted, so the client
        // key stays the same across launches.
        if (clientKey.equals("0")) {
            clientKey = UUID.randomUUID().toString();
            state.prefs.edit().putString("client_key", clientKey).apply();
        }
        state.clientKey = clientKey;
        state.isHandshake = state.prefs.getBoolean("isHandshake", false);
        state.shouldRequestReferrer = state.prefs.getBoolean("shouldRequestReferrer", false);
        state.shouldPatchReferrer = state.prefs.getBoolean("shouldPatchReferrer", false);
        state.shouldRequestAdvertiserId = state.prefs.getBoolean("shouldRequestAdvertiserId", false);
        state.shouldPatchAdvertiserId = state.prefs.getBoolean("shouldPatchAdvertiserId", false);
        state.lastSavedDayNr = state.prefs.getInt("lastSavedDayNr", 0);
        state.numberOfEventsToday = state.prefs.getInt("numberOfEventsToday", 0);
        state.localConfigVersion = state.prefs.getString("localConfigVersion", "0");
        state.configRequestTime = state.prefs.getLong("configRequestTime", 0);
        state.campaignName = state.prefs.getString("campaignName", "");
        state.deviceInfo = new DeviceInfo(applicationContext);
        state.isInitialized = true;

        // handle setup config
        if (setupConfig != null && !state.isHandshake) {
            // Setup config is kept only before the handshake. Up to 30 entries are accepted; 31 or
            // more are dropped and the callback is told.
            if (setupConfig.size() <= 30) {
                state.setupConfig = setupConfig;
            } else {
                doraCallback.onMaxParamsSetExceeded();
            }
        }

        // init db
        EventsDBSingleton singleton = EventsDBSingleton.INSTANCE;
        RoomDatabase.Builder<EventsDBHolder> dbBuilder = Room.databaseBuilder(applicationContext, EventsDBHolder.class, "dora_events");
        dbBuilder.addMigrations(EventsDBSingleton.MIGRATION_3_4);
        dbBuilder.fallbackToDestructiveMigration();
        singleton.eventsDBHolder = (EventsDBHolder) dbBuilder.build();

        // init config
        DoraConfig configHolder = DoraConfig.INSTANCE;
        synchronized (configHolder) {
            configHolder.context = applicationContext;
            configHolder.configCallback = configCallback;
            configHolder.refresh(false);
        }

        StatsNetworkClient networkClient = StatsNetworkClient.INSTANCE;

        // get handshake info on every session refresh client register info if needed
        if (state.isHandshake) {
            ClientField clientField = ClientField.REFERRER;
            boolean shouldReferrerSubmit = state.shouldRequestReferrer;

            ClientField advertiserField = ClientField.ADVERTISER_ID;
            boolean shouldAdID = state.shouldRequestAdvertiserId;

            // For referrer and advertiser id, a pending request takes precedence and a patch is
            // sent only when no request is pending.
            boolean patchReferrer = state.shouldPatch(clientField);
            boolean patchAdID = state.shouldPatch(advertiserField);

            ClientField platformField = ClientField.PLATFORM;
            boolean isPlatform = state.shouldPatch(platformField);

            if (shouldReferrerSubmit) {
                FieldStoreListener clientSendListener = new FieldStoreListener();
                InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(applicationContext).build();
                referrerClient.startConnection(new ReferrerStateListener(referrerClient, clientSendListener));
            } else if (patchReferrer) {
                ClientSync.patchClient(clientField);
            }

            if (shouldAdID) {
                FieldStoreListenerAlt clientSendListener = new FieldStoreListenerAlt();
                // shutdown lets the submitted task finish, then the thread ends.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(new BackgroundTask(2, applicationContext, clientSendListener));
                service.shutdown();
            } else if (patchAdID) {
                ClientSync.patchClient(advertiserField);
            }
            if (isPlatform) {
                ClientSync.patchClient(platformField);
            }
        } else { // new setup
            // No handshake yet, so register this device as a new client.
            String token = state.apiKey;
            ConfigNetworkClient.INSTANCE.configNetworkAPI.postNewClient(token,
                    new ClientCreateBody(applicationContext)).enqueue(new ClientCreateCallback(applicationContext));
        }

        // If more than minimumConfigLifeSeconds have passed since last config,
        // get a new one (refresh config)

        long configLife = DoraConfig.getIntValue("core",
                "minimum_config_life_seconds", 0) * 1000L;

        // The config life is in seconds and converted to ms. For example, 3600 gives 3,600,000 ms,
        // so a refresh runs once that much time has passed since configRequestTime. With the
        // default 0, any later time triggers a refresh.
        boolean requiresConfig = (System.currentTimeMillis() > state.configRequestTime + configLife);

        if (requiresConfig) {
            ClientSync.fetchLatestConfig();
        }
    }

    /**
     * send doralytics event to the server
     * @param events doralyts event
     * @param callback message holder
     */

    public static synchronized void sendEvents(List<EventEntity> events, DoraSDK.DoraCallback callback) {

        SdkState state = SdkState.INSTANCE;
        EventsDBHolder dbHolder = EventsDBSingleton.INSTANCE
                .eventsDBHolder;

        // Every early return below clears isSending. Otherwise it is cleared by the failure
        // callback or by ResponseTask.
        if (state.isSending) return; // spam preventing guard

        state.isSending = true;
        long currentTimeMillis = System.currentTimeMillis();
        // Expired events are removed before reading the DB, so they are never sent.
        dbHolder.getEventDao().deleteExpired(currentTimeMillis);

        /*
         * ( We don't allow to send more than 10,000 events per day,
         * also none of individual arrays to send within one
         * request should be larger than 50 events objects each)
         */
        int eventSize = events.size();
        int maxEventPerDay = 10000;
        int savedEventDay = state.lastSavedDayNr;
        int sentEvents = state.numberOfEventsToday;
        boolean overDailyLimit = false;

        // Check if it's a new day, and reset counter if so
        Calendar cal = Calendar.getInstance();
        // On a new day the counter resets and the limit is not checked for this call. On the same
        // day, 9,970 sent plus 30 new is 10,000 and allowed, but 9,971 plus 30 is rejected.
        int currentDayNr = cal.get(Calendar.DAY_OF_YEAR);
        if (currentDayNr != savedEventDay) {
            state.lastSavedDayNr = currentDayNr;
            state.prefs.edit().putInt("lastSavedDayNr", currentDayNr).apply();
            state.numberOfEventsToday = 0;
            state.prefs.edit().putInt("numberOfEventsToday", 0).apply();
        } else if ((sentEvents + eventSize) > maxEventPerDay) {
            overDailyLimit = true;
        }

        if (overDailyLimit) {
            state.isSending = false;
            callback.onMaxEventsPerDayExceeded();
            return;
        }

        // The limit applies to the events passed in. Exactly 50 is allowed. The request below
        // carries every stored event.
        if (events.size() > 50) {
            state.isSending = false;
            callback.onMaxEventsPerTryExceeded();
            return;
        }

        /*
         * Query the DB and get all events, also include the ones that
         * have been saved on previous days
         */
        final List<EventEntity> eventsInDb = dbHolder.getEventDao().getAll();

        // The callers insert their events first, so an empty DB leaves nothing to send.
        if (eventsInDb.size() == 0) { // no events to send
            state.isSending = false;
            return;
        }

        // Increase today's sent events variable with number of sent events
        state.numberOfEventsToday += events.size();
        state.prefs.edit().putInt("numberOfEventsToday", state.numberOfEventsToday).apply();

        // build one request object per stored event
        ArrayList<StatsEvent> statsEvents = new ArrayList<>();
        for (EventEntity event : eventsInDb) {
            StatsEvent eventApi = new StatsEvent();
            eventApi.label = event.name;
            if (event.appKey != null && !event.appKey.equals("0")) {
                eventApi.appKey = event.appKey;
            }

            HashMap<String, String> keyValMap = null;
            String params = event.params;
            if (params != null && !params.isEmpty() && params.length() >= 3) {
                keyValMap = new HashMap<>();
                params = params.substring(2, params.length() - 2);
                String[] splitPairs = params.split("\",\"");
                String[] split;
                if (splitPairs.length > 0){
                    for (String pair : splitPairs) {
                        split  = pair.split("\":\"");
                        if (split.length > 1) keyValMap.put(split[0], split[1]);
                    }
                }

            }

            if (keyValMap != null && !keyValMap.isEmpty()) { // map is filled with key values
                eventApi.params = new HashMap<>(keyValMap);
            }

            eventApi.value = event.value;

            statsEvents.add(eventApi);
        }

        // send request to the sever
        StatsEventBody statBody = new StatsEventBody(statsEvents);
        StatsNetworkClient statClient = StatsNetworkClient.INSTANCE;

        String key = state.apiKey;
        StatsNetworkAPI networkAPI = statClient.statsNetworkAPI;

        state.getClientInfo();
        state.getAppInfo();

        Call<Void> networkCall = networkAPI.sendEvent(key, statBody);
        networkCall.enqueue(new Callback<Void>() {
            // On failure the events stay in the DB, and clearing the flag lets the next send retry
            // them.
            @Override public final void onFailure(Call<Void> call, Throwable t) {
                SdkState.INSTANCE.isSending = false;
            }

            @Override public final void onResponse(Call<Void> call, Response<Void> apiResponse) {
                // Runs on its own thread so the DB delete does not run on the callback thread.
                // eventsInDb limits the delete to what this request carried.
                ResponseTask task = new ResponseTask(apiResponse, dbHolder, eventsInDb, SdkState.INSTANCE);
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(task);
                service.shutdown();
            }
        });
    }

    /**
     * Checks run in order: init, then count, then empty key or value (rejected with no callback),
     * then illegal characters. Only the first failure is reported.
     */
    public static void addParam(String key, String value, DoraSDK.DoraCallback status) {

        boolean isSuccess = true;

        SdkState state = SdkState.INSTANCE;

        // check if event initialised
        if (!state.isInitialized) {
            isSuccess = false;
            status.onSdkNotInit();
            // check if params size is not more then 30
        } else if (state.customParams != null && (state.customParams.size() + 1) > 30) {
            isSuccess = false;
            status.onMaxParamsSetExceeded();
            // check param validation
        } else if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            isSuccess = false;
        } else if (EventUtils.hasIllegalCharacters(key, value)) {
            isSuccess = false;
            status.onIllegalCharactersInParams();
        }

        if (!isSuccess) return;

        if (state.customParams == null) state.customParams = new HashMap<>();

        if (state.customParams.containsKey(key)) {
            if (!value.equals(state.customParams.get(key))) state.customParams.put(key, value);
        } else {
            state.customParams.put(key, value);
        }
    }

    /**
     * Logged events in the SDK are saved to database and sent.
     *  @param setupName the event name
     * @param label the label of the event
     * @param value the value of the event
     * @param params custom keys and values of the event
     * @param eventType the event type
     * @param status is callback status
     */

    public static void addEvent(String setupName, String label, DoraEventValue value,
                                int eventType, HashMap<String, String> params, DoraSDK.DoraCallback status) {

        // The event is built on the caller's thread, so it takes the custom params as they are
        // now. The DB insert and send run on a new single thread per call.
        SdkState state = SdkState.INSTANCE;

        if (!state.isInitialized) {
            status.onSdkNotInit();
            return;
        }

        ArrayList<DoraEvent> events = new ArrayList<>();
        DoraEvent event = new DoraEvent(setupName, label, value, eventType, params);
        events.add(event);

        ArrayList entities = EventUtils.toEntities(state, events);

        EventSendTask eventsTask = new EventSendTask(entities, status);
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(eventsTask);
        service.shutdown();
    }
}
