/*
 * Wraps the event list as the request body, holding the caller's list itself rather than a copy.
 */
package app.stats;

import app.util.StatsEvent;

import java.util.ArrayList;

/**
 * Body of a stats request: one item per stored event.
 */
public final class StatsEventBody {
    public final ArrayList<StatsEvent> events;

    public StatsEventBody(ArrayList<StatsEvent> events) {
        this.events = events;
    }
}
