// Stand-in for the UI kit's ChannelCoverView, which is not served: a FrameLayout that the view
// bindings in app.ui.binding inflate from their layouts and cast to. It shows a channel's or a
// user's cover: h(url) loads the image from the URL, and keeps the plain placeholder (a grey
// disc) when the URL is empty or the image can't be had.
package com.sendbird.uikit.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.URL;

public class ChannelCoverView extends FrameLayout {
    private final ImageView image;
    private volatile String url = "";

    public ChannelCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPlaceholder();
    }

    /** Shows the image at {@code url}: the placeholder until it is loaded, or for good if it can't be. */
    public void h(String url) {
        this.url = url;
        showPlaceholder();
        if (url.isEmpty()) return;
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                // unreachable or not an image: the placeholder stays
            }
            Bitmap loaded = bitmap;
            if (loaded != null) post(() -> {
                if (url.equals(this.url)) image.setImageBitmap(loaded);
            });
        }, "cover").start();
    }

    private void showPlaceholder() {
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(0xFFBDBDBD);
        image.setImageDrawable(disc);
    }
}
