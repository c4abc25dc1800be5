/*
 * Shows a full-screen dialog that hosts a web view, gives the loaded page a JavaScript bridge, and
 * passes login, device and app metadata into the page. openUrl records the page's origin, loads
 * the page and shows the dialog. When a page on that same origin reports its title, the chrome
 * client runs the variable script that was built at construction. Page scripts call the bridge to
 * close the dialog, go back, forward a consume request to the dispatcher, or fetch an info JSON
 * that is also pushed back into the page. File picks started by the chrome client finish when
 * onActivityResult gets the matching request code.
 */
package com.velsavik.sdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.view.KeyboardAdjuster;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewDialog extends DefaultDialog {
    /**
     * These are the request codes for the two file-chooser paths. onActivityResult uses them to
     * decide which pending callback to complete, so they must not clash with other requests the
     * host activity starts.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;
    private WebView webview;
    private Activity activity;
    private WebDispatcher jsIDispatcher;

    /**
     * Bound to the main looper, so work posted from JavaScript bridge calls (which the platform
     * runs off the UI thread) reaches the web view on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once in the constructor, so it carries the token and user id of whoever was logged in
     * at that time, not at injection time.
     */
    private String requestJsString;
    /**
     * Origin of the URL last passed to openUrl. onReceivedTitle injects requestJsString only into
     * pages whose origin equals this value.
     */
    private String allowedOrigin;

    /**
     * Pending file-pick callbacks: a single-Uri one from the older openFileChooser path and a
     * Uri-array one from onShowFileChooser. Each is set while a pick is outstanding and cleared
     * once it is answered.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallback5;

    private ProgressBar mProgressBar;

    public WebViewDialog(Activity activity, WebDispatcher jsIDispatcher) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.requestJsString = makeJsVars();
        this.jsIDispatcher = jsIDispatcher;
        // The web view must exist before the progress bar is added to it and before it becomes the
        // content view.
        this.webview = createWebView(activity, activity.getWindow().getDecorView());

        mProgressBar =
                new ProgressBar(
                        activity, null, android.R.attr.progressBarStyleHorizontal);
        ViewGroup.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        mProgressBar.setLayoutParams(params);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.goat_custom_web_progress);
        mProgressBar.setProgressDrawable(drawable);
        webview.addView(mProgressBar);

        setContentView(webview);
        KeyboardAdjuster.attachTo(webview);
        setCancelable(true);
        // webChromeClient is a field initializer, and Java runs those before this constructor
        // body, so it is already set here.
        webview.setWebChromeClient(webChromeClient);
    }

    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            // A value of 100 means the load has finished, so the bar is hidden. Any lower value
            // shows the bar again if an earlier load hid it.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Origins include the port, so a page matches only if its scheme, host and port all
            // equal what openUrl recorded. A null origin never matches.
            String origin = originOf(view.getUrl());
            if (origin != null && origin.equals(allowedOrigin)) {
                view.loadUrl(requestJsString);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // WebView allows only one outstanding pick. Answering the older callback with null
            // releases it before the new one takes its place.
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
                mFilePathCallback5 = null;
            }

            mFilePathCallback5 = filePathCallback;

            Intent i = fileChooserParams.createIntent();
            i.setType("image/*");
            try {
                activity.startActivityForResult(i, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException localActivityNotFoundException) {
                // Returning false tells WebView the chooser was not shown, so the callback is not
                // kept for a later result.
                mFilePathCallback5 = null;
                return false;
            } catch (Exception localException) {
                mFilePathCallback5 = null;
                return false;
            }
            // Returning true commits to answering the callback; that happens in onActivityResult
            // under FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5.
            return true;
        }

        // Older single-file path. If the launch fails, the exception is swallowed and
        // mFilePathCallback stays set until a later result or pick replaces it.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mFilePathCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            try {
                activity.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
            } catch (Exception e) {
            }
        }
    };



    private WebView createWebView(Context context, View rootView) {
        // Anonymous subclass that overrides the bridge methods, each marked @JavascriptInterface
        // so page scripts can call them.
        return new DefaultWebView(context) {
            @JavascriptInterface
            @Override
            public void close() {
                WebViewDialog.this.dismiss();
            }

            @JavascriptInterface
            @Override
            public void jsAskBack(String param) {
                // Routed through mGoBack because bridge calls arrive off the UI thread, and
                // history navigation must run on it.
                mGoBack();
            }

            @JavascriptInterface
            @Override
            public void jsAskConsume(String s) {
                // Dialogs opened through the manager's openUrl get a null dispatcher, so consume
                // requests from those pages are dropped.
                if (jsIDispatcher != null) {
                    jsIDispatcher.jsAskConsume(s);
                }
            }


            @JavascriptInterface
            @Override
            public String jsAskInfo(String s) {
                // Returns the info JSON to the caller synchronously and also queues a call that
                // pushes it into the page.
                return sendJSInfo(s, handler, webview);
            }
        };
    }

    /**
     * Runs on the main thread. It steps back in page history while there is any, and otherwise
     * closes the dialog, so a back request on the first page dismisses it.
     */
    private void mGoBack() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null && (webview.canGoBack())) {
                    webview.goBack();
                } else {
                    dismiss();
                }

            }
        });
    }

    private static String originOf(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) return null;
        return (uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort()).toLowerCase(Locale.ROOT);
    }

    /**
     * Returns a javascript: URL that defines global variables in the page when it is loaded. Each
     * value is placed verbatim between single quotes. appId falls back to the package name when
     * the GOAT_APP_ID metadata is empty or null.
     */
    private String makeJsVars() {
        String authorization = AuthManager.currentLoginUser(activity).getToken();
        String advertisingId = Device.get(3);
        String deviceId = Device.get(4);
        MetaData metaData = MetaData.getInstance(activity);
        String gameId = metaData.getGameId();
        String appId = metaData.getValue("GOAT_APP_ID");
        String userId = AuthManager.currentLoginUser(activity).getUserId();

        if (TextUtils.isEmpty(appId)) {
            appId = activity.getPackageName();
        }

        String result = "javascript:var authorization=('" + authorization + "');" +
                "var userId =('" + userId + "');" +
                "var deviceType =('android');" +
                "var deviceId =('" + deviceId + "');" +
                "var language =('" + Device.get(7) + "');" +
                "var gameId=('" + gameId + "');" +
                "var appId=('" + appId + "');" +
                "var advertisingId='" + advertisingId + "'";

        return result;
    }

    /**
     * Collects login, device, app and role fields into a JSON object, queues a call to the page's
     * sendJSInfo function with it, and returns the same JSON text. If the web view is null, it
     * returns an empty string and posts nothing.
     */
    private String sendJSInfo(String s, Handler handler, final WebView webView) {
        if (webView == null) return "";
        String authorization = AuthManager.currentLoginUser(activity).getToken();
        String deviceType = Build.MODEL;
        String deviceSystemVersion = Build.VERSION.RELEASE;
        String advertisingId = Device.get(3);
        String ip = Device.get(5);
        String deviceId = Device.get(4);
        String androidId = Device.get(2);
        String language = Device.get(7);
        String appVersion = Device.get(10);
        // Seconds since the epoch, from integer division: 12345678 ms becomes "12345".
        String timestamp = System.currentTimeMillis() / 1000 + "";

        MetaData metaData = MetaData.getInstance(activity);
        String gameId = metaData.getGameId();
        String platform = metaData.getValue("GOAT_PLATFORM");
        String appId = metaData.getValue("GOAT_APP_ID");

        if (TextUtils.isEmpty(appId)) {
            appId = activity.getPackageName();
        }

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("apiversion", "v2");
        userInfo.put("authorization", authorization);
        userInfo.put("deviceType", "android");
        userInfo.put("deviceId", deviceId);
        userInfo.put("androidId", androidId);
        userInfo.put("advertisingId", advertisingId);
        userInfo.put("language", language);
        userInfo.put("deviceName", deviceType);
        userInfo.put("deviceOsVersion", deviceSystemVersion);
        userInfo.put("ip", ip);
        userInfo.put("timestamp", timestamp);
        userInfo.put("appVersion", appVersion);
        // These keys always carry the literal values written here, on every call.
        userInfo.put("sign", "");
        userInfo.put("oaid", "");
        userInfo.put("serial", "serial");
        userInfo.put("sdkVersion", Device.get(13));
        userInfo.put("gameId", gameId);
        userInfo.put("platform", platform);
        userInfo.put("appId", appId);
        userInfo.put("cid", "0");
        userInfo.put("aid", "0");
        userInfo.put("oid", "0");
        userInfo.put("userId", AuthManager.currentLoginUser(activity).getUserId());
        GoatRole goatRole = AuthManager.currentLoginRole();
        // Role and server keys appear only when a role is logged in; otherwise the JSON leaves
        // them out instead of holding nulls.
        if (goatRole != null) {
            userInfo.put("roleId", goatRole.getGoatRoleId());
            userInfo.put("roleName", goatRole.getGoatRoleName());
            userInfo.put("roleLevel", "" + goatRole.getGoatRoleLevel());
            userInfo.put("serverId", goatRole.getGoatServerId());
            userInfo.put("serverName", goatRole.getGoatServerName());
        }

        JSONObject object = new JSONObject(userInfo);

        String userInfoString = object.toString();

        Log.e("WebView", "sendJSInfo");

        final String finalTriggerString = userInfoString;
        // The load is queued on the main looper because this method runs on the bridge thread.
        // runOnUiThread then runs the load at once, since it is already on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("WebView", "sendJSInfo : handler");
                        webView.loadUrl("javascript:sendJSInfo(" + finalTriggerString + ")");
                    }
                });
            }
        });

        return object.toString();
    }

    @Override
    public void dismiss() {
        // Also clears both of the manager's dialog references, so once any dialog is dismissed,
        // neither dialog receives forwarded activity results.
        super.dismiss();
        WebViewDialogManager.getInstance().destroy();
    }

    /**
     * Completes whichever pick matches requestCode. On the older path, a cancelled pick or missing
     * data gives null; on the array path, parseResult handles both cases. Each callback is cleared
     * afterwards so the next pick starts fresh.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mFilePathCallback) return;

            Uri result = null;

            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;

        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == mFilePathCallback5) return;

            // On older releases the array callback is dropped without an answer, since parseResult
            // exists only from Lollipop onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFilePathCallback5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }

            mFilePathCallback5 = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Hides the status bar and sets immersive flags once the window exists;
        // onWindowFocusChanged applies them again later.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= 4096;
        }


        window.getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system can clear UI flags when the window loses focus, so they are set again on
        // every focus change. From KitKat onward, the sticky immersive flag keeps the bars hidden
        // after a swipe reveals them.
        super.onWindowFocusChanged(hasFocus);
        int flag;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public void openUrl(String url) {
        // The origin is recorded before loading so that the first onReceivedTitle already compares
        // against this page.
        allowedOrigin = originOf(url);
        webview.loadUrl(url);
        this.show();
    }

}
