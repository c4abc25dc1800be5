/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its customer-service system; the parameters it was opened with are kept.
 */
package com.efun.os.global.cs.entrance;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class EfunGlobalCsManager {

    private static Map<String, String> lastParameters;

    public static void startCustomerServiceSystem(Activity activity, Map<String, String> parameters) {
        lastParameters = new HashMap<>(parameters);
    }

    public static Map<String, String> getLastParameters() {
        return lastParameters;
    }
}
