package app.event;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.base.SdkState;
import com.calldorado.doralytics.sdk.database.event.EventsDBHolder;

import java.util.List;

import retrofit2.Response;

public final class ResponseTask implements Runnable {
    public final Response response;
    public final EventsDBHolder holder;
    public final List events;
    public final SdkState state;

    public ResponseTask(Response response, EventsDBHolder holder, List events, SdkState state) {
        this.response = response;
        this.holder = holder;
        this.events = events;
        this.state = state;
    }

    /**
     * Deletes only the events that were sent, read from the DB when the request was built, and
     * only if response.isSuccessful() is true. Otherwise they stay stored for a later send.
     */
    @Override public final void run() {
        try {
            if (response.isSuccessful()) holder.getEventDao().delete(events);
            // Cleared after the delete so a new send cannot start while the delete runs.
            state.isSending = false;
        } catch (Exception e) {
            e.printStackTrace();
            state.isSending = false;
            DoraSDK.sendErrorEvent("DORA_ERROR", "b", "retrofit, send event response", e);
        }
    }
}
