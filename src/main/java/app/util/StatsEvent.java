/*
 * A plain mutable holder that the caller fills field by field before it goes into StatsEventBody.
 */
package app.util;

import java.util.HashMap;

/**
 * One event in a stats request: the label, app key, params and value DoraFacade works out for it.
 */
public final class StatsEvent {
    public String label;
    public String appKey;
    public HashMap<String, String> params;
    public long value;
}
