// Stand-in for the UI kit's status frame, which is not served: it lies over a screen's content and
// shows the loading or error state; NONE hides it.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class w1 extends FrameLayout {
    public enum b_2 { NONE, LOADING, ERROR }

    private final ProgressBar progress;
    private final TextView errorText;

    public w1(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        errorText = new TextView(context);
        errorText.setText("Something went wrong");
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStatus(b_2.NONE);
    }

    public void setStatus(b_2 status) {
        setVisibility(status == b_2.NONE ? View.GONE : View.VISIBLE);
        progress.setVisibility(status == b_2.LOADING ? View.VISIBLE : View.GONE);
        errorText.setVisibility(status == b_2.ERROR ? View.VISIBLE : View.GONE);
    }
}
