/*
 * Binds a rounded message row. Its ConstraintLayout root holds two barriers, a divider, a body
 * layout, a spacer, a status view, a rounded-corner view, two images, a quoted-message view, a
 * reaction list and a time text. inflate builds the tree from LayoutIds.roundedMessage, and bind
 * resolves all twelve children by id, failing as a whole if any one is absent. messageLayout is
 * the root view itself, so it and getRoot return the same object. Every field is final and set
 * once in the private constructor.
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
import com.sendbird.uikit.widgets.MyMessageStatusView;
import com.sendbird.uikit.widgets.MyQuotedMessageView;
import com.sendbird.uikit.widgets.RoundCornerView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class RoundedMessageBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * The two Barrier helpers are found by id like the other children. They must therefore be
     * present in the layout even though they draw nothing.
     */
    public final Barrier barrierTop;
    public final Barrier barrierBottom;
    public final View divider;
    /**
     * bodyLayout is the child with ViewIds.contentPanel.
     */
    public final ConstraintLayout bodyLayout;
    public final View spacer;
    public final MyMessageStatusView statusView;
    public final RoundCornerView cornerView;
    public final AppCompatImageView imageOne;
    public final AppCompatImageView imageTwo;
    public final MyQuotedMessageView quotedView;
    public final ConstraintLayout messageLayout;
    public final EmojiReactionListView reactionList;
    /**
     * timeText is the child with ViewIds.infoText.
     */
    public final AppCompatTextView timeText;

    private RoundedMessageBinding(ConstraintLayout root, Barrier barrierTop, Barrier barrierBottom, View divider, ConstraintLayout bodyLayout, View spacer, MyMessageStatusView statusView, RoundCornerView cornerView, AppCompatImageView imageOne, AppCompatImageView imageTwo, MyQuotedMessageView quotedView, ConstraintLayout messageLayout, EmojiReactionListView reactionList, AppCompatTextView timeText) {
        this.root = root;
        this.barrierTop = barrierTop;
        this.barrierBottom = barrierBottom;
        this.divider = divider;
        this.bodyLayout = bodyLayout;
        this.spacer = spacer;
        this.statusView = statusView;
        this.cornerView = cornerView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.quotedView = quotedView;
        this.messageLayout = messageLayout;
        this.reactionList = reactionList;
        this.timeText = timeText;
    }

    /**
     * Lookups run in a fixed order, and id is overwritten before each one. When a lookup returns
     * null, the nested ifs fall through with id naming that view, and no later view is searched.
     * For example, if everything up to cornerView is present but messageImageOne is absent, the
     * exception names ViewIds.messageImageOne even if messageImageTwo is also absent.
     */
    public static RoundedMessageBinding bind(View rootView) {
        int id = ViewIds.barrierTop;
        // A view found under the id but of the wrong class throws ClassCastException at its
        // assignment rather than reaching the missing-view error.
        Barrier barrierTop = ViewBindings.findChildViewById(rootView, id);
        if (barrierTop != null) {
            id = ViewIds.barrierBottom;
            Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);
            if (barrierBottom != null) {
                id = ViewIds.divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = ViewIds.contentPanel;
                    ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
                    if (bodyLayout != null) {
                        id = ViewIds.spacer;
                        View spacer = ViewBindings.findChildViewById(rootView, id);
                        if (spacer != null) {
                            id = ViewIds.statusView;
                            MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
                            if (statusView != null) {
                                id = ViewIds.cornerView;
                                RoundCornerView cornerView = ViewBindings.findChildViewById(rootView, id);
                                if (cornerView != null) {
                                    id = ViewIds.messageImageOne;
                                    AppCompatImageView imageOne = ViewBindings.findChildViewById(rootView, id);
                                    if (imageOne != null) {
                                        id = ViewIds.messageImageTwo;
                                        AppCompatImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
                                        if (imageTwo != null) {
                                            id = ViewIds.quotedView;
                                            MyQuotedMessageView quotedView = ViewBindings.findChildViewById(rootView, id);
                                            if (quotedView != null) {
                                                // Taken from rootView by a cast, because child
                                                // lookup never matches the root itself. A root of
                                                // another type throws ClassCastException here, after
                                                // ten lookups have already succeeded.
                                                ConstraintLayout messageLayout = (ConstraintLayout) rootView;
                                                id = ViewIds.reactionList;
                                                EmojiReactionListView reactionList = ViewBindings.findChildViewById(rootView, id);
                                                if (reactionList != null) {
                                                    id = ViewIds.infoText;
                                                    AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
                                                    if (timeText != null) {
                                                        return new RoundedMessageBinding((ConstraintLayout) rootView, barrierTop, barrierBottom, divider, bodyLayout, spacer, statusView, cornerView, imageOne, imageTwo, quotedView, messageLayout, reactionList, timeText);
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
        // Turns the failing id into its resource name for the message. Reached only after a null
        // lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching, so parent only supplies layout parameters. The view is then
     * added when attachToParent is true, which needs a non-null parent. Binding happens after the
     * add.
     */
    public static RoundedMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.roundedMessage, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
