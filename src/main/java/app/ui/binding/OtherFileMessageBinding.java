/*
 * Exposes a layout whose root is itself an OtherFileMessageView, so bind has no children to find.
 * inflate builds it from LayoutIds.otherFileMessage and passes it to bind, which checks the root
 * and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.OtherFileMessageView;

public final class OtherFileMessageBinding implements ViewBinding {
  @NonNull
  private final OtherFileMessageView rootView;

  @NonNull
  public final OtherFileMessageView messageView;

  private OtherFileMessageBinding(@NonNull OtherFileMessageView rootView,
      @NonNull OtherFileMessageView messageView) {
    this.rootView = rootView;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public OtherFileMessageView getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherFileMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the addView below does any attaching and
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.otherFileMessage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherFileMessageBinding bind(@NonNull View rootView) {
    // Casting null would succeed in Java, so this check keeps a null root from producing a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // messageView and rootView are the same object; the cast throws ClassCastException for any
    // other root type.
    OtherFileMessageView messageView = (OtherFileMessageView) rootView;

    return new OtherFileMessageBinding((OtherFileMessageView) rootView, messageView);
  }
}
