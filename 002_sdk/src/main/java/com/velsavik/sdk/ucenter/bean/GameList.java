/*
 * Wraps the list of Game rows found under "game_list".
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.a.c_2;

import java.util.List;

public class GameList {
    @c_2("game_list")
    public List<Game> games;
}
