/*
 * Binds a ConstraintLayout-rooted settings row with a divider, two icons, a SwitchCompat, a title,
 * a subtitle and a frame container. inflate, with or without a parent, builds the tree and calls
 * bind, which requires seven children by id and throws naming the first one missing. The root is
 * exposed both by getRoot and by the contentLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class SettingsSwitchItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final View divider;
    public final AppCompatImageView leadingIcon;
    public final AppCompatImageView trailingIcon;
    public final SwitchCompat toggle;
    public final AppCompatTextView title;
    public final AppCompatTextView subtitle;
    public final FrameLayout container;
    /**
     * Refers to the root view, not a separate child, because bind passes root for both parameters.
     */
    public final ConstraintLayout contentLayout;
    private SettingsSwitchItemBinding(
        ConstraintLayout root,
        View divider,
        AppCompatImageView leading,
        AppCompatImageView trailing,
        SwitchCompat toggle,
        AppCompatTextView title,
        AppCompatTextView subtitle,
        FrameLayout container,
        ConstraintLayout content) {
        this.rootView = root;
        this.divider = divider;
        this.leadingIcon = leading;
        this.trailingIcon = trailing;
        this.toggle = toggle;
        this.title = title;
        this.subtitle = subtitle;
        this.container = container;
        this.contentLayout = content;
    }
    /**
     * Checks the ids one at a time, in order. It returns only if every findChildViewById call is
     * non-null. The first null stops the checks and leads to the throw below.
     */
    public static SettingsSwitchItemBinding bind(View view) {
        // For example, with the divider and both icons found but no view for ViewIds.n1, the throw
        // reports that id and the title and subtitle lookups never run.
        int id = ViewIds.v;
        View divider = ViewBindings.findChildViewById(view, id);
        if (divider != null) {
            id = ViewIds.Y;
            AppCompatImageView leading = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (leading != null) {
                id = ViewIds.d0;
                AppCompatImageView trailing = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (trailing != null) {
                    id = ViewIds.n1;
                    // If the view at this id is not a SwitchCompat, the cast throws
                    // ClassCastException rather than the missing-view exception.
                    SwitchCompat toggle = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                    if (toggle != null) {
                        id = ViewIds.y1;
                        AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                        if (title != null) {
                            id = ViewIds.K1;
                            AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                            if (subtitle != null) {
                                id = ViewIds.h2;
                                FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                if (container != null) {
                                    // The root cast comes only after the container is found, so a
                                    // wrong root type goes undetected while any child is missing.
                                    ConstraintLayout root = (ConstraintLayout) view;
                                    return new SettingsSwitchItemBinding(root, divider, leading, trailing, toggle, title, subtitle, container, root);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static SettingsSwitchItemBinding inflate(LayoutInflater inflater) {
        // With no parent, no parent layout params are applied and nothing is attached.
        return inflate(inflater, null, false);
    }
    public static SettingsSwitchItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The inflater never attaches the view itself. With attach true it is added to parent
        // afterwards, so parent must then be non-null.
        View view = inflater.inflate(LayoutIds.j0, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
