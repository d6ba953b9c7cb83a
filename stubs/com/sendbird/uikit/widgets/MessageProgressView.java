// Stand-in for the UI kit's MessageProgressView, which is not served: a plain ProgressBar that the
// view bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MessageProgressView extends ProgressBar {
    public MessageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
