// Stand-in for the UI kit's MentionEditText, which is not served: a plain AppCompatEditText that
// the view bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Plain edit text here, unlike the UI kit's class, which also detects and marks user mentions.
 */
public class MentionEditText extends AppCompatEditText {
    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
