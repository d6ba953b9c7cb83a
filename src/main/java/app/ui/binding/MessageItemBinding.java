/*
 * Binds a message row layout rooted at a ConstraintLayout that holds a content area,
 * quoted-message and status widgets, a reaction list, message and timestamp text, and plain
 * divider, footer and highlight views. inflate builds the hierarchy and passes its root to bind.
 * bind requires eleven children, found in a fixed order, and throws on the first one absent. The
 * root is cast partway through and stored twice, as root and as bodyLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.AutoLinkTextView;
import com.sendbird.uikit.widgets.EmojiReactionListView;
import com.sendbird.uikit.widgets.MyMessageStatusView;
import com.sendbird.uikit.widgets.MyQuotedMessageView;

public final class MessageItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Same object as root; it is not looked up by id.
     */
    @NonNull
    public final ConstraintLayout bodyLayout;

    @NonNull
    public final Barrier barrier;

    /**
     * Found under the content_layout id and distinct from the root layout.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final MyQuotedMessageView quotedMessageView;

    /**
     * divider, footer and highlight are held as plain View, so any view type with those ids
     * satisfies bind.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final MyMessageStatusView statusView;

    @NonNull
    public final View footer;

    @NonNull
    public final View highlight;

    @NonNull
    public final EmojiReactionListView reactionList;

    @NonNull
    public final AutoLinkTextView messageText;

    @NonNull
    public final AppCompatTextView timestampText;

    /**
     * Private and reached only through bind. divider, footer and highlight are all View, and
     * contentLayout and bodyLayout are both ConstraintLayout, so swapping those arguments would
     * still compile.
     */
    private MessageItemBinding(@NonNull ConstraintLayout root, @NonNull Barrier barrier, @NonNull View divider,
                               @NonNull ConstraintLayout contentLayout, @NonNull View footer, @NonNull MyMessageStatusView statusView,
                               @NonNull View highlight, @NonNull FrameLayout contentFrame,
                               @NonNull MyQuotedMessageView quotedMessageView, @NonNull ConstraintLayout bodyLayout,
                               @NonNull EmojiReactionListView reactionList, @NonNull AutoLinkTextView messageText,
                               @NonNull AppCompatTextView timestampText) {
        this.root = root;
        this.bodyLayout = bodyLayout;
        this.barrier = barrier;
        this.contentLayout = contentLayout;
        this.contentFrame = contentFrame;
        this.quotedMessageView = quotedMessageView;
        this.divider = divider;
        this.statusView = statusView;
        this.footer = footer;
        this.highlight = highlight;
        this.reactionList = reactionList;
        this.messageText = messageText;
        this.timestampText = timestampText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the row root because attachToRoot is false; when attachToParent is true, parent
        // must be non-null.
        final View root = inflater.inflate(LayoutIds.message_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static MessageItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each of the eleven lookups so the throw reports the id that
        // failed.
        int id;
        id = ViewIds.content_barrier;
        // The first lookup; a layout without content_barrier fails here before anything else is
        // checked.
        final Barrier barrier = ViewBindings.findChildViewById(rootView, id);
        if (barrier == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.divider;
        final View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.content_layout;
        final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.footer;
        final View footer = ViewBindings.findChildViewById(rootView, id);
        if (footer == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.status_view;
        final MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
        if (statusView == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.highlight;
        final View highlight = ViewBindings.findChildViewById(rootView, id);
        if (highlight == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.content_frame;
        final FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
        if (contentFrame == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.quoted_message_view;
        final MyQuotedMessageView quotedMessageView = ViewBindings.findChildViewById(rootView, id);
        if (quotedMessageView == null) {
            throw missingId(rootView, id);
        }

        // The cast runs after eight lookups have succeeded, so a missing child among those eight
        // is reported before a wrong root type, which throws ClassCastException here.
        final ConstraintLayout bodyLayout = (ConstraintLayout) rootView;

        id = ViewIds.reaction_list;
        final EmojiReactionListView reactionList = ViewBindings.findChildViewById(rootView, id);
        if (reactionList == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.message_text;
        final AutoLinkTextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.timestamp_text;
        // Last required child; reaching the constructor means all eleven lookups found a view of a
        // compatible type.
        final AppCompatTextView timestampText = ViewBindings.findChildViewById(rootView, id);
        if (timestampText == null) {
            throw missingId(rootView, id);
        }

        // bodyLayout is passed first as root and again tenth as bodyLayout, matching the
        // constructor's parameter order rather than the field order.
        return new MessageItemBinding(bodyLayout, barrier, divider, contentLayout, footer, statusView,
                highlight, contentFrame, quotedMessageView, bodyLayout, reactionList, messageText, timestampText);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // getResourceName yields the package:type/entry form of the id for the message, and throws
        // Resources.NotFoundException for an unknown id.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
