/*
 * Binds a layout rooted at a ConstraintLayout that holds an image and two text views, so callers
 * get typed references instead of repeated lookups. inflate delegates to inflateWithParent with no
 * parent, which inflates the layout and passes its root to bind. bind looks up each required child
 * by id and throws on the first one it cannot find, so a returned binding has every field set. The
 * root layout is stored twice, as root and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ImageTextsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView image;

    /**
     * Same object as root; the layout has no separate inner container.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatTextView firstText;

    @NonNull
    public final AppCompatTextView secondText;

    private ImageTextsBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView image,
                              @NonNull AppCompatTextView firstText, @NonNull AppCompatTextView secondText,
                              @NonNull ConstraintLayout container) {
        this.root = root;
        this.image = image;
        this.container = container;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageTextsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, addView is never reached and the inflater
        // has no parent to take layout parameters from.
        return inflateWithParent(inflater, null, false);
    }
    @NonNull
    public static ImageTextsBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // attachToRoot is passed as false so inflate returns the layout's own root instead of the
        // parent, while a non-null parent still supplies layout parameters. When attachToParent is
        // true, parent must not be null.
        View root = inflater.inflate(LayoutIds.image_texts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextsBinding bind(@NonNull View rootView) {
        // id is reused for every lookup so that each failing branch can report exactly which id
        // was missing.
        int id;
        id = ViewIds.image;
        final AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
        if (image == null) {
            throw missingId(rootView, id);
        }
        id = ViewIds.first_text;
        final AppCompatTextView firstText = ViewBindings.findChildViewById(rootView, id);
        if (firstText == null) {
            throw missingId(rootView, id);
        }

        // secondText is found under the name_text id, so the layout must declare a text view with
        // that id.
        id = ViewIds.name_text;
        final AppCompatTextView secondText = ViewBindings.findChildViewById(rootView, id);
        if (secondText == null) {
            throw missingId(rootView, id);
        }

        // Throws ClassCastException if the layout's root is not a ConstraintLayout; the same
        // object then fills both root and container.
        final ConstraintLayout rootLayout = (ConstraintLayout) rootView;
        return new ImageTextsBinding(rootLayout, image, firstText, secondText, rootLayout);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // getResourceName turns the numeric id into its package:type/entry form so the message
        // names the view readably; it throws Resources.NotFoundException if the id is not a known
        // resource.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
