/*
 * Wraps a layout whose root view is itself a SuggestedMentionPreview and exposes it as the preview
 * field. inflate builds the hierarchy and passes its root to bind, which rejects null, casts the
 * root and stores the same object as both root and preview.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.attrs.LayoutIds;

import com.sendbird.uikit.widgets.SuggestedMentionPreview;

public final class SuggestedMentionPreviewBinding implements ViewBinding {
    @NonNull
    private final SuggestedMentionPreview root;

    /**
     * Always the same object as root; there are no child lookups.
     */
    @NonNull
    public final SuggestedMentionPreview preview;

    private SuggestedMentionPreviewBinding(@NonNull SuggestedMentionPreview root,
                                           @NonNull SuggestedMentionPreview preview) {
        this.root = root;
        this.preview = preview;
    }

    @Override
    @NonNull
    public SuggestedMentionPreview getRoot() {
        return root;
    }

    @NonNull
    public static SuggestedMentionPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // attachToRoot false returns the new preview rather than the parent; when attachToParent
        // is true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.suggested_mention_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SuggestedMentionPreviewBinding bind(@NonNull View rootView) {
        // A cast of null would pass, so this check stops a binding whose fields are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view type throws ClassCastException here.
        return new SuggestedMentionPreviewBinding((SuggestedMentionPreview) rootView, (SuggestedMentionPreview) rootView);
    }
}
