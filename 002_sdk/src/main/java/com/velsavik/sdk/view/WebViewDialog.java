/*
 * Shows a full-screen dialog that hosts a WebView. loadUrlAndShow records the host of its URL,
 * loads the URL and shows the dialog. Whenever a page title arrives on that same host, a
 * javascript: URL defines session and device variables for the page. Page scripts call back
 * through the DefaultWebView hooks: close dismisses, jsAskBack goes back or dismisses, and
 * jsAskInfo builds a signed JSON payload. File picks return through handleActivityResult, which
 * the host Activity must forward to, and every dismissal releases WebPageController.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.internal.WebPageController;
import com.velsavik.sdk.util.AppInfoUtil;
import com.velsavik.sdk.util.DeviceUtil;
import com.velsavik.sdk.util.IpUtil;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.Md5Utils;
import com.velsavik.sdk.util.ResUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewDialog extends BaseDialog {

    private WebView webView;

    private Activity activity;
    /**
     * Host of the URL last passed to loadUrlAndShow, or null; onReceivedTitle injects the init
     * script only when the current page's host equals it.
     */
    private String trustedHost;

    private ProgressBar progressBar;

    /**
     * Callback answered under request code 5173 in handleActivityResult and cleared once it has
     * been answered.
     */
    private ValueCallback<Uri> uploadMessage;

    private ValueCallback<Uri[]> uploadMessageLollipop;

    /**
     * JavaScript interface calls arrive off the main thread, so work that touches the WebView or
     * the dialog is posted here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private DialogChromeClient chromeClient = new DialogChromeClient() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser still waiting from an earlier call is answered with null before the new
            // callback replaces it.
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(null);
                uploadMessageLollipop = null;
            }

            uploadMessageLollipop = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            // The chooser intent built from the params is narrowed to images before it is started.
            intent.setType("image/*");

            try {
                // 5174 must match the branch in handleActivityResult; returning false after a
                // failed start tells the WebView that no chooser is open.
                activity.startActivityForResult(intent, 5174);
            } catch (ActivityNotFoundException e) {
                uploadMessageLollipop = null;
                return false;
            } catch (Exception e) {
                uploadMessageLollipop = null;
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value makes it visible again and sets its
            // progress, so each new load brings the bar back.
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
            // inject the session values only on the host opened by loadUrlAndShow
            String current = view.getUrl();
            // The host check keeps the variables off pages on other hosts; because it runs on
            // every title received on the matching host, each reload gets the variables again.
            if (current != null && trustedHost != null && trustedHost.equals(Uri.parse(current).getHost())) {
                view.loadUrl(buildInitScript());
            }
        }
    };

    public WebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;

        View decorView = activity.getWindow().getDecorView();
        webView = createWebView(activity, decorView);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // A horizontal bar 5 px high is added as a child of the WebView itself, so it sits over
        // the page.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
        progressBar.setProgressDrawable(activity.getResources().getDrawable(ResUtils.getDrawableResId(activity, "goat_custom_web_progress")));
        webView.addView(progressBar);
        setContentView(webView);

        // Keeps the WebView sized to the area above the soft keyboard.
        KeyboardAdjuster.attachTo(webView);

        setCancelable(true);

        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void dismiss() {
        // WebPageController is released on every dismissal, including close from the page and
        // jsAskBack when there is no history left.
        super.dismiss();
        Logger.error("WebViewDialog dismiss");
        WebPageController.getInstance().release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI flags are reapplied on each focus change, with a separate set below API 19,
        // because the system can clear them while the dialog is unfocused.
        int uiOptions = Build.VERSION.SDK_INT >= 19 ? 0x1706 : 0x707;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().addFlags(0x08000000);//Translucent navigation bar
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From KitKat on the dialog uses sticky immersive mode; older versions get low-profile
        // mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public void loadUrlAndShow(String url) {
        // A null URL leaves trustedHost null, which turns off the init script injection.
        trustedHost = url == null ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
        show();
    }

    /**
     * Builds one javascript: URL that declares eight global variables from the session store,
     * environment config and device utilities; for example, a user id of 42 becomes var userId
     * =('42'); in the script.
     */
    static String buildInitScript() {
        String userId = UserSessionStore.getInstance().getUserId();
        String deviceId = UserSessionStore.getInstance().getDeviceUuid();
        String gameId = EnvironmentConfig.getInstance().getGameId();
        String appId = AppInfoUtil.getAppId(GoatSdk.getInstance().getAppContext());
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append("var authorization=('" + UserSessionStore.getInstance().getUserToken() + "');");
        sb.append("var userId =('" + userId + "');");
        sb.append("var deviceType =('" + "android" + "');");
        sb.append("var deviceId =('" + deviceId + "');");
        sb.append("var language =('" + DeviceUtil.getLanguage() + "');");
        sb.append("var gameId" + "=('" + gameId + "');");
        sb.append("var appId" + "=('" + appId + "');");
        sb.append("var advertisingId" + "='" + UserSessionStore.getInstance().getAdvertisingId() + "'");

        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context, View decorView) {
        // The anonymous subclass routes the page's close, back and info requests to this dialog.
        DefaultWebView defaultWebView = new DefaultWebView(context) {
            @Override
            protected void close() {
                dismiss();
            }

            @Override
            void jsAskBack(String msg) {
                Logger.error("WebViewDialog doJsAskBack msg: " + msg);
                goBackOrDismiss();
            }

            @Override
            String jsAskInfo(String msg) {
                Logger.error("WebViewDialog doJsAskInfo action: " + msg);
                return buildJsInfo(msg);
            }
        };

        return defaultWebView;
    }

    private void goBackOrDismiss() {
        // Steps back in WebView history while any is left, and dismisses the dialog once none
        // remains.
        mainHandler.post(new Runnable() {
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
     * Collects device, app, user, role and server values into a flat map of strings, then
     * serialises it with JSONObject.
     */
    private String buildJsInfo(String data) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceType", "android");
        map.put("deviceId", UserSessionStore.getInstance().getDeviceUuid());
        map.put("androidId", DeviceUtil.getAndroidId(GoatSdk.getInstance().getAppContext()));
        map.put("advertisingId", UserSessionStore.getInstance().getAdvertisingId());
        map.put("language", DeviceUtil.getLanguage());

        String platform = EnvironmentConfig.getInstance().getPlatform();
        map.put("platform", platform);
        String gameId = EnvironmentConfig.getInstance().getGameId();
        map.put("gameId", gameId);
        map.put("appId", AppInfoUtil.getAppId(GoatSdk.getInstance().getAppContext()));
        map.put("appVersion", AppInfoUtil.getAppVersion(GoatSdk.getInstance().getAppContext()));
        map.put("deviceName", DeviceUtil.getDeviceName());
        map.put("deviceOsVersion", DeviceUtil.getOsVersion());
        map.put("userId", UserSessionStore.getInstance().getUserId());
        map.put("roleId", UserSessionStore.getInstance().getRoleId());
        map.put("roleName", UserSessionStore.getInstance().getRoleName());
        map.put("roleLevel", UserSessionStore.getInstance().getRoleLevel());
        map.put("serverId", UserSessionStore.getInstance().getServerId());
        map.put("serverName", UserSessionStore.getInstance().getServerName());
        String ip = IpUtil.getIpAddress();
        map.put("ip", ip);
        String ts = (System.currentTimeMillis() / 1000) + "";
        map.put("timestamp", ts);
        Logger.info("no sign: "+ gameId+platform +ip+ts);
        map.put("sign", Md5Utils.md5(gameId + platform + ip + ts));
        map.put("authorization", UserSessionStore.getInstance().getUserToken());

        JSONObject jsonObject = new JSONObject(map);
        final String json = jsonObject.toString();

        // The payload carries the user token, so it is not written to the log
        Logger.error("sendJSInfo");
        // The JSON is pushed into the page's sendJSInfo function on the main thread and also
        // returned, so the script receives it both ways.
        if (webView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:sendJSInfo(" + json + ")");
                }
            });
        }

        return json;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.error("WebViewDialog onActivityResult requestCode: " + requestCode);
        // A missing intent or a result other than RESULT_OK gives the page a null Uri.
        if (requestCode == 5173) {
            if (uploadMessage == null) {
                return;
            }
            Uri data = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                data = intent.getData();
            }
            uploadMessage.onReceiveValue(data);
            uploadMessage = null;

        } else if (requestCode == 5174) {
            if (uploadMessageLollipop == null) {
                return;
            }

            // FileChooserParams.parseResult exists only from Lollipop; below that, the callback is
            // cleared without being called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }

            uploadMessageLollipop = null;
        }
    }
}
