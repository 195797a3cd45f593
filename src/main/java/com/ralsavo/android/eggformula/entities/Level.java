package com.ralsavo.android.eggformula.entities;

/**
 * One match-3 level as Gson reads it from assets/level_<n>.json. Tiles are 9x9 by row: 0 no
 * cell, 1 cell, 2 ice, 4 strong ice, 8 wall, 9 coin.
 */
public class Level {
    private int map;
    private int numOfColors;
    private int target;
    private int moves;
    private int numOfCoins;
    private int mode;
    private int[][] tiles;

    public int getMap() {
        return map;
    }

    public int getNumOfColors() {
        return numOfColors;
    }

    public int getTarget() {
        return target;
    }

    public int getMoves() {
        return moves;
    }

    public int getNumOfCoins() {
        return numOfCoins;
    }

    public int getMode() {
        return mode;
    }

    public int[][] getTiles() {
        return tiles;
    }
}
