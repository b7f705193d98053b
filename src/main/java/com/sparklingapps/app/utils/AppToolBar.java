/*
 * A FrameLayout that inflates its own layout and forwards share taps to a single settable
 * listener.
 */
package com.sparklingapps.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sparklingapps.sketchai.R;

/** The screen's title bar; its share button, hidden until there is something to share. */
public class AppToolBar extends FrameLayout {

    public interface ToolBarListener {
        void onNextButtonPressed();

        void onPreviousButtonPressed();

        void onSettingsButtonPressed();

        void onRefreshButtonPressed();

        void onUpgradeButtonPressed();

        void onShareButtonPressed();

        void onToolBarBackPressed();
    }

    private ToolBarListener mToolBarListener;
    private final View share;

    public AppToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's views go straight into this view, so
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.app_tool_bar, this, true);
        share = findViewById(R.id.share);
        // The listener is read at tap time, so it may be set or replaced after construction; taps
        // made before one is set are ignored.
        share.setOnClickListener(v -> {
            if (mToolBarListener != null) mToolBarListener.onShareButtonPressed();
        });
    }

    public void setMToolBarListener(ToolBarListener listener) {
        mToolBarListener = listener;
    }

    public void showShareButton(boolean show) {
        // Uses GONE rather than INVISIBLE, so the button takes no space while hidden.
        share.setVisibility(show ? VISIBLE : GONE);
    }
}
