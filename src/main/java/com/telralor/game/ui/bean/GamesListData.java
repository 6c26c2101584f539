/*
 * One game list entry; the strings start empty rather than null, and game_category starts at 0.
 */
package com.telralor.game.ui.bean;

/**
 * 游戏分组中的游戏列表项
 *
 */
public class GamesListData {
    public String game = "";
    public String name = "";
    public String image = "";
    public int game_category;
}
