/*
 * Wraps a layout whose root view is itself a MessagePreview widget, so binding does no child
 * lookups. inflate builds the view from LayoutIds.messagePreview and bind casts it, leaving root
 * and preview as the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.MessagePreview;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class MessagePreviewBinding implements ViewBinding {
    private final MessagePreview root;

    public final MessagePreview preview;

    private MessagePreviewBinding(MessagePreview root, MessagePreview preview) {
        this.root = root;
        this.preview = preview;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view of another class
     * throws ClassCastException at the cast.
     */
    public static MessagePreviewBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        MessagePreview preview = (MessagePreview) rootView;
        return new MessagePreviewBinding(preview, preview);
    }

    public static MessagePreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.messagePreview, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public MessagePreview getRoot() {
        return root;
    }
}
