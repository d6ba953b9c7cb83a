/*
 * Binds a LinearLayout-rooted layout that holds a ChannelCoverView, a divider and a title text.
 * bind checks the three ids in order and builds the binding only when each one is present. inflate
 * creates the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.ChannelCoverView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ChannelCoverBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ChannelCoverView coverView;
    public final View divider;
    public final AppCompatTextView titleText;
    private ChannelCoverBinding(
        LinearLayout root,
        ChannelCoverView coverView,
        View divider,
        AppCompatTextView titleText) {
        this.rootView = root;
        this.coverView = coverView;
        this.divider = divider;
        this.titleText = titleText;
    }
    public static ChannelCoverBinding bind(View view) {
        // The current id is kept in one variable, so the exception below reports only the lookup
        // that failed. If the cover view is missing, the later ids are never looked up.
        int id = ViewIds.n;
        ChannelCoverView coverView = (ChannelCoverView) ViewBindings.findChildViewById(view, id);
        if (coverView != null) {
            id = ViewIds.v;
            View divider = ViewBindings.findChildViewById(view, id);
            if (divider != null) {
                id = ViewIds.v1;
                AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    // The root cast comes last, so a root that is not a LinearLayout shows up as a
                    // ClassCastException only after all children are found.
                    return new ChannelCoverBinding((LinearLayout) view, coverView, divider, titleText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static ChannelCoverBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The view is inflated unattached and added to parent only on request, so bind sees the
        // same tree either way.
        View view = inflater.inflate(LayoutIds.i, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
