/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its customer-service system, which has no screen here.
 */
package com.efun.os.global.cs.entrance;

import android.app.Activity;

import java.util.Map;

public class EfunGlobalCsManager {

    public static void startCustomerServiceSystem(Activity activity, Map<String, String> parameters) {
    }
}
