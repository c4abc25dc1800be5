/*
 * Shows web pages in a full-screen dialog built around a DefaultWebView, with a thin progress bar,
 * keyboard-aware resizing and an image file chooser. loadUrl records the requested host, starts
 * the load and shows the dialog. Each time a page on that host reports its title, the javascript:
 * URL from buildInitScript defines session and device variables in the page. Page hooks wired in
 * createWebView close the dialog, go back, or request a JSON of device, game, role and session
 * fields with a sign field. File chooser results complete only when the host activity forwards
 * onActivityResult, and dismissing shows the toolbar through ToolbarManager.
 */
package com.velsavik.sdk.view;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.velsavik.sdk.internal.GameConfig;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.ToolbarManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ActivityUtils;
import com.velsavik.sdk.util.DeviceInfo;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.Md5Utils;
import com.velsavik.sdk.util.NetworkUtils;
import com.velsavik.sdk.util.ResUtils;

/**
 * internal webview page.
 */
public class WebViewDialog extends BaseDialog {

    /**
     * Created in the constructor by createWebView and used as the whole dialog content, with the
     * progress bar as its child.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private ValueCallback<Uri> fileCallback; // 5.0 以下
    private ValueCallback<Uri[]> fileCallbacks; // 5.0 及以上
    /**
     * WebView calls coming from the page hooks are posted to this main-thread handler, since a
     * WebView must be driven from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The file chooser is launched from this activity, so its onActivityResult must be forwarded
     * to this dialog.
     */
    private Activity activity;
    /**
     * Host of the URL last given to loadUrl; session variables are injected only into pages on
     * this host, and null turns injection off.
     */
    private String trustedHost;

    @Override
    public void dismiss() {
        super.dismiss();
        GoatLog.error("WebViewDialog dismiss");
        // After the dialog closes, the toolbar is shown through ToolbarManager.
        ToolbarManager.getInstance().showToolbar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change because the system can clear the hide-navigation flags
        // when the user brings the bars back.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // IMMERSIVE_STICKY exists from KitKat on; older releases fall back to LOW_PROFILE, which
        // only dims the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(flag);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The fullscreen window flag and the immersive UI flags set up the first full-screen
        // state; onWindowFocusChanged keeps it afterwards.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(flag);

    }


    public WebViewDialog(Activity context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);


        activity = context;
        webView = createWebView(context, context.getWindow().getDecorView());
        // 进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is full width and 5 px tall, and it is added as a child of the WebView so it
        // sits over the page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        progressBar.setLayoutParams(params);
        Drawable draw = context.getResources().getDrawable(ResUtils.getDrawableId(context, "goat_custom_web_progress"));
        progressBar.setProgressDrawable(draw);
        webView.addView(progressBar);

        setContentView(webView);
        // Attached after setContentView, so the WebView already has the layout params that the
        // adjuster reads and resizes.
        KeyboardHeightAdjuster.attach(webView);

        setCancelable(true);
        // chromeClient is a field initializer, so it is already set when the constructor body
        // reaches this line.
        webView.setWebChromeClient(chromeClient);
    }

    private GoatWebChromeClient chromeClient = new GoatWebChromeClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Any earlier pending callback receives null first, so that request ends before the
            // new one replaces it.
            if (null != fileCallbacks) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
            fileCallbacks = filePathCallback;
            Intent i = fileChooserParams.createIntent();
            // The chooser intent is narrowed to images whatever the page asked for.
            i.setType("image/*");
            try {
                // The result comes back only through onActivityResult, matched by
                // REQUEST_CODE_FILE_CHOOSE.
                activity.startActivityForResult(i, REQUEST_CODE_FILE_CHOOSE);
            } catch (ActivityNotFoundException e) {
                // On failure the stored callback is dropped and false is returned, telling WebView
                // this dialog will not answer it.
                fileCallbacks = null;
                return false;
            } catch (Exception e) {
                fileCallbacks = null;
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again, so a later navigation
            // reporting 10 brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // inject the session values into the page as js variables, only on the host opened by loadUrl
            String current = view.getUrl();
            // Hosts are compared exactly: if loadUrl opened host A and the user moves to host B,
            // no script runs there. A page on host A may get the script again with each later
            // title.
            if (current != null && trustedHost != null && trustedHost.equals(Uri.parse(current).getHost())) {
                view.loadUrl(buildInitScript());
            }

        }

    };


    public void loadUrl(String url) {
        // A null URL leaves trustedHost null, which turns off script injection for this load.
        trustedHost = url == null ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
        // show runs right after the load starts, so the dialog appears while the page is still
        // loading.
        show();
    }

    /**
     * Builds a javascript: URL that declares global variables in the page. Values are read from
     * the session stores on each call, so a later injection sees the current session.
     */
    static String buildInitScript() {
        String userId = UserSessionStore.getInstance().getUserId();
        String deviceId = UserSessionStore.getInstance().getDeviceUuid();
        String gameId = GameConfig.getInstance().getGameId();
        String appId = ActivityUtils.getAppId(GoatSdkManager.getInstance().getContext());

        StringBuilder sb = new StringBuilder();
        // Each value is concatenated inside single quotes, so a null from a getter becomes the
        // text null in the script.
        sb.append("javascript:")
                .append("var authorization=('" + UserSessionStore.getInstance().getUserToken() + "');")
                .append("var userId =('" + userId + "');")
                .append("var deviceType =('android');")
                .append("var deviceId =('" + deviceId + "');")
                .append("var language =('" + DeviceInfo.getLanguage() + "');")
                .append("var gameId=('" + gameId + "');")
                .append("var appId=('" + appId + "');")
                .append("var advertisingId='" + UserSessionStore.getInstance().getAdvertisingId() + "'");
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context, View contentView) {
        // The DefaultWebView page hooks are mapped here: close dismisses, back goes back or
        // dismisses, and info requests are answered by sendJsInfo.
        DefaultWebView webView = new DefaultWebView(context) {
            @Override
            protected void onClose() {
                WebViewDialog.this.dismiss();
            }

            @Override
            void onJsAskBack(String action) {
                GoatLog.error("WebViewDialog doJsAskBack msg: " + action);
                // 返回上级，如果上级不存在，则关闭
                goBackOrDismiss();
            }

            @Override
            String onJsAskInfo(String action) {
                GoatLog.error("WebViewDialog doJsAskInfo action: " + action);
                return sendJsInfo(action);
            }
        };
        return webView;
    }

    /**
     * 返回上级，如果上级不存在，则关闭
     */
    private void goBackOrDismiss() {
        // The canGoBack check happens when the posted task runs on the main thread, not when the
        // page made the request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * 返回基本信息
     */
    private String sendJsInfo(String action) {
        // Every request gets the same set of keys, collected from session, device and game config
        // at call time.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", "android");
        params.put("deviceId", UserSessionStore.getInstance().getDeviceUuid());
        params.put("androidId", DeviceInfo.getAndroidId(GoatSdkManager.getInstance().getContext()));
        params.put("advertisingId", UserSessionStore.getInstance().getAdvertisingId());
        params.put("language", DeviceInfo.getLanguage());

        String platform = GameConfig.getInstance().getPlatform();
        params.put("platform", platform);
        String gameId = GameConfig.getInstance().getGameId();
        params.put("gameId", gameId);

        params.put("appId", ActivityUtils.getAppId(GoatSdkManager.getInstance().getContext()));
        params.put("appVersion", ActivityUtils.getAppVersion(GoatSdkManager.getInstance().getContext()));
        params.put("deviceName", DeviceInfo.getDeviceName());
        params.put("deviceOsVersion", DeviceInfo.getOsVersion());

        params.put("userId", UserSessionStore.getInstance().getUserId());
        params.put("roleId", UserSessionStore.getInstance().getRoleId());
        params.put("roleName", UserSessionStore.getInstance().getRoleName());
        params.put("roleLevel", UserSessionStore.getInstance().getRoleLevel());
        params.put("serverId", UserSessionStore.getInstance().getServerId());
        params.put("serverName", UserSessionStore.getInstance().getServerName());

        String ip = NetworkUtils.getLocalIpAddress();
        params.put("ip", ip);
        // The timestamp is in whole seconds: 12345678 ms becomes "12345".
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.put("timestamp", timestamp);
        GoatLog.info("no sign: " + gameId + platform + ip + timestamp);
        // The sign is the MD5 of gameId, platform, ip and timestamp joined with no separator, so
        // any check must rebuild that same concatenation.
        params.put("sign", Md5Utils.md5(gameId + platform + ip + timestamp));

        params.put("authorization", UserSessionStore.getInstance().getUserToken());

        // The JSON is both returned to the caller and pushed to the page's sendJSInfo function on
        // the main thread.
        final String json = new JSONObject(params).toString();
        GoatLog.error("sendJSInfo keys: " + params.keySet());
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The JSON text is inlined as a JavaScript object literal argument.
                    webView.loadUrl("javascript:sendJSInfo(" + json + ")");
                }
            });
        }
        return json;
    }

    /**
     * Must be called from the activity's onActivityResult; request codes other than the two below
     * are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoatLog.error("WebViewDialog onActivityResult requestCode: " + requestCode);
        if (requestCode == REQUEST_CODE_FILE_ALBUM) {
            if (null == fileCallback) {
                return;
            }
            // A cancelled pick or a missing intent delivers null.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSE) {
            if (null == fileCallbacks) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult needs Lollipop and gives null when the pick was cancelled.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallbacks.onReceiveValue(results);
            }
            // Cleared in every case, so the next chooser request starts with no pending callback.
            fileCallbacks = null;
        }
    }

    /**
     * Request codes are matched by value alone, so they must stay distinct from any other codes
     * the activity uses.
     */
    private static final int REQUEST_CODE_FILE_ALBUM = 5173;
    private static final int REQUEST_CODE_FILE_CHOOSE = 5174;
}
