/*
 * Binds the emoji_reaction layout, whose root is itself an EmojiReactionView, so the binding has
 * no child lookups. bind casts the root and stores it as both rootView and reactionView, which are
 * the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sendbird.uikit.widgets.EmojiReactionView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class EmojiReactionBinding implements ViewBinding {
  @NonNull
  private final EmojiReactionView rootView;

  @NonNull
  public final EmojiReactionView reactionView;

  private EmojiReactionBinding(@NonNull EmojiReactionView rootView,
      @NonNull EmojiReactionView reactionView) {
    this.rootView = rootView;
    this.reactionView = reactionView;
  }

  @Override
  @NonNull
  public EmojiReactionView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmojiReactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(app.attrs.LayoutIds.emoji_reaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmojiReactionBinding bind(@NonNull View rootView) {
    // An explicit null check takes the place of the child-id lookups used by other bindings; a
    // null root throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    EmojiReactionView reactionView = (EmojiReactionView) rootView;

    return new EmojiReactionBinding((EmojiReactionView) rootView, reactionView);
  }
}
