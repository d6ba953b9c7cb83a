/*
 * Wraps a layout whose root view is itself a TimelineMessageView and exposes it as the
 * timelineView field. inflate builds the hierarchy and passes its root to bind, which rejects
 * null, casts the root and stores the same object as both root and timelineView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.TimelineMessageView;

public final class TimelineMessageViewBinding implements ViewBinding {
    @NonNull
    private final TimelineMessageView root;

    /**
     * Always the same object as root.
     */
    @NonNull
    public final TimelineMessageView timelineView;

    private TimelineMessageViewBinding(@NonNull TimelineMessageView root,
                                       @NonNull TimelineMessageView timelineView) {
        this.root = root;
        this.timelineView = timelineView;
    }

    @Override
    @NonNull
    public TimelineMessageView getRoot() {
        return root;
    }

    @NonNull
    public static TimelineMessageViewBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // attachToRoot false returns the timeline view itself; when attachToParent is true, parent
        // must be non-null.
        View root = inflater.inflate(LayoutIds.timeline_message_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimelineMessageViewBinding bind(@NonNull View rootView) {
        // A cast of null would pass, so this check stops a binding whose fields are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another view type throws ClassCastException here.
        return new TimelineMessageViewBinding((TimelineMessageView) rootView, (TimelineMessageView) rootView);
    }
}
