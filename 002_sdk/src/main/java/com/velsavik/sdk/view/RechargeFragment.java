/*
 * Hosts a WebView that loads the recharge page whose address arrives in the fragment arguments.
 * onAttach keeps the host activity as a RechargeCallback when it implements one, and onCreate
 * reads the address. onViewCreated configures the WebView, hands it and the callback to
 * RechargeView.Helper, shows the loading dialog and loads the address. Web links are reloaded with
 * the helper's headers and other schemes go to external apps. Whenever a page on the recharge host
 * finishes or reports a title, the helper's url is loaded into it.
 */
package com.velsavik.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

public class RechargeFragment extends Fragment
{

    /**
     * The bundle must carry the address under "RechargeView.puf"; onCreate reads it from there.
     */
    static Fragment newInstance(Bundle bundle)
    {
        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected Activity hostActivity;
    private RechargeCallback callback;

    private WebView webView;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadArguments(getArguments());
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.hostActivity = activity;
        // Only activities that implement RechargeCallback receive onClose; otherwise callback
        // stays null and the close event is dropped.
        if(activity instanceof RechargeCallback){
            callback = (RechargeCallback) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so WebView events that arrive after detach do not reach the old activity through
        // this field.
        callback =  null;
    }

    /**
     * The session values go only to pages on the recharge url's host.
     */
    private boolean onRechargeHost(WebView view)
    {
        String current = view.getUrl();
        // Compares hosts only, so two addresses that differ just in path match; TextUtils.equals
        // also counts two null hosts as equal.
        return current != null && url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(current).getHost());
    }

    private boolean loadArguments(Bundle bundle)
    {
        // Without arguments url stays null, which makes onRechargeHost false for every page.
        if (bundle == null)
        {
            return false;
        }
        url = bundle.getString("RechargeView.puf");
        Logger.info(RechargeFragment.class.getSimpleName(), "RechargeSys url: " + url);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(
                ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_recharge_view_sys"),
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(
                ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_recharge_webView"));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Mark requests as coming from the SDK
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent += ";GOAT_SDK";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setSavePassword(false);
        webView.setWebChromeClient(new DialogChromeClient()
        {
            @Override
            public void onCloseWindow(WebView window)
            {
                super.onCloseWindow(window);
                if (callback != null)
                {
                    callback.onClose(true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Fires each time a load reaches 100, so the loading dialog is hidden and the
                // helper url loaded once per completed load on the recharge host.
                if (newProgress == 100)
                {
                    ViewNavigator.hideLoading();
                    if (onRechargeHost(view))
                    {
                        webView.loadUrl(RechargeView.Helper.getUrl());
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // Runs apart from progress, so the helper url can be loaded both here and at 100
                // for the same page.
                if (onRechargeHost(view))
                {
                    webView.loadUrl(RechargeView.Helper.getUrl());
                }
            }
        });
        webView.setWebViewClient(new ErrorPageWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.info("Recharge url:" + url);
                // Returning true stops the WebView from loading the link itself; web links are
                // reloaded by hand so the helper's headers go with them.
                if (url.startsWith("http://") || url.startsWith("https://"))
                {
                    view.loadUrl(url, RechargeView.Helper.getHeaders());
                    return true;
                }
                else
                {
                    // Non-web schemes are handed to an external app if one can handle them
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        // resolveActivity skips schemes that no installed app handles, and such
                        // links are dropped silently. True is still returned, so the WebView never
                        // tries to open them.
                        if (hostActivity != null && intent.resolveActivity(hostActivity.getPackageManager()) != null)
                        {
                            startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            @TargetApi(21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // API 21+ form; it converts the request Uri to a string and reuses the handler
                // above.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

            }
        });
        // A failure in showing the loading dialog or binding the callback is only logged, and the
        // page still loads.
        try
        {
            webView.getSettings().setDomStorageEnabled(true);
            ViewNavigator.showLoading();
            RechargeView.Helper.bindCallback(webView, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (webView != null)
        {
            RechargeView.Helper.loadUrl(webView, url);
        }
    }
}
