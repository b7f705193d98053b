package y9;

import android.os.Bundle;

/**
 * Stand-in for the minified push-message notification parameters the app names y9.x_2: the
 * notification part of a push message's bundle, under the "gcm.n." keys.
 */
public final class x_2 {
    final Bundle a;

    public x_2(Bundle bundle) {
        a = bundle;
    }

    /** Whether the bundle carries a notification. */
    public static boolean l(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"))
                || bundle.getString("gcm.n.title") != null || bundle.getString("gcm.n.body") != null;
    }
}
