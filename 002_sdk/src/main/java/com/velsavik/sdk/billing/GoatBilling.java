/*
 * Verifies a Google Play purchase receipt with the server through a process-wide singleton,
 * retrying on errors. verifyPaymentWithoutOrderId counts each attempt in shared state and posts
 * the HTTP call to the UI thread. It wraps the caller's callback so that failures and successes
 * pass straight through, while errors start another attempt. After three attempts the caller gets
 * an error instead. Call resetCurRetryTimes before a new verification, because the verification
 * path never clears the counter.
 */
package com.velsavik.sdk.billing;

import android.app.Activity;

import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.reflect.TypeToken;

public class GoatBilling {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GoatBilling INSTANCE;
    public static final String TAG = "GPB";
    private GoatBilling() {}

    public static GoatBilling getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatBilling.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatBilling();
                }
            }
        }
        return INSTANCE;
    }

    private int curRetryTimes = 0;
    private static  final int maxRetryTimes = 3;

    public void resetCurRetryTimes() {
        curRetryTimes = 0;
    }

    public void verifyPaymentWithoutOrderId(Activity activity, String transactionId, String signature, String receiptData, GoatIDispatcherCallback<OrderInfo> goatCallback) {
        // The count goes up before the check, so with a limit of 3, calls 1 to 3 send a request
        // and call 4 reports the error without contacting the server.
        curRetryTimes = curRetryTimes + 1;
        if (curRetryTimes > maxRetryTimes) {
            GoatIDispatcherManager.getInstance().onError(goatCallback, new Exception("Server exception,please concat us"));
        } else {
            GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {

                @Override
                public void onFailure(int code, String message) {
                    GoatIDispatcherManager.getInstance().onFailure(goatCallback, code, message);
                }

                // Errors trigger another verification attempt until the retry limit is reached
                @Override
                public void onError(Exception e) {
                    verifyPaymentWithoutOrderId(activity, transactionId, signature,
                            receiptData, goatCallback);
                }

                @Override
                public void onSuccess(String msg, OrderInfo data) {
                    GoatIDispatcherManager.getInstance().onSuccess(goatCallback, msg, data);
                }

            };
            // The request is started on the UI thread whichever thread calls this, including
            // retries triggered from onError.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoatHttpApi.verifyReceiptDataWithOrderId(activity, new VerifyReceiptDataWithOrderId(transactionId,
                                    signature, receiptData, "GooglePlay"), callback,
                            new TypeToken<Resp<OrderInfo>>() {
                            }
                    );

                }
            });
        }
    }


}
