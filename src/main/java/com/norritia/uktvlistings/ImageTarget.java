/*
 * Takes a bitmap that Glide loads and shows it as the header image of UKGuideActivity. The bitmap
 * is copied into a mutable BitmapDrawable, which is stored in the activity's headerImage field and
 * passed to setHeaderImage. If the load fails, the target posts a ShowImageRunnable to the main
 * looper, and that runnable clears this same target through Glide.
 */
package com.norritia.uktvlistings;

import com.bumptech.glide.request.target.CustomTarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.transition.Transition;

// Glide target that shows the loaded bitmap as the header image of UKGuideActivity
class ImageTarget extends CustomTarget {
    Context context;
    /**
     * Holds this target so that ShowImageRunnable can pass it back to Glide's clear call.
     */
    CustomTarget self;
    Handler handler = new Handler(Looper.getMainLooper());
    final UKGuideActivity activity;

    ImageTarget(UKGuideActivity context) {
        super();

        this.self = this;
        this.activity = context;
        this.context = context;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        setDrawableFromBitmap((Bitmap)resource, transition);
    }

    public void setDrawableFromBitmap(Bitmap bitmap, Transition transition) {
        // Makes a mutable copy with the source bitmap's config, so the drawable does not share the
        // bitmap object that Glide delivered.
        Bitmap drawBitmap = bitmap.copy(bitmap.getConfig(), true);
        activity.headerImage = new BitmapDrawable(this.context.getResources(), drawBitmap);
        activity.setHeaderImage(activity.headerImage);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);

        handler.post(new ShowImageRunnable(this));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
