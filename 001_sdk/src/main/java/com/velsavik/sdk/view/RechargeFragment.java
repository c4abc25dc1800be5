/*
 * Framework-fragment page that runs recharge inside a WebView. onCreate reads the target URL from
 * the arguments, and onAttach keeps the activity and, if it implements ActionCallback, uses it as
 * the host. onViewCreated configures the WebView and hands it to RechargeView.Loader twice, once
 * with the host and once with that URL. Events then flow back out from the page: the page closing
 * its window reports onResult(true) to the host, and progress reaching 100 calls hideLoading.
 */
package com.velsavik.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

public class RechargeFragment extends Fragment {

    private WebView webView;
    private String rechargeUrl;
    protected Activity activity;
    /**
     * Set only while attached to an activity that implements ActionCallback, and cleared in
     * onDetach, so every callback checks it for null.
     */
    private ActionCallback host;


    static Fragment newInstance(Bundle bundle) {
        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        loadArguments(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(activity instanceof  ActionCallback) {
            host = (ActionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * With no arguments, the URL stays null and false is returned; the key read is
     * 'RechargeView.puf'.
     */
    private boolean loadArguments(Bundle bundle) {
        if(null == bundle)
            return false;
        rechargeUrl = bundle.getString("RechargeView.puf");
        GoatLog.infoWithTag(RechargeFragment.class.getSimpleName(),"RechargeSys url: " + rechargeUrl);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext()
                , "goat_recharge_view_sys"), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(ResUtils
                .getViewId(GoatSdkManager.getInstance().getContext(),"goat_recharge_webView"));
        // DOM storage is turned on, the view renders in software, ';GOAT_SDK' is appended to the
        // default user agent, and password saving is turned off.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + ";GOAT_SDK");
        webView.getSettings().setSavePassword(false);
        webView.setWebChromeClient(new ChromeClient(){

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if(null != host) {
                    host.onResult(true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent, the loading shown before the load is hidden and Loader.getUrl()
                // is loaded; onReceivedTitle loads the same URL.
                if(newProgress == 100) {
                    DialogManager.hideLoading();
                    webView.loadUrl(RechargeView.Loader.getUrl());
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webView.loadUrl(RechargeView.Loader.getUrl());
            }
        });

        webView.setWebViewClient(new WebClientBase() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GoatLog.info("Recharge url:" + url);
                if(url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url, RechargeView.Loader.getHeaders());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        if(null != activity &&  null != intent.resolveActivity(activity.getPackageManager())) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        // showLoading here is paired with hideLoading in onProgressChanged. A failure in the host
        // load is only printed, and the URL load below still runs.
        try {
            webView.getSettings().setDomStorageEnabled(true);
            DialogManager.showLoading();
            RechargeView.Loader.load(webView, host);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(null != webView) {
            RechargeView.Loader.load(webView,rechargeUrl);
        }
    }


}
