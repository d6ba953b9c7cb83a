/*
 * Holds typed references to the children of a LinearLayout-rooted layout. inflate builds the tree
 * from a layout resource and passes it to bind. bind looks up each required id in turn and returns
 * a binding only when all are found; otherwise it throws with the resource name of the first
 * missing id. Callers then reach children through the public final fields and the root through
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ActionButtonBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View divider;
    public final AppCompatImageButton button;
    public final AppCompatTextView primaryText;
    /**
     * Same object as rootView, because bind passes the bound view for both constructor parameters.
     */
    public final LinearLayout container;
    public final AppCompatTextView secondaryText;
    private ActionButtonBinding(
        LinearLayout root,
        View divider,
        AppCompatImageButton button,
        AppCompatTextView primaryText,
        LinearLayout container,
        AppCompatTextView secondaryText) {
        this.rootView = root;
        this.divider = divider;
        this.button = button;
        this.primaryText = primaryText;
        this.container = container;
        this.secondaryText = secondaryText;
    }
    public static ActionButtonBinding bind(View view) {
        // id is reassigned before each lookup so that the throw names the lookup that failed. With
        // divider found but button missing, id still holds ViewIds.D0 when the message is built.
        int id = ViewIds.A;
        View divider = ViewBindings.findChildViewById(view, id);
        if (divider != null) {
            id = ViewIds.D0;
            AppCompatImageButton button = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
            if (button != null) {
                id = ViewIds.b1;
                AppCompatTextView primaryText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (primaryText != null) {
                    // This cast runs only after three children are found, so a root of another
                    // type throws ClassCastException here instead of the NullPointerException
                    // below.
                    LinearLayout container = (LinearLayout) view;
                    id = ViewIds.r1;
                    AppCompatTextView secondaryText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (secondaryText != null) {
                        return new ActionButtonBinding(container, divider, button, primaryText, container, secondaryText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static ActionButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false, so parent only supplies layout params. The view is added by hand
        // when attach is true, which then needs a non-null parent.
        View view = inflater.inflate(LayoutIds.k0, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
