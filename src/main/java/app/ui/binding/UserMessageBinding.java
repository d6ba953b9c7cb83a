/*
 * Binds a user message row. Its ConstraintLayout root holds two barriers, a divider, a left
 * content LinearLayout, a body layout, a spacer, an avatar, a status view, a quoted-message view,
 * a reaction list and two text views. inflate builds the tree from LayoutIds.userMessage, and bind
 * resolves all twelve children by id, succeeding only if each one is present. messageLayout is the
 * root itself, the same object getRoot returns.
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
import com.sendbird.uikit.widgets.MyMessageStatusView;
import com.sendbird.uikit.widgets.MyQuotedMessageView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class UserMessageBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final Barrier barrierTop;
    public final Barrier barrierBottom;
    public final View divider;
    /**
     * leftContent is the child with ViewIds.contentPanel and must be a LinearLayout here.
     * bodyLayout uses the separate ViewIds.bodyLayout id.
     */
    public final LinearLayout leftContent;
    public final ConstraintLayout bodyLayout;
    public final View spacer;
    public final AppCompatImageView avatar;
    public final MyMessageStatusView statusView;
    public final MyQuotedMessageView quotedView;
    public final ConstraintLayout messageLayout;
    public final EmojiReactionListView reactionList;
    /**
     * timeText is bound to ViewIds.contentText and nameText to ViewIds.infoText.
     */
    public final AppCompatTextView timeText;
    public final AppCompatTextView nameText;

    private UserMessageBinding(ConstraintLayout root, Barrier barrierTop, Barrier barrierBottom, View divider, LinearLayout leftContent, ConstraintLayout bodyLayout, View spacer, AppCompatImageView avatar, MyMessageStatusView statusView, MyQuotedMessageView quotedView, ConstraintLayout messageLayout, EmojiReactionListView reactionList, AppCompatTextView timeText, AppCompatTextView nameText) {
        this.root = root;
        this.barrierTop = barrierTop;
        this.barrierBottom = barrierBottom;
        this.divider = divider;
        this.leftContent = leftContent;
        this.bodyLayout = bodyLayout;
        this.spacer = spacer;
        this.avatar = avatar;
        this.statusView = statusView;
        this.quotedView = quotedView;
        this.messageLayout = messageLayout;
        this.reactionList = reactionList;
        this.timeText = timeText;
        this.nameText = nameText;
    }

    /**
     * Each id is stored before its lookup, so at the first null the nested ifs fall through with
     * id naming that child, and no later lookups run. For example, if every view through avatar
     * resolves but statusView does not, the thrown message carries the resource name of
     * ViewIds.statusView.
     */
    public static UserMessageBinding bind(View rootView) {
        int id = ViewIds.barrierTop;
        Barrier barrierTop = ViewBindings.findChildViewById(rootView, id);
        if (barrierTop != null) {
            id = ViewIds.barrierBottom;
            Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);
            if (barrierBottom != null) {
                id = ViewIds.divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = ViewIds.contentPanel;
                    // findChildViewById returns null for an absent id. A view of another class
                    // under this id throws ClassCastException on assignment instead.
                    LinearLayout leftContent = ViewBindings.findChildViewById(rootView, id);
                    if (leftContent != null) {
                        id = ViewIds.bodyLayout;
                        ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
                        if (bodyLayout != null) {
                            id = ViewIds.spacer;
                            View spacer = ViewBindings.findChildViewById(rootView, id);
                            if (spacer != null) {
                                id = ViewIds.avatar;
                                AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
                                if (avatar != null) {
                                    id = ViewIds.statusView;
                                    MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
                                    if (statusView != null) {
                                        id = ViewIds.quotedView;
                                        MyQuotedMessageView quotedView = ViewBindings.findChildViewById(rootView, id);
                                        if (quotedView != null) {
                                            // The root is cast rather than searched, because child
                                            // lookup only visits views below rootView. This cast
                                            // runs after nine lookups have succeeded.
                                            ConstraintLayout messageLayout = (ConstraintLayout) rootView;
                                            id = ViewIds.reactionList;
                                            EmojiReactionListView reactionList = ViewBindings.findChildViewById(rootView, id);
                                            if (reactionList != null) {
                                                id = ViewIds.contentText;
                                                AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
                                                if (timeText != null) {
                                                    id = ViewIds.infoText;
                                                    AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
                                                    if (nameText != null) {
                                                        return new UserMessageBinding((ConstraintLayout) rootView, barrierTop, barrierBottom, divider, leftContent, bodyLayout, spacer, avatar, statusView, quotedView, messageLayout, reactionList, timeText, nameText);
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
        // Reached only after a null lookup; the resource name of the last attempted id is added to
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent supplies layout parameters during inflation but is not attached to. When
     * attachToParent is true the view is added afterwards, so parent must then be non-null.
     */
    public static UserMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.userMessage, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
