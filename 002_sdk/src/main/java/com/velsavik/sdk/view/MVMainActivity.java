package com.velsavik.sdk.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Window for the SDK's pages opened by GoatSdk.openUrl/openWebView: extra "winType" picks the page
 * ("Web": WebViewFragment, which loads extra "URL").
 */
public class MVMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"Web".equals(getIntent().getStringExtra("winType"))) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new WebViewFragment())
                    .commit();
        }
    }
}
