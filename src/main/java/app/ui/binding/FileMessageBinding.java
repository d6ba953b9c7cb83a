/*
 * Wraps a layout whose root view is itself a MyFileMessageView, so no child views are searched.
 * inflate builds it from LayoutIds.fileMessage and bind casts it, leaving root and fileMessage as
 * one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.MyFileMessageView;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class FileMessageBinding implements ViewBinding {
    private final MyFileMessageView root;

    public final MyFileMessageView fileMessage;

    private FileMessageBinding(MyFileMessageView root, MyFileMessageView fileMessage) {
        this.root = root;
        this.fileMessage = fileMessage;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view that is not a
     * MyFileMessageView throws ClassCastException at the cast.
     */
    public static FileMessageBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        MyFileMessageView fileMessage = (MyFileMessageView) rootView;
        return new FileMessageBinding(fileMessage, fileMessage);
    }

    public static FileMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.fileMessage, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public MyFileMessageView getRoot() {
        return root;
    }
}
