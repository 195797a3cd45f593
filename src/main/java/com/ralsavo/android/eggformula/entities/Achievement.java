package com.ralsavo.android.eggformula.entities;

// Compile placeholder; the real class comes from the match3 branch.
public class Achievement {
    public int getId() { return 0; }
    public int getLevel() { return 0; }
}
