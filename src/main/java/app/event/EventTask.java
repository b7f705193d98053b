/*
 * A Runnable that dispatches on kind. For kind 0, payload is a list of event entities and extra is
 * the callback. The list is stored in the events database and then passed to
 * DoraFacade.sendEvents, which uploads every stored event.
 */
package app.event;

import app.data.EventEntity;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.database.event.EventsDBSingleton;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EventTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object extra;

    @Override public final void run() {
        switch (kind) {
            case 0:
                List<EventEntity> list = (List) this.payload;
                DoraSDK.DoraCallback callback = (DoraSDK.DoraCallback) this.extra;
                try {
                    // Insertion happens before sending so the new entities are among those that
                    // sendEvents reads back with getAll. Failures from the database or the send
                    // are caught, printed and reported through DoraSDK.sendErrorEvent.
                    EventsDBSingleton.INSTANCE.eventsDBHolder.getEventDao().insert(list);
                    DoraFacade.sendEvents(list, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    DoraSDK.sendErrorEvent("DORA_ERROR", "b", "send events, saving events in DB and sending", e);
                }
                break;
            default:
                NativeInfoAdapter.requireNull(this.payload);
                Intrinsics.checkNotNullParameter(null, "this$0");
                throw null;
        }
     }

    public EventTask(int kind, Object payload, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }
}
