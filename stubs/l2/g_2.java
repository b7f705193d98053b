package l2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sparklingapps.sketchai.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the minified notification dialog the app names l2.g_2 (its builder l2.g_2.a_2), a
 * small dialog on android.app.Dialog: the builder's custom view above one positive button
 * (android.R.id.button1) with the builder's text and colour, on its background colour. A click on
 * the button calls q; a dismiss calls x.
 */
public class g_2 extends android.app.Dialog {
    /** The builder this dialog was made from. */
    public final a_2 c;

    public g_2(a_2 builder) {
        super(builder.a);
        c = builder;
        LinearLayout root = new LinearLayout(builder.a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.z);
        if (builder.k != null) {
            root.addView(builder.k);
        }
        Button positive = new Button(builder.a);
        positive.setId(android.R.id.button1);
        positive.setText(builder.j);
        if (builder.B) {
            positive.setTextColor(builder.m);
        }
        positive.setOnClickListener(v -> {
            if (builder.q != null) {
                builder.q.invoke(this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        root.addView(positive);
        setContentView(root);
        setOnDismissListener(d -> {
            if (builder.x != null) {
                builder.x.invoke(d);
            }
        });
    }

    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    /** The builder: fields as the app sets them. */
    public static class a_2 {
        final Context a;
        /** Custom view. */
        public View k;
        /** Positive text. */
        public CharSequence j;
        /** Positive-button colours, used when B is set. */
        public ColorStateList m;
        public boolean B;
        /** Background colour. */
        public int z;
        /** Positive click: (dialog, which button). */
        public Function2<? super g_2, ? super Integer, Unit> q;
        /** Dismiss callback. */
        public Function1<? super DialogInterface, Unit> x;

        public a_2(Activity activity) {
            a = activity;
        }

        /** Puts the notification layout in as the custom view. */
        public a_2 a() {
            k = LayoutInflater.from(a).inflate(R.layout.notification_dialog, null, false);
            return this;
        }
    }
}
