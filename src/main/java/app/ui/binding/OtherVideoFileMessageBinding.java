/*
 * Wraps a layout whose root is itself the video-file message view. There are no children to look
 * up, so bind only null-checks and casts the root, and uses that one view as both rootView and
 * messageView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.OtherVideoFileMessageView;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class OtherVideoFileMessageBinding implements ViewBinding {
    private final OtherVideoFileMessageView rootView;
    public final OtherVideoFileMessageView messageView;

    private OtherVideoFileMessageBinding(OtherVideoFileMessageView rootView, OtherVideoFileMessageView messageView) {
        this.rootView = rootView;
        this.messageView = messageView;
    }

    @Override
    public OtherVideoFileMessageView getRoot() {
        return this.rootView;
    }

    public static OtherVideoFileMessageBinding bind(View rootView) {
        // A null root throws NullPointerException with the message "rootView". A root of another
        // class fails on the cast below with ClassCastException.
        Objects.requireNonNull(rootView, "rootView");
        OtherVideoFileMessageView otherVideoFileMessageView = (OtherVideoFileMessageView) rootView;
        // The same object fills both fields.
        return new OtherVideoFileMessageBinding(otherVideoFileMessageView, otherVideoFileMessageView);
    }

    /**
     * Inflates with attachToParent false and adds the view manually when asked. parent must be
     * non-null in that case.
     */
    public static OtherVideoFileMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.otherVideoFileMessage, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
