package app.event;

import java.util.HashMap;

/**
 * DoraEvent takes field b as the Type for HashMap<String, String> maps.
 */
public final class ParamMapToken extends la.a_2<HashMap<String, String>> {
}
