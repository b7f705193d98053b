package n2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

/** Stand-in for the minified dialog utility the app names n2.b_2: a button's colour states. */
public final class b_2 {
    private b_2() {
    }

    /** The colour when enabled, a faded copy of it when disabled. */
    public static ColorStateList b(Context context, int color) {
        int disabled = Color.argb(Color.alpha(color) * 4 / 10, Color.red(color), Color.green(color), Color.blue(color));
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, color});
    }
}
