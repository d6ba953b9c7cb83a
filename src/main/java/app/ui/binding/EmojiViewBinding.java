/*
 * Wraps a layout whose root view is itself an EmojiView and exposes it as the emojiView field.
 * inflate builds the hierarchy and hands its root to bind, which casts that root and stores the
 * same object as both root and emojiView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.EmojiView;

public final class EmojiViewBinding implements ViewBinding {
    @NonNull
    private final EmojiView root;

    @NonNull
    public final EmojiView emojiView;

    private EmojiViewBinding(@NonNull EmojiView root, @NonNull EmojiView emojiView) {
        this.root = root;
        this.emojiView = emojiView;
    }

    @Override
    @NonNull
    public EmojiView getRoot() {
        return root;
    }

    @NonNull
    public static EmojiViewBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // attachToRoot stays false so the call returns the new EmojiView rather than the parent;
        // when attachToParent is true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.emoji_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmojiViewBinding bind(@NonNull View rootView) {
        // Rejects a null view before the casts, since a cast of null would succeed and leave both
        // fields null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new EmojiViewBinding((EmojiView) rootView, (EmojiView) rootView);
    }
}
