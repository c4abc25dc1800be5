/*
 * A short example of a Java game's activity: the host's part of starting the SDK, and no more.
 * It starts the SDK once it is created and hands every activity result on to it.
 */
package com.velsavik.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velsavik.sdk.GoatSDK;

public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoatSDK.getInstance().initSDK(getApplication(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoatSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
