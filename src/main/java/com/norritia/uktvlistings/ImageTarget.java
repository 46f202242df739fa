package com.norritia.uktvlistings;

import a1.c_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import b1.d_2;

// Glide target that shows the loaded bitmap as the header image of UKGuideActivity
class ImageTarget extends c_2 {
    Context context;
    c_2 self;
    /**
     * Bound to the main looper so the posted clear runs on the main thread whatever thread reports
     * the failure.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    final UKGuideActivity activity;

    ImageTarget(UKGuideActivity context) {
        super();

        this.self = this;
        this.activity = context;
        this.context = context;
    }

    @Override
    public void b(Object resource, d_2 transition) {
        setDrawableFromBitmap((Bitmap)resource, transition);
    }

    /**
     * The drawable gets its own mutable copy instead of the delivered bitmap; caching it in
     * headerImage stops loadHeaderImage from requesting again.
     */
    public void setDrawableFromBitmap(Bitmap bitmap, d_2 transition) {
        Bitmap drawBitmap = bitmap.copy(bitmap.getConfig(), true);
        activity.headerImage = new BitmapDrawable(this.context.getResources(), drawBitmap);
        activity.setHeaderImage(activity.headerImage);
    }

    /**
     * The clear is deferred through the handler instead of being made inside this callback.
     */
    @Override
    public void d(Drawable errorDrawable) {
        super.d(errorDrawable);

        handler.post(new ShowImageRunnable(this));
    }

    @Override
    public void l(Drawable placeholder) {
    }
}
