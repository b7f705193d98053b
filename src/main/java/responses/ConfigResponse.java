/*
 * Matches the config JSON the tests serve, such as core's minimum_config_life_seconds.
 */
package responses;

import java.util.HashMap;

/**
 * Answer to a config fetch: the config's version and its int values by section and key.
 */
public final class ConfigResponse {
    public String version;
    public HashMap<String, HashMap<String, Integer>> values;
}
