// Stand-in for the UI kit's ThemeableRecyclerView, which is not served: a plain RecyclerView that
// the view bindings in app.ui.binding inflate from their layouts and cast to.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

public class ThemeableRecyclerView extends RecyclerView {
    public ThemeableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
