/*
 * Wraps a layout whose root view is itself a ThemeableRecyclerView and exposes it as the
 * recyclerView field. inflate builds the hierarchy and passes its root to bind, which rejects
 * null, casts the root and stores the same object as both root and recyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.ThemeableRecyclerView;

public final class ThemeableRecyclerViewBinding implements ViewBinding {
    @NonNull
    private final ThemeableRecyclerView root;

    /**
     * Same object as root; bind performs no child lookups.
     */
    @NonNull
    public final ThemeableRecyclerView recyclerView;

    private ThemeableRecyclerViewBinding(@NonNull ThemeableRecyclerView root,
                                         @NonNull ThemeableRecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ThemeableRecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static ThemeableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflated unattached so the returned view is the recycler view itself; attaching
        // afterwards requires a non-null parent.
        View root = inflater.inflate(LayoutIds.themeable_recycler_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThemeableRecyclerViewBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check keeps both fields from ending up null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        return new ThemeableRecyclerViewBinding((ThemeableRecyclerView) rootView, (ThemeableRecyclerView) rootView);
    }
}
