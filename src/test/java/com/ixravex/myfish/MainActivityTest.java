/*
 * Checks MainActivity under Robolectric. A MockWebServer on localhost port 8930 answers the app's
 * env request, start builds the activity and waits for its first page, and each test then drives
 * WebView clients, dialogs, broadcasts and looper time before asserting. start sets the
 * controller, activity and webView fields, so every helper needs it first, and a second start
 * replaces all three.
 */
package com.ixravex.myfish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Port 8930 has to match the address the app queries. The server hands out queued responses in
     * order, one per request.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        MainActivityRun.decodeMedia();
        server.start(InetAddress.getByName("localhost"), 8930);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds one env row as JSON. Its domain ends in the env value, so the loaded URL shows which
     * row was used; row(1, 2, 3) gives update_mode 2, version 3 and a domain ending in /1. The
     * short texts let assertions tell which field fills which dialog part.
     */
    private static String row(int env, int mode, int version) {
        return "{\"env\":" + env + ",\"update_mode\":" + mode + ",\"version\":" + version
                + ",\"domain\":\"http://game/" + env + "\",\"title\":\"T\",\"text\":\"X\",\"ok_button\":\"OK\""
                + ",\"no_button\":\"NO\",\"update_url\":\"http://apk\",\"gg_title\":\"G\",\"gg_text\":\"GX\",\"gg_button\":\"GB\"}";
    }

    /** Starts the app with the BaaS answering these rows, and returns the URL it loads. */
    private String start(String... rows) throws InterruptedException {
        // Varargs with no arguments give an empty array, which still queues an empty results list.
        // Only an explicit null queues nothing, and the request then takes whatever the test
        // queued earlier.
        if (rows != null) {
            server.enqueue(new MockResponse().setBody("{\"results\":[" + String.join(",", rows) + "]}"));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.myfishWebView);
        return MainActivityRun.awaitPage(webView);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int frame(int id) {
        // Returns the resource id the shown drawable was created from, so two reads on either side
        // of an idle show whether the animation stepped.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void idle(long millis) {
        // Advances the main looper's clock and runs only the messages due within that window. This
        // is how frame delays and delayed hides are reached.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ReachabilityUtil.isReachable returns false; a connected Wi-Fi
        // entry makes it return true.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // A hidden view gives null, so assertNull on a button means the button was never set.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void loadingScreenCyclesFramesWithVersionAndHidesWebView() throws Exception {
        start(row(0, 0, 0));
        activity.onWindowFocusChanged(true);
        idle(0);
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.myfishWebView));
        assertEquals(View.VISIBLE, visibility(R.id.tiptextImageView));
        assertEquals(View.INVISIBLE, visibility(R.id.no_reach_dialog));
        int fish = frame(R.id.loadingImageView);
        int progress = frame(R.id.loadingProgressView);
        // 40 ms has to cover at least one frame step. With AnimationsContainer's 1000/fps delay,
        // that needs fps of 25 or more.
        idle(40);
        assertNotEquals(fish, frame(R.id.loadingImageView));
        assertNotEquals(progress, frame(R.id.loadingProgressView));
    }

    @Test
    public void pageShownRevealsWebViewThenHidesLoadingAndStopsFrames() throws Exception {
        start(row(0, 0, 0));
        activity.onWindowFocusChanged(true);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The WebView shows at once on progress 100, while the loading views hide later: still
        // visible at 450 ms and gone by 550 ms.
        assertEquals(View.VISIBLE, visibility(R.id.myfishWebView));
        idle(450);
        assertEquals(View.VISIBLE, visibility(R.id.loadingImageView));
        idle(100);
        for (int id : new int[]{R.id.loadingImageView, R.id.loadingProgressView, R.id.tiptextImageView, R.id.versionTextView}) {
            assertEquals(View.INVISIBLE, visibility(id));
        }
        // A frame that is unchanged after another 100 ms shows the animation was stopped, not only
        // hidden.
        int fish = frame(R.id.loadingImageView);
        idle(100);
        assertEquals(fish, frame(R.id.loadingImageView));
    }

    @Test
    public void loadErrorHidesWebViewAndShowsPanel() throws Exception {
        start(row(0, 0, 0));
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP. An error before full progress has to leave
        // the WebView hidden and show the offline panel.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://game/0");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, visibility(R.id.myfishWebView));
        assertEquals(View.VISIBLE, visibility(R.id.no_reach_dialog));
    }

    @Test
    public void envRowForFlagIsLoadedWithOneOfThePairs() throws Exception {
        // The env 1 row comes first, yet the env 0 row's domain is loaded, so the row is chosen by
        // its env value, not by its position.
        assertEquals("http://game/0", start(row(1, 0, 0), row(0, 0, 0)));
        RecordedRequest request = server.takeRequest();
        assertEquals("/1.1/classes/env", request.getPath());
        int[] ids = {R.string.baas_id_0, R.string.baas_id_1, R.string.baas_id_2};
        int[] keys = {R.string.baas_key_0, R.string.baas_key_1, R.string.baas_key_2};
        int pair = 0;
        // Finds which of the three id strings the request carried, stopping at index 2 so that a
        // miss fails in the assertions below. The key must then come from the same pair.
        while (pair < 2 && !activity.getString(ids[pair]).equals(request.getHeader("X-LC-Id"))) {
            pair++;
        }
        assertEquals(activity.getString(ids[pair]), request.getHeader("X-LC-Id"));
        assertEquals(activity.getString(keys[pair]), request.getHeader("X-LC-Key"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void envFallsBackToTestDomain() throws Exception {
        String fallback = RuntimeEnvironment.getApplication().getString(R.string.env_test_domain);
        // Three cases must all fall back to env_test_domain. The first is this 401, used because
        // start(null) queues nothing. The second is an empty results list, and the third is rows
        // with no env 0 entry.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401,\"error\":\"Unauthorized.\"}"));
        assertEquals(fallback, start((String[]) null));
        assertEquals(fallback, start());
        assertEquals(fallback, start(row(1, 0, 0)));
    }

    @Test
    public void forceUpdateOpensUpdateUrlAndCloses() throws Exception {
        // Mode 1 with version 2 forces an update. There is no negative button and back is ignored;
        // the positive button opens update_url and finishes the activity.
        start(row(0, 1, 2));
        Dialog dialog = shownDialog();
        assertEquals("T", text(dialog, R.id.dialog_title));
        assertEquals("X", text(dialog, R.id.dialog_message));
        assertNull(text(dialog, R.id.dialog_negative));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://apk"), intent.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recommendedUpdateDeclinedOnlyDismisses() throws Exception {
        // Mode 2 offers the update with both buttons, and declining only dismisses the dialog.
        start(row(0, 2, 2));
        Dialog dialog = shownDialog();
        assertEquals("OK", text(dialog, R.id.dialog_positive));
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateIsNotOfferedWhenVersionIsNotNewer() throws Exception {
        // Version 2 counts as newer above and version 1 does not here, so these tests hold only
        // while the app's version code is 1.
        start(row(0, 1, 1));
        assertNull(shownDialog());
        start(row(0, 2, 1));
        assertNull(shownDialog());
    }

    @Test
    public void noticeButtonDismissesAndClosesAppInMode4() throws Exception {
        // Modes 3 and 4 show the gg_ notice with one button. Pressing it dismisses the notice in
        // both modes, and only mode 4 also finishes. Each round starts a new activity.
        for (int mode : new int[]{3, 4}) {
            start(row(0, mode, 0));
            Dialog dialog = shownDialog();
            assertEquals("G", text(dialog, R.id.dialog_title));
            assertEquals("GX", text(dialog, R.id.dialog_message));
            assertEquals("GB", text(dialog, R.id.dialog_positive));
            assertNull(text(dialog, R.id.dialog_negative));
            dialog.findViewById(R.id.dialog_positive).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(mode == 4, activity.isFinishing());
        }
    }

    @Test
    public void networkLossShowsPanel() throws Exception {
        start(row(0, 0, 0));
        setOnline(false);
        // Sends the connectivity broadcast by hand after going offline. idle(0) delivers it on the
        // main looper, so the loss callback can show the panel.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.no_reach_dialog));
    }

    @Test
    public void reloadKeepsPanelOfflineAndReloadsOnceOnline() throws Exception {
        setOnline(false);
        start(row(0, 0, 0));
        activity.onWindowFocusChanged(true);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        idle(600);
        assertEquals(View.VISIBLE, visibility(R.id.no_reach_dialog));
        View reload = activity.findViewById(R.id.singleButton);
        reload.performClick();
        // The sleep gives background work real time to run before idle(0) runs what it posted.
        Thread.sleep(200);
        idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.no_reach_dialog));
        assertEquals(View.INVISIBLE, visibility(R.id.loadingImageView));
        // There is still only one request, so a reload while offline must neither restart loading
        // nor query the server.
        assertEquals(1, server.getRequestCount());

        setOnline(true);
        server.enqueue(new MockResponse().setBody("{\"results\":[]}"));
        reload.performClick();
        Thread.sleep(200);
        idle(0);
        assertEquals(View.INVISIBLE, visibility(R.id.no_reach_dialog));
        assertEquals(View.INVISIBLE, visibility(R.id.myfishWebView));
        assertEquals(View.VISIBLE, visibility(R.id.loadingImageView));
        int fish = frame(R.id.loadingImageView);
        idle(40);
        assertNotEquals(fish, frame(R.id.loadingImageView));
        // The first takeRequest returns the startup request that is already recorded. The second
        // waits up to 5 seconds for the reload's own request.
        server.takeRequest();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
    }

    private boolean musicPlaying() {
        // Reads the private field by name, so renaming bgmPlayerUtil in MainActivity breaks this
        // helper.
        BGMPlayerUtil player = ReflectionHelpers.getField(activity, "bgmPlayerUtil");
        return player.isPlaying();
    }

    private Object musicOff() {
        return SharedPreferencesUtils.getParam(activity, "isMusicOff", false);
    }

    @Test
    public void musicPlaysOnResumeUnlessStoredOffAndPausesOnPause() throws Exception {
        start(row(0, 0, 0));
        assertTrue(musicPlaying());
        controller.pause();
        assertFalse(musicPlaying());
        // The stored flag carries into the next start, whose resume then has to leave the music
        // off.
        SharedPreferencesUtils.setParam(activity, "isMusicOff", true);
        start(row(0, 0, 0));
        assertFalse(musicPlaying());
    }

    private String callNative(String event, String action) {
        // Calls the object the page sees as window.android and returns the last JavaScript
        // evaluated. If the call evaluates nothing, the previous string comes back.
        JSBridgeUtil.AndroidToJs bridge = (JSBridgeUtil.AndroidToJs) shadowOf(webView).getJavascriptInterface("android");
        bridge.callNative(event, action, "");
        idle(0);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageMusicSwitchAnswersAndStoresChoice() throws Exception {
        start(row(0, 0, 0));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        String off = "setTimeout(function(){onRecvNative('MusicAck','off','');}, 1);";
        String on = "setTimeout(function(){onRecvNative('MusicAck','on','');}, 1);";
        // Trace: Music flips the stored flag whatever the action says and acks the new state. Off
        // turns false into true, acks off and stops the music. The empty event is ignored, so the
        // old ack is read again. Music off then turns true into false and acks on. After true is
        // stored by hand, Music on acks on and plays.
        assertEquals(off, callNative("Music", "off"));
        assertFalse(musicPlaying());
        assertEquals(true, musicOff());
        assertEquals(off, callNative("", "on"));
        assertFalse(musicPlaying());
        assertEquals(on, callNative("Music", "off"));
        assertEquals(false, musicOff());
        SharedPreferencesUtils.setParam(activity, "isMusicOff", true);
        assertEquals(on, callNative("Music", "on"));
        assertTrue(musicPlaying());
        assertEquals(false, musicOff());
    }

    @Test
    public void evaluateJsEscapesQuotesBackslashesAndLineBreaks() throws Exception {
        start(row(0, 0, 0));
        new JSBridgeUtil(webView, null).evaluateJS("a", "it's", "b\\\n");
        idle(0);
        // "it's" becomes "it\'s". In the last argument the backslash is doubled and the newline
        // becomes backslash n, so each argument stays one single-quoted JavaScript literal.
        assertEquals("setTimeout(function(){onRecvNative('a','it\\'s','b\\\\\\n');}, 1);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void httpLinksLoadInPlaceAndFileLinksAreRefused() throws Exception {
        start(row(0, 0, 0));
        // Both calls return true, so the WebView never follows either link itself. The https link
        // is loaded into the same WebView, while the file link is dropped and the last URL stays
        // unchanged.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://game/next"));
        assertEquals("https://game/next", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///data/secret"));
        assertEquals("https://game/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void jsAlertShowsDialogAndOkConfirms() throws Exception {
        start(row(0, 0, 0));
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the app shows the alert and will complete the JsResult, which
        // reports the confirmation to the lambda.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://game/0", "hello", result));
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(confirmed[0]);
    }

    /** The device's media provider: scan_file answers a content Uri for the file (its path under content://media). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every method with EXTRA_STREAM set to a content Uri whose path is arg, so that
         * Uri's path equals the scanned file's path.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + arg));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Uri[] chooseImage(int resultCode, Intent data, Uri[] photo) {
        // Starts as an array holding Uri.EMPTY, so a callback that never fires can be told apart
        // from one that passes null.
        final Uri[][] received = {{Uri.EMPTY}};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> received[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", content.getAction() + " " + content.getType());
        // The first initial intent is the camera capture. Its EXTRA_OUTPUT is handed back in photo
        // so the caller can compare paths.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        photo[0] = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return received[0];
    }

    @Test
    public void imageChooserHandsPickedUriPhotoOrNullToPage() throws Exception {
        start(row(0, 0, 0));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera app so the capture intent resolves and is offered in the chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri[] photo = new Uri[1];
        Uri picked = Uri.parse("content://media/1");
        assertEquals(picked, chooseImage(Activity.RESULT_OK, new Intent().setData(picked), photo)[0]);
        // RESULT_OK with no data means the picture came from the camera, so the page gets a Uri
        // with the photo's path.
        Uri taken = chooseImage(Activity.RESULT_OK, null, photo)[0];
        assertEquals(photo[0].getPath(), taken.getPath());
        // A cancelled chooser hands null, not an empty array.
        assertNull(chooseImage(Activity.RESULT_CANCELED, null, photo));
    }

    @Test
    public void firstBackPressOnlyAsksToPressAgain() throws Exception {
        start(row(0, 0, 0));
        // Returning true means the key was consumed, so the system's own back handling does not
        // run.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再次点击退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
