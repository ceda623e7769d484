/*
 * Stands in for uCrop (com.yalantis.ucrop), the image-cropping library, which the reachable
 * registries do not serve. It has the members MineThemeFragment calls; UCropActivity beside it
 * does the crop: a centred crop to the aspect ratio, scaled down to the maximum size, with no
 * crop screen of its own.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Bundle mCropOptions = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mCropOptions.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        mCropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mCropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mCropOptions.putInt(EXTRA_MAX_SIZE_X, width);
        mCropOptions.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /**
     * Starts the crop; the fragment gets the result in onActivityResult with REQUEST_CROP.
     */
    public void start(Context context, Fragment fragment) {
        final Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(mCropOptions);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
