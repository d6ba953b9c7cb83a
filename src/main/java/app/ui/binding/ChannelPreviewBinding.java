/*
 * Wraps a layout whose root view is itself a ChannelPreview widget, so binding involves no child
 * lookups. inflate builds the view from LayoutIds.channelPreview and bind casts it, leaving root
 * and channelPreview as the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.ChannelPreview;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class ChannelPreviewBinding implements ViewBinding {
    private final ChannelPreview root;

    public final ChannelPreview channelPreview;

    private ChannelPreviewBinding(ChannelPreview root, ChannelPreview channelPreview) {
        this.root = root;
        this.channelPreview = channelPreview;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view of any class
     * other than ChannelPreview throws ClassCastException.
     */
    public static ChannelPreviewBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        ChannelPreview channelPreview = (ChannelPreview) rootView;
        return new ChannelPreviewBinding(channelPreview, channelPreview);
    }

    public static ChannelPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.channelPreview, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public ChannelPreview getRoot() {
        return root;
    }
}
