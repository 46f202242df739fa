package com.norritia.uktvlistings;

import com.bumptech.glide.Glide;

/**
 * Posted by ImageTarget after a failed load so the clear runs on the main looper.
 */
class ShowImageRunnable implements Runnable {
    final ImageTarget target;

    ShowImageRunnable(ImageTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        // Clears the failed target on the main thread
        Glide.with(target.context).clear(target.self);
    }
}
