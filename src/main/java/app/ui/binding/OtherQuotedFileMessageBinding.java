/*
 * Binds the row that shows a quoted file message from another user. The row has a thumbnail in a
 * rounded frame, an icon, a quoted-message widget, a reaction list, a time label and a text label,
 * positioned by barriers and a divider. bind resolves thirteen children by ID in a fixed order
 * under a ConstraintLayout root. It builds the binding only when every one is found, and otherwise
 * throws a NullPointerException naming the first missing ID. The root serves as both getRoot() and
 * reactionLayout. inflate creates the layout, optionally attaches it, and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.EmojiReactionListView;
import com.sendbird.uikit.widgets.OtherQuotedMessageView;
import com.sendbird.uikit.widgets.RoundCornerView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class OtherQuotedFileMessageBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Barrier topBarrier;
    public final Barrier bottomBarrier;
    public final ConstraintLayout contentLayout;
    /**
     * Looked up by ViewIds.startBarrier, after contentLayout and before divider.
     */
    public final Barrier startBarrier;
    /**
     * Kept as a plain View with no cast, so the divider may be any view class in the layout.
     */
    public final View divider;
    /**
     * Looked up by ViewIds.profileImage.
     */
    public final AppCompatImageView avatarImage;
    /**
     * Looked up by ViewIds.thumbnailFrame.
     */
    public final RoundCornerView cornerView;
    public final AppCompatImageView thumbnailImage;
    public final AppCompatImageView iconImage;
    public final OtherQuotedMessageView quotedMessageView;
    /**
     * This is the root ConstraintLayout itself, not a separate child.
     */
    public final ConstraintLayout reactionLayout;
    public final EmojiReactionListView reactionList;
    public final AppCompatTextView timeText;
    /**
     * Looked up by ViewIds.messageText, not by a nickname ID.
     */
    public final AppCompatTextView nicknameText;

    private OtherQuotedFileMessageBinding(ConstraintLayout rootView, Barrier topBarrier, Barrier bottomBarrier, ConstraintLayout contentLayout, Barrier startBarrier, View divider, AppCompatImageView avatarImage, RoundCornerView cornerView, AppCompatImageView thumbnailImage, AppCompatImageView iconImage, OtherQuotedMessageView quotedMessageView, ConstraintLayout reactionLayout, EmojiReactionListView reactionList, AppCompatTextView timeText, AppCompatTextView nicknameText) {
        this.rootView = rootView;
        this.topBarrier = topBarrier;
        this.bottomBarrier = bottomBarrier;
        this.contentLayout = contentLayout;
        this.startBarrier = startBarrier;
        this.divider = divider;
        this.avatarImage = avatarImage;
        this.cornerView = cornerView;
        this.thumbnailImage = thumbnailImage;
        this.iconImage = iconImage;
        this.quotedMessageView = quotedMessageView;
        this.reactionLayout = reactionLayout;
        this.reactionList = reactionList;
        this.timeText = timeText;
        this.nicknameText = nicknameText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Each lookup runs only if every earlier one succeeded. i tracks the ID in progress so the
     * final throw can name it.
     */
    public static OtherQuotedFileMessageBinding bind(View rootView) {
        View id = rootView;
        int i = ViewIds.topBarrier;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(id, i);
        if (barrier != null) {
            i = ViewIds.bottomBarrier;
            Barrier barrier2 = (Barrier) ViewBindings.findChildViewById(id, i);
            if (barrier2 != null) {
                i = ViewIds.contentLayout;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(id, i);
                if (constraintLayout != null) {
                    i = ViewIds.startBarrier;
                    Barrier barrier3 = (Barrier) ViewBindings.findChildViewById(id, i);
                    if (barrier3 != null) {
                        i = ViewIds.divider;
                        // No cast here, so any view type carrying ViewIds.divider is accepted.
                        View dividerView = ViewBindings.findChildViewById(id, i);
                        if (dividerView != null) {
                            i = ViewIds.profileImage;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                            if (appCompatImageView != null) {
                                i = ViewIds.thumbnailFrame;
                                // The rounded frame is looked up by ViewIds.thumbnailFrame and
                                // stored as cornerView.
                                RoundCornerView roundCornerView = (RoundCornerView) ViewBindings.findChildViewById(id, i);
                                if (roundCornerView != null) {
                                    i = ViewIds.thumbnailImage;
                                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                    if (appCompatImageView2 != null) {
                                        i = ViewIds.iconImage;
                                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                        if (appCompatImageView3 != null) {
                                            i = ViewIds.quotedMessage;
                                            OtherQuotedMessageView otherQuotedMessageView = (OtherQuotedMessageView) ViewBindings.findChildViewById(id, i);
                                            if (otherQuotedMessageView != null) {
                                                // The root is cast after the quoted-message view is
                                                // found. A root of another class fails here with
                                                // ClassCastException, not with the missing-view
                                                // error.
                                                ConstraintLayout constraintLayout2 = (ConstraintLayout) id;
                                                i = ViewIds.reactionList;
                                                EmojiReactionListView emojiReactionListView = (EmojiReactionListView) ViewBindings.findChildViewById(id, i);
                                                if (emojiReactionListView != null) {
                                                    i = ViewIds.timeText;
                                                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                    if (appCompatTextView != null) {
                                                        i = ViewIds.messageText;
                                                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                        if (appCompatTextView2 != null) {
                                                            // constraintLayout2 fills both rootView and
                                                            // reactionLayout. constraintLayout, the child found
                                                            // by ViewIds.contentLayout, fills contentLayout.
                                                            return new OtherQuotedFileMessageBinding(constraintLayout2, barrier, barrier2, constraintLayout, barrier3, dividerView, appCompatImageView, roundCornerView, appCompatImageView2, appCompatImageView3, otherQuotedMessageView, constraintLayout2, emojiReactionListView, appCompatTextView, appCompatTextView2);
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
        // Example: if the reaction list is absent, i equals ViewIds.reactionList. getResourceName
        // turns it into the full resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(id.getResources().getResourceName(i)));
    }

    /**
     * Inflates with attachToParent false so the parent only provides layout params, then adds the
     * view manually if asked. parent must be non-null in that case. Because the view is attached
     * before bind runs, a failed bind leaves it in the parent.
     */
    public static OtherQuotedFileMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.otherQuotedFileMessage, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
