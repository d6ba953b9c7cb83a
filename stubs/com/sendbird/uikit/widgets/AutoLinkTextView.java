// Stand-in for the UI kit's AutoLinkTextView, which is not served: a plain AppCompatTextView that
// the view bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Plain text here, unlike the UI kit's class, which makes links in its text clickable.
 */
public class AutoLinkTextView extends AppCompatTextView {
    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
