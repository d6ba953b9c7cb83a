/*
 * Binds the row that shows a quoted message from another user. It holds a LinearLayout content
 * area, an inner ConstraintLayout panel, avatar and thumbnail images, a quoted-message widget, a
 * reaction list and three text views. bind resolves thirteen children by ID in a fixed order
 * beneath a ConstraintLayout root. It creates the binding only if all are present, and otherwise
 * throws a NullPointerException naming the first missing ID. The root is returned by getRoot and
 * is also stored as bodyLayout. inflate creates the layout, optionally attaches it, and hands it
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.EmojiReactionListView;
import com.sendbird.uikit.widgets.OtherQuotedMessageView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class OtherQuotedMessageBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Barrier topBarrier;
    public final Barrier bottomBarrier;
    /**
     * Looked up by ViewIds.contentLayout, and cast to LinearLayout rather than ConstraintLayout.
     */
    public final LinearLayout contentLayout;
    public final ConstraintLayout contentPanel;
    /**
     * Looked up by ViewIds.startBarrier.
     */
    public final Barrier footerBarrier;
    /**
     * Held as a plain View with no cast.
     */
    public final View divider;
    public final AppCompatImageView avatarImage;
    /**
     * Looked up by ViewIds.profileImage, while avatarImage uses ViewIds.avatarImage.
     */
    public final AppCompatImageView thumbnailImage;
    /**
     * Looked up by ViewIds.quotedMessage.
     */
    public final OtherQuotedMessageView messageView;
    /**
     * This is the root ConstraintLayout, the same object getRoot returns.
     */
    public final ConstraintLayout bodyLayout;
    public final EmojiReactionListView reactionList;
    public final AppCompatTextView nicknameText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView messageText;

    private OtherQuotedMessageBinding2(ConstraintLayout rootView, Barrier topBarrier, Barrier bottomBarrier, LinearLayout contentLayout, ConstraintLayout contentPanel, Barrier footerBarrier, View divider, AppCompatImageView avatarImage, AppCompatImageView thumbnailImage, OtherQuotedMessageView messageView, ConstraintLayout bodyLayout, EmojiReactionListView reactionList, AppCompatTextView nicknameText, AppCompatTextView timeText, AppCompatTextView messageText) {
        this.rootView = rootView;
        this.topBarrier = topBarrier;
        this.bottomBarrier = bottomBarrier;
        this.contentLayout = contentLayout;
        this.contentPanel = contentPanel;
        this.footerBarrier = footerBarrier;
        this.divider = divider;
        this.avatarImage = avatarImage;
        this.thumbnailImage = thumbnailImage;
        this.messageView = messageView;
        this.bodyLayout = bodyLayout;
        this.reactionList = reactionList;
        this.nicknameText = nicknameText;
        this.timeText = timeText;
        this.messageText = messageText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The lookup order here is topBarrier, bottomBarrier, contentLayout, contentPanel,
     * startBarrier, divider, avatarImage, profileImage, quotedMessage, reactionList, nicknameText,
     * timeText, messageText. i is updated before each search.
     */
    public static OtherQuotedMessageBinding2 bind(View rootView) {
        View id = rootView;
        int i = ViewIds.topBarrier;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(id, i);
        if (barrier != null) {
            i = ViewIds.bottomBarrier;
            Barrier barrier2 = (Barrier) ViewBindings.findChildViewById(id, i);
            if (barrier2 != null) {
                i = ViewIds.contentLayout;
                // A view with this ID that is not a LinearLayout throws ClassCastException here.
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(id, i);
                if (linearLayout != null) {
                    i = ViewIds.contentPanel;
                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(id, i);
                    if (constraintLayout != null) {
                        i = ViewIds.startBarrier;
                        Barrier barrier3 = (Barrier) ViewBindings.findChildViewById(id, i);
                        if (barrier3 != null) {
                            i = ViewIds.divider;
                            View dividerView = ViewBindings.findChildViewById(id, i);
                            if (dividerView != null) {
                                i = ViewIds.avatarImage;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                if (appCompatImageView != null) {
                                    i = ViewIds.profileImage;
                                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                    if (appCompatImageView2 != null) {
                                        i = ViewIds.quotedMessage;
                                        OtherQuotedMessageView otherQuotedMessageView = (OtherQuotedMessageView) ViewBindings.findChildViewById(id, i);
                                        if (otherQuotedMessageView != null) {
                                            // The root is cast after nine children are found. A
                                            // non-ConstraintLayout root fails with
                                            // ClassCastException at this point.
                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) id;
                                            i = ViewIds.reactionList;
                                            EmojiReactionListView emojiReactionListView = (EmojiReactionListView) ViewBindings.findChildViewById(id, i);
                                            if (emojiReactionListView != null) {
                                                i = ViewIds.nicknameText;
                                                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                if (appCompatTextView != null) {
                                                    i = ViewIds.timeText;
                                                    AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                    if (appCompatTextView2 != null) {
                                                        i = ViewIds.messageText;
                                                        AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                        if (appCompatTextView3 != null) {
                                                            // constraintLayout2, the root, is passed for both
                                                            // rootView and bodyLayout. constraintLayout, found
                                                            // by ViewIds.contentPanel, becomes contentPanel.
                                                            return new OtherQuotedMessageBinding2(constraintLayout2, barrier, barrier2, linearLayout, constraintLayout, barrier3, dividerView, appCompatImageView, appCompatImageView2, otherQuotedMessageView, constraintLayout2, emojiReactionListView, appCompatTextView, appCompatTextView2, appCompatTextView3);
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
                }
            }
        }
        // Example: with everything present except timeText, i equals ViewIds.timeText and the
        // message ends with its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(id.getResources().getResourceName(i)));
    }

    /**
     * Inflates against parent only for layout params, then attaches manually when attachToParent
     * is true, which needs a non-null parent. bind runs after any attachment.
     */
    public static OtherQuotedMessageBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.otherQuotedMessage2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
