/*
 * Binds a FrameLayout-rooted layout with an icon and a MessageProgressView. inflate creates the
 * view and passes it to bind, which looks up the two ids in order and throws with the resource
 * name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.MessageProgressView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class MessageProgressBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final AppCompatImageView icon;
    public final MessageProgressView progressView;
    private MessageProgressBinding(
        FrameLayout root,
        AppCompatImageView icon,
        MessageProgressView progressView) {
        this.rootView = root;
        this.icon = icon;
        this.progressView = progressView;
    }
    public static MessageProgressBinding bind(View view) {
        int id = ViewIds.w0;
        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (icon != null) {
            id = ViewIds.K0;
            MessageProgressView progressView = (MessageProgressView) ViewBindings.findChildViewById(view, id);
            if (progressView != null) {
                // Both children are non-null at this point, and the root is cast to FrameLayout
                // only now.
                return new MessageProgressBinding((FrameLayout) view, icon, progressView);
            }
        }
        // Reached when either lookup returns null. id holds ViewIds.w0 if the icon was missing,
        // and ViewIds.K0 if only the progress view was.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static MessageProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View view = inflater.inflate(LayoutIds.J, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    /**
     * Returns the view that was passed to bind, cast to FrameLayout.
     */
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
