package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.velsavik.sdk.util.ResUtils;

public class GameConfig {
    private String gameId;
    private String gameKey;
    private String platform;
    private boolean debug = false;
    private boolean domainGo = false;

    private static volatile GameConfig instance;

    private boolean debugOverridden = false;

    public static GameConfig getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    public String getGameId() {
        final String value = gameId;
        if (TextUtils.isEmpty(value)) {
            gameId = ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_game_id");
        }
        return gameId;
    }

    public String getGameKey() {
        final String value = gameKey;
        if (TextUtils.isEmpty(value)) {
            if (debug) {
                gameKey = ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_key_debug");
            } else {
                gameKey = ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_key");
            }
        }
        return gameKey;
    }

    public String getPlatform() {
        final String value = platform;
        if (TextUtils.isEmpty(value)) {
            platform = ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_platform");
        }
        return platform;
    }

    public String getFireToken() {
        return ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_fire_token");
    }

    public boolean isDebug() {
        final boolean value = debugOverridden;
        if (!value) {
            debug = Boolean.parseBoolean(ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_debug"));
        }
        return debug;
    }

    public boolean isDomainGo() {
        domainGo = Boolean.parseBoolean(ResUtils.getStringValue(GoatSdkManager.getInstance().getContext(), "goat_games_domain_go"));
        return domainGo;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        this.debugOverridden = true;
    }
}
