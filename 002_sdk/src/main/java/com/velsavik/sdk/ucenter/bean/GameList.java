/*
 * Wraps the list of Game rows found under "game_list".
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameList {
    @SerializedName("game_list")
    public List<Game> games;
}
