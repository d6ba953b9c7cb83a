/*
 * Binds a layout rooted at a ConstraintLayout holding one required image view. inflate builds the
 * hierarchy and passes its root to bind, which casts the root, finds the icon by id and throws if
 * it is missing. The root layout fills both root and container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class SingleImageBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * The same object as root, so changes through either field affect one view.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatImageView icon;

    private SingleImageBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout container,
                               @NonNull AppCompatImageView icon) {
        this.root = root;
        this.container = container;
        this.icon = icon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SingleImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate returns the layout root because attachToRoot is false; when attachToParent is
        // true, parent must be non-null.
        final View root = inflater.inflate(LayoutIds.single_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static SingleImageBinding bind(@NonNull View rootView) {
        int id;
        // Cast before the lookup, so a root of the wrong type throws ClassCastException before the
        // icon is searched.
        final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

        id = ViewIds.icon;
        final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            throw missingId(rootView, id);
        }

        // rootLayout is passed twice, once as root and once as container.
        return new SingleImageBinding(rootLayout, rootLayout, icon);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // The message uses the id's resource name; an id unknown to the resources makes
        // getResourceName throw instead.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
