package com.velsavik.sdk.auth;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.util.ResUtils;

/**
 * The DES key and the marker ending the values a previous SDK stored encrypted on the device
 * (read by EfunAccountHelper). Both are the game's settings, string resources like its other
 * goat_games_* values: goat_games_des_key and goat_games_des_marker ("" when the game sets none).
 */
public class DesKeyStore {

    public static String getKey() {
        return ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_des_key");
    }

    public static String getCipherMarker() {
        return ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_des_marker");
    }
}
