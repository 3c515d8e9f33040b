/*
 * Runs MainActivity under Robolectric and prints its screen twice, once while loading and once
 * after the page reports full progress, without asserting anything. Its static helpers decodeMedia
 * and awaitPage are shared with MainActivityTest. The run needs a server answering at the app's
 * BaaS address.
 */
package com.ixravex.myfish;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: MainActivity under Robolectric, which plays the device. Start the BaaS stand-in first
 * (java stubs/baas/BaasServer.java), then: mvn test -Dtest=MainActivityRun
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRun {

    /** The device's media decoder: MediaPlayer opens any source as one second of sound. */
    static void decodeMedia() {
        // Without a MediaInfo for a source, ShadowMediaPlayer rejects setDataSource, so the
        // activity's MediaPlayer could not be created. This gives every source a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper until the WebView has been given a page (the env request is answered). */
    static String awaitPage(WebView webView) throws InterruptedException {
        // The env answer arrives off the main thread, so each round sleeps in real time and then
        // idles the looper to run whatever was posted. There are at most 300 rounds of 50 ms,
        // about 15 seconds, after which null is returned.
        for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void run() throws InterruptedException {
        decodeMedia();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        print("Loading screen", activity);
        WebView webView = activity.findViewById(R.id.myfishWebView);
        awaitPage(webView);
        // Progress 100 reports the page as finished. The one-second idle then runs the delayed
        // hiding of the loading views, which MainActivityTest places between 450 and 550 ms.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("Page shown", activity);
    }

    private static void print(String state, MainActivity activity) {
        System.out.println("== " + state);
        System.out.println("version text: " + ((TextView) activity.findViewById(R.id.versionTextView)).getText());
        System.out.println("WebView URL: " + shadowOf((WebView) activity.findViewById(R.id.myfishWebView)).getLastLoadedUrl());
        // names and ids are parallel arrays and must keep the same length and order. INVISIBLE and
        // GONE both print as hidden.
        String[] names = {"loadingImageView", "loadingProgressView", "tiptextImageView", "versionTextView",
                "myfishWebView", "no_reach_dialog"};
        int[] ids = {R.id.loadingImageView, R.id.loadingProgressView, R.id.tiptextImageView, R.id.versionTextView,
                R.id.myfishWebView, R.id.no_reach_dialog};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(names[i] + (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE
                    ? ": visible" : ": hidden"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            // Every id is read as a TextView; the buttons qualify because Button extends TextView.
            for (int id : new int[]{R.id.dialog_title, R.id.dialog_message, R.id.dialog_negative, R.id.dialog_positive}) {
                TextView view = dialog.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": " + view.getText());
                }
            }
        }
    }
}
