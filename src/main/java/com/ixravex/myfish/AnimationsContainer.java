/*
 * Runs a frame-by-frame animation on an ImageView. The factory keeps a typed-array resource id and
 * a rate. Each FramesSequenceAnimation loads that array's drawable ids, then reposts itself on a
 * Handler, showing the next frame every 1000/fps ms until stop is called.
 */
package com.ixravex.myfish;

import android.content.res.TypedArray;
import android.os.Handler;
import android.widget.ImageView;

// 逐帧动画：按给定帧率循环显示数组中的图片
public class AnimationsContainer {

    private final int animationArrayId;
    private final int fps;

    private AnimationsContainer(int animationArrayId, int fps) {
        this.animationArrayId = animationArrayId;
        this.fps = fps;
    }

    public static AnimationsContainer getInstance(int animationArrayId, int fps) {
        return new AnimationsContainer(animationArrayId, fps);
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView);
    }

    public class FramesSequenceAnimation implements Runnable {
        private final ImageView imageView;
        private final int[] frames;
        /**
         * The no-argument Handler binds to the creating thread's Looper, so build the animation on
         * the UI thread, where setImageResource has to run.
         */
        private final Handler handler = new Handler();
        private int index = 0;

        private FramesSequenceAnimation(ImageView imageView) {
            this.imageView = imageView;
            TypedArray array = imageView.getResources().obtainTypedArray(animationArrayId);
            frames = new int[array.length()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = array.getResourceId(i, 0);
            }
            array.recycle();
        }

        public void start() {
            // Removing first keeps a single callback chain when start is called twice. A second
            // chain would double the rate.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            imageView.setImageResource(frames[index]);
            index = (index + 1) % frames.length;
            // The array needs at least one frame and fps must be positive. With fps 24, 1000/24
            // truncates to 41 ms, which is about 24.4 frames a second.
            handler.postDelayed(this, 1000 / fps);
        }
    }
}
