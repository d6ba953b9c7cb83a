/*
 * Exposes a layout whose root is itself an OtherImageFileMessageView, so there is nothing beneath
 * it to look up. inflate builds the view from LayoutIds.otherImageFileMessage, and bind
 * null-checks the root and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.OtherImageFileMessageView;

public final class OtherImageFileMessageBinding implements ViewBinding {
  @NonNull
  private final OtherImageFileMessageView rootView;

  @NonNull
  public final OtherImageFileMessageView messageView;

  private OtherImageFileMessageBinding(@NonNull OtherImageFileMessageView rootView,
      @NonNull OtherImageFileMessageView messageView) {
    this.rootView = rootView;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public OtherImageFileMessageView getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherImageFileMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the addView below performs the attach, and it
    // requires a non-null parent.
    View root = inflater.inflate(LayoutIds.otherImageFileMessage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherImageFileMessageBinding bind(@NonNull View rootView) {
    // A cast of null would not throw, so this check stops a null root from producing a binding
    // whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both fields point at the root; the cast throws ClassCastException if the root is another
    // view type.
    OtherImageFileMessageView messageView = (OtherImageFileMessageView) rootView;

    return new OtherImageFileMessageBinding((OtherImageFileMessageView) rootView, messageView);
  }
}
