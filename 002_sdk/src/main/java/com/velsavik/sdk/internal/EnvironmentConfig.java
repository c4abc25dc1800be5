/*
 * Reads the game's settings from string resources of the app context that GoatSdk holds, and keeps
 * them in one process-wide instance. Game id, game key and platform are fetched lazily and cached
 * once a read gives a non-empty value; an empty result is fetched again on the next call. The
 * debug flag is reread on every call until setDebug pins it. The channel getters simply forward to
 * platform and game id.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velsavik.sdk.util.ResUtils;

public class EnvironmentConfig {
    private String gameId;
    private String gameKey;
    private String platform;
    private boolean debug = false;
    private boolean domainGo = false;

    /**
     * Volatile, so a thread that sees the instance through the unlocked check also sees it fully
     * constructed.
     */
    private static volatile EnvironmentConfig instance;

    private boolean debugOverridden = false;

    public static EnvironmentConfig getInstance() {
        if (instance == null) {
            synchronized (EnvironmentConfig.class) {
                if (instance == null) {
                    instance = new EnvironmentConfig();
                }
            }
        }
        return instance;
    }

    public String getGameId() {
        final String value = gameId;
        if (TextUtils.isEmpty(value)) {
            gameId = ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_game_id");
        }
        return gameId;
    }

    public String getGameKey() {
        final String value = gameKey;
        if (TextUtils.isEmpty(value)) {
            // The key is chosen by the debug flag at its first non-empty read and then kept, so a
            // later setDebug does not switch keys.
            if (isDebug()) {
                gameKey = ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_key_debug");
            } else {
                gameKey = ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_key");
            }
        }
        return gameKey;
    }

    public String getPlatform() {
        final String value = platform;
        if (TextUtils.isEmpty(value)) {
            platform = ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_platform");
        }
        return platform;
    }

    /** The channel the game is published in: the platform setting. */
    public String getChannel() {
        return getPlatform();
    }

    public String getChannelId() {
        return getGameId();
    }

    public String getToken() {
        return ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_fire_token");
    }

    public boolean isDebug() {
        final boolean value = debugOverridden;
        // Until setDebug runs, debug is parsed from the resource on every call; parseBoolean gives
        // true only for "true" in any letter case, so a missing or other value means false.
        if (!value) {
            debug = Boolean.parseBoolean(ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_debug"));
        }
        return debug;
    }

    /** The debug setting also picks the sandbox hosts, test-environment notices and response logs. */
    public boolean isSandbox() {
        return isDebug();
    }

    public boolean isTestEnvironment() {
        return isDebug();
    }

    public boolean isLogEnabled() {
        return isDebug();
    }

    /**
     * The app's meta-data GOAT_SERVER_URL (e.g. http://127.0.0.1:8080), which takes the place of
     * the scheme and host of every request URL; null when unset. Read on each call.
     */
    public String getServerUrl() {
        try {
            Context context = GoatSdk.getInstance().getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("GOAT_SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isUseProviderV1() {
        // Unlike the other settings, this is read and parsed anew on every call; the field only
        // keeps the last result.
        domainGo = Boolean.parseBoolean(ResUtils.getString(GoatSdk.getInstance().getAppContext(), "goat_games_domain_go"));
        return domainGo;
    }

    /**
     * Once this is called, isDebug stops reading the resource and returns this value for the life
     * of the instance.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        this.debugOverridden = true;
    }
}
