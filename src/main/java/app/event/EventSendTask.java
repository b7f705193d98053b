/*
 * Runs on a background executor thread. It stores one batch of event entities, then hands the same
 * batch to DoraFacade.sendEvents, which applies the limits and uploads everything stored.
 */
package app.event;

import app.data.EventEntity;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.database.event.EventsDBSingleton;

import java.util.ArrayList;
import java.util.List;

public final class EventSendTask implements Runnable {
    public final List<EventEntity> events;
    public final DoraSDK.DoraCallback callback;
    @Override public final void run() {
        try {
            // The insert comes first because sendEvents reads all stored events back from the DB.
            // Any exception is printed and reported as an error event instead of propagating.
            EventsDBSingleton.INSTANCE.eventsDBHolder.getEventDao().insert(events);
            DoraFacade.sendEvents(events, callback);
        } catch (Exception e) {
            e.printStackTrace();
            DoraSDK.sendErrorEvent("DORA_ERROR", "b", "send event, saving event in DB and sending", e);
        }
    }

    public EventSendTask(ArrayList events, DoraSDK.DoraCallback callback) {
        this.events = events;
        this.callback = callback;
    }
}
