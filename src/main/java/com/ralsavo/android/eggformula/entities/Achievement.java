package com.ralsavo.android.eggformula.entities;

/**
 * A match-3 rank: its name's string resource id and the zero-based level it starts at.
 */
public class Achievement {
    private int id;
    private int level;

    public Achievement(int id, int level) {
        this.id = id;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
}
