/*
 * Binds a title layout, a ConstraintLayout root holding one text view. The view is inflated from
 * LayoutIds.title and checked by bind before the holder is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class TitleBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatTextView titleText;

    private TitleBinding(ConstraintLayout root, AppCompatTextView titleText) {
        this.root = root;
        this.titleText = titleText;
    }

    /**
     * With only one child there is no nesting. A null lookup for ViewIds.titleText throws
     * NullPointerException carrying that id's resource name. A root that is not a ConstraintLayout
     * throws ClassCastException at the constructor call.
     */
    public static TitleBinding bind(View rootView) {
        int id = ViewIds.titleText;
        AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new TitleBinding((ConstraintLayout) rootView, titleText);
    }

    /**
     * attachToParent true needs a non-null parent, because the view is added with addView after
     * inflation.
     */
    public static TitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.title, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
