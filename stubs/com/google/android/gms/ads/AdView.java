/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner slot: once loaded it shows a grey "Test ad" strip. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Only standin.ads.fail can fail this load; the SDK's loadAd also requires an ad size and
        // an ad unit ID to be set first, which this skips.
        AdRequest.answer(false, () -> {
            if (getChildCount() == 0) {
                TextView text = new TextView(getContext());
                text.setText("Test ad");
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(Color.LTGRAY);
                text.setTextColor(Color.BLACK);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
            }
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }
}
