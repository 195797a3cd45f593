package com.ralsavo.android.eggformula.entities;

// Compile placeholder; the real class comes from the match3 branch.
public class Level {
    public int getMap() { return 0; }
    public int getNumOfColors() { return 0; }
    public int getTarget() { return 0; }
    public int getMoves() { return 0; }
    public int getNumOfCoins() { return 0; }
    public int getMode() { return 0; }
    public int[][] getTiles() { return null; }
}
