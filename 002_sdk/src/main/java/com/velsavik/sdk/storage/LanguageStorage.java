/*
 * The language the game set for the SDK (an IETF tag with an underscore, e.g. "en_US"), kept in
 * the SDK's file cache. Until the game sets one, the device's language is used.
 */
package com.velsavik.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;

public class LanguageStorage {

    private static final String GOAT_GAME_LANGUAGE = "goat_game_language";

    public static String getGameLanguage(Context context) {
        if (context == null) {
            return Device.getLanguage();
        }
        String language = Cache.getInstance().getFileCache(context).readString(GOAT_GAME_LANGUAGE, "");
        return TextUtils.isEmpty(language) ? Device.getLanguage() : language;
    }

    public static void setGameLanguage(Context context, String language) {
        Cache.getInstance().getFileCache(context).writeString(GOAT_GAME_LANGUAGE, language);
    }
}
