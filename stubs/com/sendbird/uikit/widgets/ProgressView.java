// Stand-in for the UI kit's ProgressView, which is not served: a plain ProgressBar that the view
// bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
