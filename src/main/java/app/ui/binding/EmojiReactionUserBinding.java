/*
 * Exposes a layout whose root is itself an EmojiReactionUserView, so there are no children to look
 * up. inflate builds the view from LayoutIds.emojiReactionUser, and bind checks the root and casts
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.EmojiReactionUserView;

public final class EmojiReactionUserBinding implements ViewBinding {
  @NonNull
  private final EmojiReactionUserView rootView;

  @NonNull
  public final EmojiReactionUserView emojiReactionUserView;

  private EmojiReactionUserBinding(@NonNull EmojiReactionUserView rootView,
      @NonNull EmojiReactionUserView emojiReactionUserView) {
    this.rootView = rootView;
    this.emojiReactionUserView = emojiReactionUserView;
  }

  @Override
  @NonNull
  public EmojiReactionUserView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmojiReactionUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is done by the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.emojiReactionUser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmojiReactionUserBinding bind(@NonNull View rootView) {
    // A Java cast of null succeeds, so without this check a null root would yield a binding with
    // null fields; here it fails at once with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // emojiReactionUserView and rootView end up as the same object; the cast throws
    // ClassCastException if the root is any other view type.
    EmojiReactionUserView emojiReactionUserView = (EmojiReactionUserView) rootView;

    return new EmojiReactionUserBinding((EmojiReactionUserView) rootView, emojiReactionUserView);
  }
}
