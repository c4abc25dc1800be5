/*
 * Store calls a game makes through GoatSDK: product prices and the store or review page.
 */
package com.velsavik.sdk.store;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

import java.util.List;
import java.util.Map;

public interface StoreApi {

    void getProductIdDetails(Activity activity, List<String> productIds, GoatIDispatcher<Map<String, GoatSku>> dispatcher);

    void startStore(Activity activity, String packageName, GoatIDispatcher<None> callback);
}
