/*
 * Wraps a layout whose root view is itself a MyUserMessageView and exposes it as the messageView
 * field. inflate builds the hierarchy and passes its root to bind, which rejects null, casts the
 * root and stores the same object as both root and messageView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.MyUserMessageView;

public final class UserMessageViewBinding implements ViewBinding {
    @NonNull
    private final MyUserMessageView root;

    /**
     * Same object as root.
     */
    @NonNull
    public final MyUserMessageView messageView;

    private UserMessageViewBinding(@NonNull MyUserMessageView root,
                                   @NonNull MyUserMessageView messageView) {
        this.root = root;
        this.messageView = messageView;
    }

    @Override
    @NonNull
    public MyUserMessageView getRoot() {
        return root;
    }

    @NonNull
    public static UserMessageViewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflated unattached so the returned view is the message view itself; attaching needs a
        // non-null parent.
        View root = inflater.inflate(LayoutIds.user_message_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserMessageViewBinding bind(@NonNull View rootView) {
        // Without this check a null would pass both casts and fill both fields with null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a MyUserMessageView.
        return new UserMessageViewBinding((MyUserMessageView) rootView, (MyUserMessageView) rootView);
    }
}
