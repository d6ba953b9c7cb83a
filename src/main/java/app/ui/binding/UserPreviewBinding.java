/*
 * Binds the user_preview layout, whose root is a UserPreview, storing that one view as both
 * rootView and preview. There are no child ids to check, so bind only rejects a null or wrongly
 * typed root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sendbird.uikit.widgets.UserPreview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class UserPreviewBinding implements ViewBinding {
  @NonNull
  private final UserPreview rootView;

  @NonNull
  public final UserPreview preview;

  private UserPreviewBinding(@NonNull UserPreview rootView, @NonNull UserPreview preview) {
    this.rootView = rootView;
    this.preview = preview;
  }

  @Override
  @NonNull
  public UserPreview getRoot() {
    return rootView;
  }

  @NonNull
  public static UserPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(app.attrs.LayoutIds.user_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserPreviewBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    UserPreview preview = (UserPreview) rootView;

    return new UserPreviewBinding((UserPreview) rootView, preview);
  }
}
