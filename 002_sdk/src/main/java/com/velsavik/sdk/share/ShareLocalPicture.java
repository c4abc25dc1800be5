/*
 * A picture from a local image file.
 */
package com.velsavik.sdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ShareLocalPicture extends SharePicture {

    public String sharePicturePath;

    /**
     * Null when the file is missing or is no image.
     */
    public Bitmap toBitmap() {
        return BitmapFactory.decodeFile(sharePicturePath);
    }
}
