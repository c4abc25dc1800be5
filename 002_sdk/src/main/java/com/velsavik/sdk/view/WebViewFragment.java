/*
 * Full-screen web page fragment that loads the URL from the hosting activity's "URL" intent extra.
 * It enables JavaScript, a bridge named "android" and DOM storage. A chrome client drives the
 * progress bar and title and opens the file chooser. A page client keeps http(s) links in the view
 * and hands other schemes to the system. Back steps through the web history and then finishes the
 * activity, while close always finishes it. A chooser result returns through onActivityResult
 * under request code 5174, which ends the single pending file callback.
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

import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

/**
 * Suppresses the lint warning about enabling JavaScript in onCreateView.
 */
@SuppressLint("SetJavaScriptEnabled")
/**
 * Description : WebViewFragment
 */
public class WebViewFragment extends StackFragment {

    private WebView webView;
    private View backButton;
    private View closeButton;
    private TextView titleView;
    private ProgressBar progressBar;

    private String url;
    /**
     * The file chooser request still waiting for an answer; set in onShowFileChooser and cleared
     * once an answer is given.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * JsBridge
     */
    private JsBridge jsBridge = new JsBridge() {
        @Override
        public void close() {
            super.close();
        }

        @Override
        public void jsAskBack(String data) {
            super.jsAskBack(data);
        }

        @Override
        public String jsAskInfo(String data) {
            return super.jsAskInfo(data);
        }

        @Override
        public void rechargeResult(String data) {
            super.rechargeResult(data);
        }
    };
    /**
     * Chrome client handling file chooser, progress and title.
     */
    private DialogChromeClient chromeClient = new DialogChromeClient() {
        @SuppressWarnings("NullableProblems")
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Any earlier pending request is answered with null, meaning cancelled, before the new
            // one replaces it, so the page is not left waiting.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            // Builds the picker intent from the page's chooser parameters.
            Intent intent = fileChooserParams.createIntent();
            try {
                // Request code 5174 is matched in onActivityResult to deliver the picked files.
                startActivityForResult(intent, 5174);
                return true;
            } catch (ActivityNotFoundException e) {
                // When no picker can start, the callback is dropped and false tells the WebView
                // that no chooser was shown.
                fileChooserCallback = null;
                return false;
            } catch (Exception e) {
                fileChooserCallback = null;
                return false;
            }
        }

        /**
         *
         * @param webView WebView
         * @param newProgress newProgress
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again and sets its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        /**
         *
         * @param webView WebView
         * @param title String
         */
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The page title is shown in the header.
            titleView.setText(title);
        }
    };
    /**
     * Loads http(s) links in place and hands other links to the system.
     */
    private WebViewClient pageClient = new WebViewClient() {
        /**
         *
         * @param webView WebView
         * @param url     String
         * @return boolean
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // http and https links load inside this view. Other links, such as a "mailto:" link,
            // are sent to the system as ACTION_VIEW.
            if (isHttpUrl(url)) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK lets the external app open as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A link with no app to handle it is logged and ignored instead of crashing.
                    Logger.error("WebViewFragment no activity to open link");
                }
            }
            // Always returns true, so the WebView never loads the URL by itself; http links are
            // loaded by the explicit loadUrl call above.
            return true;
        }

        /**
         *
         * @param webView WebView
         * @param request WebResourceRequest
         * @return boolean
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The request-based overload reads the URL string and uses the same rules as the
            // string overload.
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(webView, url);
        }

        /**
         *
         * @param webView WebView
         * @param url     String
         * @param facIcon Bitmap
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
            super.onPageStarted(webView, url, facIcon);

        }

        /**
         *
         * @param webView WebView
         * @param url     String
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    };

    /**
     * navClickListener
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back steps through the page history first, and finishes the activity only when there
            // is none left.
            if (v.equals(backButton)) {
                // back button
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (v.equals(closeButton)) {
                // close button
                if (getActivity() != null) {
                    // Close finishes the activity at once, whatever the web history holds.
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * onCreateView
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutResId(getContext(), "goat_sdk_fragment_web"), container, false);
        webView = (WebView) view.findViewById(ResUtils.getIdResId(getContext(), "webView"));
        // JavaScript and the bridge are turned on only from API 17 (JELLY_BEAN_MR1) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsBridge, "android");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(pageClient);

        if (getActivity() != null) {
            // The page address comes from the activity's "URL" extra. Without an activity, url
            // stays null.
            url = getActivity().getIntent().getStringExtra("URL");
        }
        backButton = view.findViewById(ResUtils.getIdResId(getContext(), "btnBack"));
        closeButton = view.findViewById(ResUtils.getIdResId(getContext(), "btnClose"));
        titleView = (TextView) view.findViewById(ResUtils.getIdResId(getContext(), "txtTitle"));

        backButton.setOnClickListener(navClickListener);
        closeButton.setOnClickListener(navClickListener);

        progressBar = (ProgressBar) view.findViewById(ResUtils.getIdResId(getContext(), "progress_web_loading"));

        // Runs after the whole view is set up, so progress and title callbacks find their views
        // ready.
        webView.loadUrl(url);
        return view;
    }

    /**
     * is http url
     *
     * @param str String
     * @return boolean
     */
    private boolean isHttpUrl(String str) {
        // A null or empty string is not treated as an http link.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.startsWith("http") || str.startsWith("https");
    }

    /**
     * onActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.error("WebViewDialog onActivityResult requestCode: " + requestCode);
        // Only the file chooser request is handled; other request codes are only logged.
        if (requestCode == 5174) {
            // With no pending request, a late result is ignored.
            if (fileChooserCallback == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult gives the chosen URIs, or null when the user cancels; either is
                // passed straight to the page.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileChooserCallback.onReceiveValue(result);
            }
            // Cleared after handling, so the next onShowFileChooser starts with no pending
            // request.
            fileChooserCallback = null;
        }
    }
}
