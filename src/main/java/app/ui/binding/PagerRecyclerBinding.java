/*
 * Wraps a layout whose root is itself a PagerRecyclerView, so pager and root are the same object
 * and binding does no child lookups. inflateAttached inflates LayoutIds.pagerRecycler, and inflate
 * is its parentless shortcut.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.PagerRecyclerView;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class PagerRecyclerBinding implements ViewBinding {
    private final PagerRecyclerView root;

    public final PagerRecyclerView pager;

    private PagerRecyclerBinding(PagerRecyclerView root, PagerRecyclerView pager) {
        this.root = root;
        this.pager = pager;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A root of another type
     * throws ClassCastException.
     */
    public static PagerRecyclerBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        PagerRecyclerView pager = (PagerRecyclerView) rootView;
        return new PagerRecyclerBinding(pager, pager);
    }

    /**
     * Delegates with no parent and no attachment, so the root gets no layout parameters built from
     * a parent.
     */
    public static PagerRecyclerBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * When attachToParent is true the view is added after inflation, which requires a non-null
     * parent.
     */
    public static PagerRecyclerBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.pagerRecycler, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public PagerRecyclerView getRoot() {
        return root;
    }
}
