package app.event;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * DoraEvent takes getType() as the Type for HashMap<String, String> maps.
 */
public final class ParamMapToken extends TypeToken<HashMap<String, String>> {
}
