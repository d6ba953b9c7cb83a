/*
 * Wraps a status row laid out in a ConstraintLayout. The row has three images, three text views,
 * and the barriers and guidelines that position them. bind looks up ten children by ID in a fixed
 * order. The first missing one raises a NullPointerException naming its resource, and a binding is
 * built only when all ten are found. The root is exposed both through getRoot and as
 * contentLayout. Both inflate overloads inflate the row layout and then pass the new view to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class MessageStatusBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Barrier topBarrier;
    /**
     * Looked up by ViewIds.endBarrier.
     */
    public final Barrier bottomBarrier;
    public final AppCompatImageView leadingImage;
    /**
     * Looked up by ViewIds.avatarImage.
     */
    public final AppCompatImageView centerImage;
    public final AppCompatImageView trailingImage;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    /**
     * Same object as the root passed to bind.
     */
    public final ConstraintLayout contentLayout;
    /**
     * Looked up by ViewIds.headerText.
     */
    public final AppCompatTextView titleText;
    /**
     * Looked up by ViewIds.messageText.
     */
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView statusText;

    private MessageStatusBinding2(ConstraintLayout rootView, Barrier topBarrier, Barrier bottomBarrier, AppCompatImageView leadingImage, AppCompatImageView centerImage, AppCompatImageView trailingImage, Guideline startGuideline, Guideline endGuideline, ConstraintLayout contentLayout, AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView statusText) {
        this.rootView = rootView;
        this.topBarrier = topBarrier;
        this.bottomBarrier = bottomBarrier;
        this.leadingImage = leadingImage;
        this.centerImage = centerImage;
        this.trailingImage = trailingImage;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Nested null checks keep the order topBarrier, endBarrier, leadingImage, avatarImage,
     * trailingImage, the two guidelines, then the three text views. i always holds the ID most
     * recently tried.
     */
    public static MessageStatusBinding2 bind(View rootView) {
        View id = rootView;
        int i = ViewIds.topBarrier;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(id, i);
        if (barrier != null) {
            i = ViewIds.endBarrier;
            Barrier barrier2 = (Barrier) ViewBindings.findChildViewById(id, i);
            if (barrier2 != null) {
                i = ViewIds.leadingImage;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                if (appCompatImageView != null) {
                    i = ViewIds.avatarImage;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                    if (appCompatImageView2 != null) {
                        i = ViewIds.trailingImage;
                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                        if (appCompatImageView3 != null) {
                            i = ViewIds.startGuideline;
                            Guideline guideline = (Guideline) ViewBindings.findChildViewById(id, i);
                            if (guideline != null) {
                                i = ViewIds.endGuideline;
                                Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(id, i);
                                if (guideline2 != null) {
                                    // The root is cast after the seven layout children are found.
                                    // A root of another class fails here with ClassCastException.
                                    ConstraintLayout constraintLayout = (ConstraintLayout) id;
                                    i = ViewIds.headerText;
                                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                    if (appCompatTextView != null) {
                                        i = ViewIds.messageText;
                                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                        if (appCompatTextView2 != null) {
                                            i = ViewIds.statusText;
                                            AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                            if (appCompatTextView3 != null) {
                                                // constraintLayout is passed for both rootView and
                                                // contentLayout.
                                                return new MessageStatusBinding2(constraintLayout, barrier, barrier2, appCompatImageView, appCompatImageView2, appCompatImageView3, guideline, guideline2, constraintLayout, appCompatTextView, appCompatTextView2, appCompatTextView3);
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
        // Reached only when some lookup returned null. i names that view. For example, a missing
        // statusText yields ViewIds.statusText's resource name in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(id.getResources().getResourceName(i)));
    }

    /**
     * Inflates without a parent. With a null parent, LayoutInflater does not apply the root
     * element's layout_ attributes, so the caller must set layout params when it adds the view.
     */
    public static MessageStatusBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent for layout params but never attaches during inflation. It adds the
     * view itself when attachToParent is true, which then requires a non-null parent.
     */
    public static MessageStatusBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.messageStatus2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
