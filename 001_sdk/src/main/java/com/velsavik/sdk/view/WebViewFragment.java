/*
 * Fragment that shows a full-page WebView for the URL in the host activity's 'URL' intent extra,
 * with its own title, progress bar and back and close buttons. onCreateView sets up the WebView,
 * the JavaScript bridge, the chrome and page clients and the buttons, then starts loading. The
 * chrome client keeps the title and progress bar in step with the page and launches file pickers,
 * whose results come back through onActivityResult under request code 5174. The page client keeps
 * http links in the WebView and hands other schemes to the system.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment{
    private View backButton;
    private View closeButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(getContext(),"goat_sdk_fragment_web"),container,false);
        webView = view.findViewById(ResUtils.getViewId(getContext(),"webView"));

        // JavaScript and the bridge, which pages see as 'android', are enabled only on API 17 and
        // above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsBridge, "android");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        if(getActivity() != null){
            url = getActivity().getIntent().getStringExtra("URL");
        }
        backButton = view.findViewById(ResUtils.getViewId(getContext(),"btnBack"));
        closeButton = view.findViewById(ResUtils.getViewId(getContext(),"btnClose"));
        titleView = view.findViewById(ResUtils.getViewId(getContext(),"txtTitle"));
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        progressBar = view.findViewById(ResUtils.getViewId(getContext(),"progress_web_loading"));
        webView.loadUrl(url);
        return view;
    }

    /**
     * Each override defers to JsBridge unchanged.
     */
    private JsBridge jsBridge = new JsBridge() {
        @Override
        public void close() {
            super.close();
        }

        @Override
        public void jsAskBack(String json) {
            super.jsAskBack(json);
        }

        @Override
        public String jsAskInfo(String json) {
            return super.jsAskInfo(json);
        }

        @Override
        public void rechargeResult(String json) {
            super.rechargeResult(json);
        }
    };

    /**
     * Pending file-chooser callback. At most one is held at a time, and it is cleared once
     * answered or when launching the picker fails.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private ChromeClient chromeClient = new ChromeClient() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser that is still waiting is answered with null first, so the WebView is not
            // left hanging; then the new callback is kept and the picker intent is launched. If
            // launching throws, the callback is dropped and false is returned, telling the WebView
            // the chooser was not shown.
            if (WebViewFragment.this.filePathCallback != null) {
                WebViewFragment.this.filePathCallback.onReceiveValue(null);
                WebViewFragment.this.filePathCallback = null;
            }

            WebViewFragment.this.filePathCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 5174);
            } catch (ActivityNotFoundException e) {
                WebViewFragment.this.filePathCallback = null;
                return false;
            } catch (Exception e) {
                WebViewFragment.this.filePathCallback = null;
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if it was hidden and sets
            // its progress, so a new load brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    };

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Non-http URLs open through an ACTION_VIEW intent in a new task, and a missing
            // handler is only logged; http URLs load in this WebView. The method returns true in
            // both cases.
            if(!isHttpUrl(s)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    GoatLog.error("WebViewFragment no activity for url: " + s);
                }
            } else {
                webView.loadUrl(s);
            }
            return true;
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            return shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private boolean isHttpUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        } else {
            return url.startsWith("http") || url.startsWith("https");
        }
    }

    /**
     * Back steps through the WebView history and finishes the activity once there is none left;
     * close finishes the activity straight away.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.equals(backButton)){
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if(getActivity() != null){
                    getActivity().finish();
                }
            }else if(view.equals(closeButton)){
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Only request code 5174 is handled. The picker result is parsed into URIs and passed to the
     * waiting callback on API 21 and above, and the callback is cleared either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoatLog.error("WebViewDialog onActivityResult requestCode: " + requestCode);
        if(requestCode == 5174) {
            if(null == filePathCallback)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            filePathCallback = null;
        }

    }
}
