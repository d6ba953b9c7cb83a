/*
 * Binds a layout rooted at a ConstraintLayout that holds two images and a text label. inflate
 * builds the hierarchy and passes its root to bind, which casts the root, then looks up the three
 * required children in turn and throws on the first one missing. The root layout fills both root
 * and container, so the two fields always refer to one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ImageTwoIconsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final TextView label;

    /**
     * Private and called only from bind; firstImage and secondImage share a type, so swapping the
     * arguments would still compile.
     */
    private ImageTwoIconsBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout container, @NonNull ImageView firstImage,
                                 @NonNull ImageView secondImage, @NonNull TextView label) {
        this.root = root;
        this.container = container;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageTwoIconsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root; attaching follows only when
        // asked, and then parent must be non-null.
        final View root = inflater.inflate(LayoutIds.image_two_icons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ImageTwoIconsBinding bind(@NonNull View rootView) {
        int id;
        // The cast runs before any lookup, so a root of the wrong type fails with
        // ClassCastException before any child is searched.
        final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

        id = ViewIds.first_image;
        // findChildViewById searches the views below rootView and returns null on no match; an
        // unchecked cast means a view of the wrong type surfaces as ClassCastException here.
        final ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
        if (firstImage == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.second_image;
        final ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
        if (secondImage == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.label;
        final TextView label = ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            throw missingId(rootView, id);
        }

        // rootLayout is passed twice, filling both root and container.
        return new ImageTwoIconsBinding(rootLayout, rootLayout, firstImage, secondImage, label);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // The resource name makes the message readable; an id unknown to the resources makes
        // getResourceName throw instead.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
