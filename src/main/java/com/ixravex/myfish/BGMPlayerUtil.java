/*
 * Wraps one looping MediaPlayer for a raw resource. play and pause check isPlaying first, so
 * repeated calls do nothing, and pause keeps the position for the next play.
 */
package com.ixravex.myfish;

import android.content.Context;
import android.media.MediaPlayer;

// 背景音乐：循环播放一个 raw 资源
public class BGMPlayerUtil {

    private final MediaPlayer mediaPlayer;

    public BGMPlayerUtil(Context context, int rawRes) {
        mediaPlayer = MediaPlayer.create(context, rawRes);
        mediaPlayer.setLooping(true);
    }

    public void play() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
