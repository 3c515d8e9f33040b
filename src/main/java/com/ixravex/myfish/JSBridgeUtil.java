/*
 * Connects a WebView page and native code in both directions. The constructor registers an
 * AndroidToJs object under the name "android", so page script calling android.callNative(...)
 * hands its three strings to the callback. The public evaluateJS posts a script that calls the
 * page's onRecvNative with escaped arguments and ignores the result.
 */
package com.ixravex.myfish;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class JSBridgeUtil {
    private WebView webView;

    private JSBridgeCallBack callBack;

    public JSBridgeUtil(WebView webview, JSBridgeCallBack callback) {
        webView = webview;
        callBack = callback;
        webview.addJavascriptInterface(new AndroidToJs(), "android");
    }

    public interface JSBridgeCallBack {
        public void jsHandle(String command, String action, String ext);
    }
    public class AndroidToJs {
        @JavascriptInterface
        public void callNative(String command, String action, String ext) {
            // Calls from page script arrive on a WebView background thread, not the UI thread.
            // With a null callback they are dropped.
            if (callBack != null) callBack.jsHandle(command, action, ext);
        }
    }

    private void evaluateScriptJS(final String javascript) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The string goes in unescaped as setTimeout's first argument, so it must be a
                // function expression or reference.
                String execute = String.format("setTimeout(%s, 1);", javascript);
                webView.evaluateJavascript(execute, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJS(String value) {
        if (value == null) {
            // With null, String.format writes the word null, so the page receives the string
            // 'null'.
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again: it's becomes it\'s, not it\\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    private void evaluateJS(final String function, final String command, final String action, final String ext) {
        // WebView calls must run on the UI thread. Command "a", action "it's", ext "b" gives
        // setTimeout(function(){onRecvNative('a','it\'s','b');}, 1);
        webView.post(new Runnable() {
            @Override
            public void run() {
                String execute = String.format("setTimeout(function(){%s('%s','%s','%s');}, 1);", function,
                        escapeJS(command), escapeJS(action), escapeJS(ext));
                webView.evaluateJavascript(execute, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
    }

    public void evaluateJS(String command, String action, String ext) {
        // Every public call targets the page's global onRecvNative function.
        evaluateJS("onRecvNative", command, action, ext);
    }
}
