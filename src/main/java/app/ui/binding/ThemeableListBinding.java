/*
 * Binds the themeable_list layout, whose root is a ThemeableRecyclerView, so rootView and list
 * name the same view and no child lookup is done. inflate creates the view, optionally adds it to
 * parent, and bind wraps it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sendbird.uikit.widgets.ThemeableRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ThemeableListBinding implements ViewBinding {
  @NonNull
  private final ThemeableRecyclerView rootView;

  @NonNull
  public final ThemeableRecyclerView list;

  private ThemeableListBinding(@NonNull ThemeableRecyclerView rootView,
      @NonNull ThemeableRecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ThemeableRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(app.attrs.LayoutIds.themeable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeableListBinding bind(@NonNull View rootView) {
    // Replaces the missing-id error of other bindings: a null root throws NullPointerException
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is another view type.
    ThemeableRecyclerView list = (ThemeableRecyclerView) rootView;

    return new ThemeableListBinding((ThemeableRecyclerView) rootView, list);
  }
}
