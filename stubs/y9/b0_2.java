package y9;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the minified push message the app names y9.b0_2: reads its bundle as a push message
 * carries it, data as plain string entries and the notification under the "gcm.n." keys.
 */
public final class b0_2 {
    /** The message bundle. */
    public final Bundle a;
    /** Its notification, built from the bundle when first asked for. */
    public a_2 c;

    public b0_2(Bundle bundle) {
        a = bundle;
    }

    /** The data: string entries, less the keys the transport adds. */
    public Map<String, String> R() {
        Map<String, String> data = new HashMap<>();
        for (String key : a.keySet()) {
            Object value = a.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification: title and body. */
    public static final class a_2 {
        @Nullable
        public final String a;
        @Nullable
        public final String b;

        public a_2(x_2 params) {
            a = params.a.getString("gcm.n.title");
            b = params.a.getString("gcm.n.body");
        }
    }
}
