/*
 * Hosts a web app in a WebView behind an animated loading overlay, after first asking a remote
 * config endpoint which domain to load. onCreate binds the views, builds the helpers and calls
 * requestEnvRandom, which sends a GET with a randomly chosen id and key header pair. The reply's
 * entry whose env matches a build-time integer flag supplies the domain and may trigger an update
 * or notice dialog; any failure falls back to a domain stored in resources. WebView callbacks
 * either reveal the page once loading reaches 100 or show the no-network view, whose button
 * repeats the whole request. The page also switches background music through the JS bridge and can
 * ask for images from the camera or gallery.
 */
package com.ixravex.myfish;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lb.materialdesigndialog.base.DialogBase;
import com.lb.materialdesigndialog.base.DialogWithTitle;
import com.lb.materialdesigndialog.impl.MaterialDialogNormal;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the image chooser; onActivityResult only fills the file callbacks when it
     * sees this code.
     */
    private static final int FCR = 1;

    private AnimationsContainer.FramesSequenceAnimation animationFish;
    private AnimationsContainer.FramesSequenceAnimation animationProgress;
    private ImageView loadingImageView;
    private ImageView progressImageView;
    private ImageView tipTextImageView;
    private TextView versionTextView;
    private WebView webView;
    private View dialogNoReachView;


    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callback from the page, held between onShowFileChooser and
     * onActivityResult and set back to null once answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Stored as "file:" plus the photo's absolute path; onActivityResult uses it when the camera
     * returns no data URI.
     */
    private String cameraPhotoPath;


    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long clickExitTime = 0;
    /**
     * Makes onWindowFocusChanged start the animations only on its first call.
     */
    private boolean isLaunch = false;
    /**
     * Set by showErrorPage so that a progress of 100 after a failed load does not reveal the
     * WebView; resetUI clears it.
     */
    private boolean loadError = false;
    /**
     * Created with the activity, so runnables posted to it run on the main thread, even when
     * posted from the button's worker thread.
     */
    private Handler handler = new Handler();

    private JSBridgeUtil jsBridgeUtil;
    private BGMPlayerUtil bgmPlayerUtil;
    private ReachabilityUtil reachabilityUtil;

    Runnable reloadRequestRunnable = new Runnable() {
        @Override
        public void run() {
            reloadRequest();
        }
    };


    public String RString(int resId){
        return getResources().getString(resId);
    }

    public int RInt(int resId){
        return getResources().getInteger(resId);
    }

    /**
     * Picks one index for both lists, so id and key always stay paired: with i = 1 the header
     * carries baas_id_1 and baas_key_1. The two lists must keep the same length, or get(i) on the
     * shorter one throws. Header names come from string resources too.
     */
    public Map<String, String> randomHeader() {

        ArrayList<String> listId = new ArrayList();
        listId.add(RString(R.string.baas_id_0));
        listId.add(RString(R.string.baas_id_1));
        listId.add(RString(R.string.baas_id_2));
        ArrayList<String> listKey = new ArrayList();
        listKey.add(RString(R.string.baas_key_0));
        listKey.add(RString(R.string.baas_key_1));
        listKey.add(RString(R.string.baas_key_2));
        Random rand = new Random();
        int i = rand.nextInt(listId.size());

        String randId = listId.get(i);
        String randKey = listKey.get(i);

        Map<String, String> head = new HashMap<>();
        head.put(RString(R.string.X_LC_Id), randId);
        head.put(RString(R.string.X_LC_Key), randKey);
        return head;
    }

    public void requestEnv(Map<String, String> header) {

        // Every path through both callbacks ends in exactly one loadDomain call, so the page
        // always starts loading whatever the endpoint returns.
        OkHttpUtils.get().url(RString(R.string.env_baas))
                .headers(header)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network or HTTP failure the build flag picks the fallback: 0 loads
                        // the test domain, any other value the dist domain.
                        String s = (RInt(R.integer.integer_env_flag) == 0) ?
                                RString(R.string.env_test_domain) : RString(R.string.env_dist_domain);
                        loadDomain(s);
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Gson gson = new Gson();
                        MyFishRespone resultBean = gson.fromJson(json, MyFishRespone.class);

                        if (!resultBean.results.isEmpty()) {
                            // The first entry whose env equals the flag wins; later matches are
                            // ignored. The domain starts loading before any update or notice
                            // dialog is shown over it.
                            for (Result result : resultBean.results) {
                                if (result.env == RInt(R.integer.integer_env_flag)) {
                                    loadDomain(result.domain);

                                    handleEnvRespose(result);
                                    return;
                                }
                            }
                            // Reached when the list has entries but none for this build's env, so
                            // the same resource fallback as onError applies.
                            String s = (RInt(R.integer.integer_env_flag) == 0) ?
                                    RString(R.string.env_test_domain) : RString(R.string.env_dist_domain);
                            loadDomain(s);
                            return;
                        }
                        String domain = (RInt(R.integer.integer_env_flag) == 0) ?
                                RString(R.string.env_test_domain) : RString(R.string.env_dist_domain);
                        loadDomain(domain);

                    }
                });
    }

    private void initOKClient() {
        // Both connect and read time out after 10000 ms; OkHttpUtils.initClient makes this the
        // client behind OkHttpUtils.get(), so it must run before requestEnvRandom.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored flag defaults to false, so music plays unless the page last switched it off;
        // bgmPlayerUtil already exists here because onCreate built it in utilityInit.
        Boolean isMusicOff = (Boolean) SharedPreferencesUtils.getParam(this, "isMusicOff", false);
        if (isMusicOff != null) {
            if (Boolean.TRUE.compareTo(isMusicOff) == 0) {
                // music stays off
            } else {
                bgmPlayerUtil.play();
            }
        }
    }

    @Override
    protected void onPause() {
        bgmPlayerUtil.pause();
        super.onPause();
    }


    private void bindUIAndResouce() {
        loadingImageView = findViewById(R.id.loadingImageView);
        webView = findViewById(R.id.myfishWebView);
        tipTextImageView = findViewById(R.id.tiptextImageView);
        versionTextView = findViewById(R.id.versionTextView);
        progressImageView = findViewById(R.id.loadingProgressView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound first because utilityInit hands webView to JSBridgeUtil and the later
        // steps all touch these fields.
        bindUIAndResouce();

        utilityInit();
        showVersion();
        initOKClient();
        // Shows the no-network view at first; the reachability check below hides it again when the
        // device is online.
        setupDialogNoReachView();
        resetUI();
        requestEnvRandom();

        dialogNoReachView.setVisibility(ReachabilityUtil.isReachable(this)
                ? View.INVISIBLE : View.VISIBLE);
    }

    private void resetUI() {
        loadError = false;

        webView.setVisibility(View.INVISIBLE);

        loadingImageView.setVisibility(View.VISIBLE);
        progressImageView.setVisibility(View.VISIBLE);
        tipTextImageView.setVisibility(View.VISIBLE);
        versionTextView.setVisibility(View.VISIBLE);
    }

    private void showVersion() {
        versionTextView.setText(UtilsVersion.getVerName(this));
    }

    public void requestEnvRandom() {
        Map<String, String> head = randomHeader();
        requestEnv(head);
    }

    // 重新加载的dialogview
    public void setupDialogNoReachView() {
        dialogNoReachView = findViewById(R.id.no_reach_dialog);
        // Starts visible; callers decide from reachability whether it stays.
        dialogNoReachView.setVisibility(View.VISIBLE);

        Button button = dialogNoReachView.findViewById(R.id.singleButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The worker thread only posts reloadRequestRunnable back to handler, so
                // reloadRequest and its view changes run on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        handler.post(reloadRequestRunnable);
                    }
                }.start();

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isLaunch keeps later focus changes from calling startAnimate again; startAnimate's null
        // checks also stop a running animation from being rebuilt.
        if (!isLaunch) {
            startAnimate();
            isLaunch = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void startAnimate() {
        // Each animation is built only while its field is null, which stopAnimate restores, so
        // showLoadingUI can start fresh ones after a reload.
        if (animationFish == null) {
            animationFish = AnimationsContainer.getInstance(R.array.loading_anim, 30).createProgressDialogAnim(loadingImageView);
            animationFish.start();
        }
        if (animationProgress == null) {
            animationProgress = AnimationsContainer.getInstance(R.array.progress_anim, 30).createProgressDialogAnim(progressImageView);
            animationProgress.start();
        }
    }

    private void stopAnimate() {
        if (animationFish != null) {
            animationFish.stop();
            animationFish = null;
        }
        if (animationProgress != null) {
            animationProgress.stop();
            animationProgress = null;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    public void loadDomain(String url) {
        // Every call sets all settings again and installs new clients, so a reload through
        // reloadRequest starts from the same configuration.
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        webView.setBackgroundResource(R.drawable.welcome);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); //自动缩放


        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // No cache is used, so each load and reload fetches the pages from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // A secure page will not load plain-http subresources in this mode.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new FishWebViewClient());
        webView.setWebChromeClient(new FishWebChromeClient());
        webView.loadUrl(url);
    }

    public class FishWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorPage();
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            showErrorPage();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return true;
            }
            // Any other link is loaded in this same WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    public class FishWebChromeClient extends WebChromeClient {
        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // Any earlier request still waiting is answered with null first, so the page's
            // previous chooser call is not left hanging.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }

            uploadMessageAboveL = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only if some app handles image capture and the target
            // file could be created; otherwise takePictureIntent becomes null and only the gallery
            // picker remains.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Image file creation failed", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, FCR);

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so closing it always goes through OK, whose
            // result.confirm() releases the page's waiting alert.
            AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
            b.setTitle("提示");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok,   //确定
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b.setCancelable(false);
            b.create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The page is shown only when loading reaches 100 and no error was reported during it.
            if (newProgress == 100) {
                if (!loadError) {
                    clearLoadingUI();
                }
            }
        }
    }

    private void clearLoadingUI() {

        // The WebView appears at once while the overlay stays on top for another 500 ms before it
        // and the animations are removed.
        webView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadingImageView.setVisibility(View.INVISIBLE);
                progressImageView.setVisibility(View.INVISIBLE);
                tipTextImageView.setVisibility(View.INVISIBLE);
                versionTextView.setVisibility(View.INVISIBLE);
                stopAnimate();
            }
        }, 500);
    }

    private void showErrorPage() {

        // The overlay views stay visible here; clearLoadingUI is skipped while loadError is true.
        loadError = true;

        webView.setVisibility(View.INVISIBLE);

        dialogNoReachView.setVisibility(View.VISIBLE);
    }

    // 创建file
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part between prefix and suffix, so the file is named "img_"
        // plus the yyyyMMdd_HHmmss time, "_", that part and ".jpg".
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On Lollipop and later, results stays null unless the result is OK and the request code
        // is FCR; the callback then receives null, which tells the page nothing was picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (requestCode == FCR) {
                    if (null == uploadMessageAboveL)
                        return;
                    // A camera capture written to EXTRA_OUTPUT usually returns no data URI, so the
                    // saved cameraPhotoPath is used; a gallery pick returns its URI as the data
                    // string.
                    if (intent == null || intent.getData() == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        } else {
            if (requestCode == FCR) {
                if (null == uploadMessage) return;
                // The pre-Lollipop path passes a single URI, or null when the result is not OK or
                // no intent came back.
                Uri result = intent == null || resultCode != MainActivity.RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is always consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void exit() {
        // Exit needs two back presses within 2000 ms: a press at 0 shows the toast and stores the
        // time, a second at 1500 finishes, while one at 2500 shows the toast again and restarts
        // the window.
        if ((System.currentTimeMillis() - clickExitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出APP", Toast.LENGTH_SHORT).show();
            clickExitTime = System.currentTimeMillis();
        } else {
            Log.e(TAG, "exit application");
            finish();
            System.exit(0);
        }
    }


    private Boolean isHaveNewerVersion(Result result) {
        int local = UtilsVersion.getVersionCode(this);
        int remote = result.version;
        // Compares the remote version with the local version code; equal values give false, so
        // local 5 and remote 6 prompts but 6 and 6 does not.
        return (remote > local);
    }

    private void handleEnvRespose(Result result) {
        int mode = result.update_mode;
        // Modes follow the Result.update_mode comment: 1 forced update, 2 recommended update, 3
        // notice only, 4 notice then close; any other value shows nothing.
        switch (mode) {
            case 1:
                forceUpdate(result);
                break;

            case 2:
                recommendUpdate(result);
                break;

            case 3:
                showAnoucement(result, false);
                break;

            case 4:
                showAnoucement(result, true);
                break;

            default:
                break;
        }
    }

    // 展示公告
    public void showAnoucement(Result result, boolean isClose) {
        MaterialDialogNormal dialog = new MaterialDialogNormal(this);
        dialog.setCancelable(false);
        dialog.setTitle(result.gg_title);
        dialog.setMessage(result.gg_text);
        dialog.setPositiveButton(result.gg_button, new DialogWithTitle.OnClickListener() {
            @Override
            public void click(DialogBase dialog, View v) {
                dialog.dismiss();
                // With isClose true (mode 4) dismissing the notice also finishes the activity.
                if (isClose) {
                    finish();
                }
            }
        });

        dialog.show();
    }

    // 强制更新
    public void forceUpdate(final Result result) {
        // Forced and recommended prompts show only when the remote version is newer.
        if (!isHaveNewerVersion(result)) {
            return;
        }
        MaterialDialogNormal dialog = new MaterialDialogNormal(this);
        dialog.setCancelable(false);
        dialog.setTitle(result.title);
        dialog.setMessage(result.text);
        // The dialog cannot be cancelled and has only this button, so the user leaves by opening
        // the update URL while the activity finishes.
        dialog.setPositiveButton(result.ok_button, new DialogWithTitle.OnClickListener() {
            @Override
            public void click(DialogBase dialog, View v) {
                dialog.dismiss();
                openUrl(result.update_url);
                finish();
            }
        });
        dialog.show();
    }

    // 推荐
    public void recommendUpdate(final Result result) {

        if (!isHaveNewerVersion(result)) {
            return;
        }
        MaterialDialogNormal dialog = new MaterialDialogNormal(this);
        dialog.setCancelable(false);
        dialog.setTitle(result.title);
        dialog.setMessage(result.text);
        dialog.setPositiveButton(result.ok_button, new DialogWithTitle.OnClickListener() {
            @Override
            public void click(DialogBase dialog, View v) {
                dialog.dismiss();
                openUrl(result.update_url);

                finish();
            }
        });

        // The negative button only dismisses, so the recommended update can be skipped and the app
        // keeps running.
        dialog.setNegativeButton(result.no_button, new DialogWithTitle.OnClickListener() {
            @Override
            public void click(DialogBase dialog, View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void openUrl(String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI's scheme decides which installed app handles the view intent.
        intent.setData(Uri.parse(fileUrl));
        startActivity(intent);
    }

    public void reloadRequest() {
        // Reachability is checked again on each press: offline keeps the dialog shown and does
        // nothing else; online hides it, restores the overlay, restarts the animations and repeats
        // the config request with a newly chosen header.
        dialogNoReachView.setVisibility(ReachabilityUtil.isReachable(this) ? View.INVISIBLE : View.VISIBLE);
        if (ReachabilityUtil.isReachable(this)) {
            showLoadingUI();
            requestEnvRandom();
        }
    }

    public void showLoadingUI() {
        resetUI();
        startAnimate();
    }

    private void utilityInit() {
        //jsBridgeUtil
        jsBridgeUtil = new JSBridgeUtil(webView, new JSBridgeUtil.JSBridgeCallBack() {
            @Override
            public void jsHandle(String jsEvent, String jsAction, String ext) {
                // The bridge's ext argument is ignored; only event and action reach musicControl.
                musicControl(jsEvent, jsAction);
            }
        });

        bgmPlayerUtil = new BGMPlayerUtil(this, R.raw.bgm);

        reachabilityUtil = new ReachabilityUtil(this);

        reachabilityUtil.monitor(new ReachabilityUtil.ReachabilityCallBack() {
            @Override
            public void onLostNetWork() {
                dialogNoReachView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void musicControl(String jsEvent, String jsAction) {
        // Only the "Music" event with action "on" or "off" has an effect; null, empty or other
        // events and actions are ignored.
        if (jsEvent == null || jsEvent.isEmpty()) {
            return;
        }
        if (jsEvent.equals("Music")) {
            if (jsAction.equals("on")) {
                actionMusicOnAck();
            } else if (jsAction.equals("off")) {
                actionMusicOffAck();
            }
        }
    }

    private void actionMusicOnAck() {
        bgmPlayerUtil.play();
        // Each music change replies to the page with a MusicAck event and stores the flag that
        // onResume reads.
        jsBridgeUtil.evaluateJS("MusicAck", "on", "");
        SharedPreferencesUtils.setParam(this, "isMusicOff", false);
    }

    private void actionMusicOffAck() {
        // When nothing is playing, the off request pauses nothing, replies "on" to the page and
        // stores the flag as false.
        if (bgmPlayerUtil.isPlaying()) {
            bgmPlayerUtil.pause();
            jsBridgeUtil.evaluateJS("MusicAck", "off", "");
            SharedPreferencesUtils.setParam(this, "isMusicOff", true);
        } else {
            jsBridgeUtil.evaluateJS("MusicAck", "on", "");
            SharedPreferencesUtils.setParam(this, "isMusicOff", false);
        }
    }

}
