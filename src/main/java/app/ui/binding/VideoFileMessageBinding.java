/*
 * Wraps a layout whose root view is itself a MyVideoFileMessageView, so binding does no child
 * lookups. inflate builds the view from LayoutIds.videoFileMessage and bind casts it, leaving root
 * and videoFileMessage as the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.MyVideoFileMessageView;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class VideoFileMessageBinding implements ViewBinding {
    private final MyVideoFileMessageView root;

    public final MyVideoFileMessageView videoFileMessage;

    private VideoFileMessageBinding(MyVideoFileMessageView root, MyVideoFileMessageView videoFileMessage) {
        this.root = root;
        this.videoFileMessage = videoFileMessage;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view of another class
     * throws ClassCastException at the cast.
     */
    public static VideoFileMessageBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        MyVideoFileMessageView videoFileMessage = (MyVideoFileMessageView) rootView;
        return new VideoFileMessageBinding(videoFileMessage, videoFileMessage);
    }

    /**
     * When attachToParent is true the view is added after inflation, so a non-null parent is then
     * required.
     */
    public static VideoFileMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.videoFileMessage, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public MyVideoFileMessageView getRoot() {
        return root;
    }
}
