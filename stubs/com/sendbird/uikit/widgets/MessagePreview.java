// Stand-in for the UI kit's MessagePreview, which is not served: a plain FrameLayout that the view
// bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MessagePreview extends FrameLayout {
    public MessagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
