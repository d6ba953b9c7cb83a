/*
 * Binds a ConstraintLayout-rooted list item holding a barrier, four image views, a
 * RoundCornerView, an info layout, a badge container and two text views. inflate creates the tree
 * from a layout resource and delegates to bind, which returns a binding only after every required
 * id resolves. Callers read the children through the public final fields. The root is reachable
 * through getRoot and through contentLayout, which hold one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.RoundCornerView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class RoundCornerListItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Barrier is a ConstraintLayout helper view, so it is looked up and stored like any other
     * child.
     */
    public final Barrier barrier;
    public final AppCompatImageView leadingImage;
    public final AppCompatImageView secondImage;
    public final RoundCornerView cornerView;
    public final AppCompatImageView thirdImage;
    public final AppCompatImageView fourthImage;
    public final LinearLayout infoLayout;
    /**
     * Set from the root view in bind, not from a child lookup.
     */
    public final ConstraintLayout contentLayout;
    public final FrameLayout badgeContainer;
    public final AppCompatTextView firstText;
    public final AppCompatTextView secondText;
    /**
     * Stores the given references as they are. bind is the only caller and passes the root for
     * both root and content.
     */
    private RoundCornerListItemBinding(
        ConstraintLayout root,
        Barrier barrier,
        AppCompatImageView leadingImage,
        AppCompatImageView secondImage,
        RoundCornerView cornerView,
        AppCompatImageView thirdImage,
        AppCompatImageView fourthImage,
        LinearLayout infoLayout,
        ConstraintLayout content,
        FrameLayout badgeContainer,
        AppCompatTextView firstText,
        AppCompatTextView secondText) {
        this.rootView = root;
        this.barrier = barrier;
        this.leadingImage = leadingImage;
        this.secondImage = secondImage;
        this.cornerView = cornerView;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.infoLayout = infoLayout;
        this.contentLayout = content;
        this.badgeContainer = badgeContainer;
        this.firstText = firstText;
        this.secondText = secondText;
    }
    /**
     * Ten nested checks in a fixed order. Any null findChildViewById result stops the chain, and
     * only the id that failed is reported, even if later ones are missing as well.
     */
    public static RoundCornerListItemBinding bind(View view) {
        // With the barrier and all four images found but infoLayout missing, id holds ViewIds.X0
        // when the throw runs.
        int id = ViewIds.d;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(view, id);
        if (barrier != null) {
            id = ViewIds.m0;
            AppCompatImageView leadingImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (leadingImage != null) {
                id = ViewIds.n0;
                AppCompatImageView secondImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (secondImage != null) {
                    id = ViewIds.p0;
                    // Each cast expects the layout's view for that id to be of that class. A
                    // mismatched type throws ClassCastException, not the missing-view
                    // NullPointerException.
                    RoundCornerView cornerView = (RoundCornerView) ViewBindings.findChildViewById(view, id);
                    if (cornerView != null) {
                        id = ViewIds.q0;
                        AppCompatImageView thirdImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (thirdImage != null) {
                            id = ViewIds.r0;
                            AppCompatImageView fourthImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                            if (fourthImage != null) {
                                id = ViewIds.X0;
                                LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (infoLayout != null) {
                                    // The root cast runs after seven children are found, so a root
                                    // that is not a ConstraintLayout fails here rather than at the
                                    // first lookup.
                                    ConstraintLayout root = (ConstraintLayout) view;
                                    id = ViewIds.Z0;
                                    FrameLayout badgeContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                    if (badgeContainer != null) {
                                        id = ViewIds.R1;
                                        AppCompatTextView firstText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                        if (firstText != null) {
                                            id = ViewIds.S1;
                                            AppCompatTextView secondText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                            if (secondText != null) {
                                                // root appears twice, once as the binding's root and
                                                // once as contentLayout.
                                                return new RoundCornerListItemBinding(root, barrier, leadingImage, secondImage, cornerView, thirdImage, fourthImage, infoLayout, root, badgeContainer, firstText, secondText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the stored id to its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static RoundCornerListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The view is inflated with parent for layout params but left unattached. parent.addView
        // runs only if attach is true, which requires parent to be non-null.
        View view = inflater.inflate(LayoutIds.K, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    /**
     * Returns the ConstraintLayout cast in bind, the same object as contentLayout.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
