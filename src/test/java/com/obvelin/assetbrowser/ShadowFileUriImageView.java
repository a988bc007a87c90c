package com.obvelin.assetbrowser;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Host part: on SDK 35 ImageView.setImageURI(file://...) decodes through ImageDecoder from a file
 * descriptor, which Robolectric's native graphics can't; here the same file is decoded by path.
 */
@Implements(ImageView.class)
public class ShadowFileUriImageView extends ShadowView {
    @Implementation
    protected Drawable getDrawableFromUri(Uri uri) {
        return Drawable.createFromPath(uri.getPath());
    }
}
