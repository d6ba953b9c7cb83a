/*
 * Binds a small preview made of two images and a caption under a ConstraintLayout root. bind looks
 * up three children by ID and builds the binding only if all exist. Otherwise it throws a
 * NullPointerException naming the first missing one. Two inflate overloads create the layout and
 * pass it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class TextPreviewBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Looked up by ViewIds.avatarImage.
     */
    public final AppCompatImageView primaryImage;
    public final AppCompatImageView secondaryImage;
    public final AppCompatTextView captionText;

    private TextPreviewBinding(ConstraintLayout rootView, AppCompatImageView primaryImage, AppCompatImageView secondaryImage, AppCompatTextView captionText) {
        this.rootView = rootView;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.captionText = captionText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The lookup order is avatarImage, secondaryImage, then captionText. i holds the ID being
     * searched, so a missing caption reports ViewIds.captionText.
     */
    public static TextPreviewBinding bind(View rootView) {
        View id = rootView;
        int i = ViewIds.avatarImage;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
        if (appCompatImageView != null) {
            i = ViewIds.secondaryImage;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
            if (appCompatImageView2 != null) {
                i = ViewIds.captionText;
                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                if (appCompatTextView != null) {
                    // The root is cast only after all three children are found. A
                    // non-ConstraintLayout root throws ClassCastException here.
                    return new TextPreviewBinding((ConstraintLayout) id, appCompatImageView, appCompatImageView2, appCompatTextView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(id.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes are not applied and the
     * view is never attached.
     */
    public static TextPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, then calls addView when attachToParent is true. parent must be
     * non-null in that case.
     */
    public static TextPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.textPreview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
