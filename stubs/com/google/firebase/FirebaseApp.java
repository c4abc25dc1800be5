/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase common): the default app.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Ignores the context and never answers null, unlike Firebase, which returns null when no default
 * options can be loaded.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
