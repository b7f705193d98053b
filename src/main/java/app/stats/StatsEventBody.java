package app.stats;

import app.util.o9_2;

import java.util.ArrayList;

/**
 * Body of a stats request: one item per stored event.
 */
public final class StatsEventBody {
    public final ArrayList<o9_2> events;

    public StatsEventBody(ArrayList<o9_2> events) {
        this.events = events;
    }
}
