package com.ralsavo.android.babyadopter.entities;

/**
 * A room of the space ship. The key is a fixed English name, the name resource is the label.
 */
public class Location {
    private int id;
    private String key;
    private int nameResId;
    private int soundResId;

    public Location(int id, String key, int nameResId, int soundResId) {
        this.id = id;
        this.key = key;
        this.nameResId = nameResId;
        this.soundResId = soundResId;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getSoundResId() {
        return soundResId;
    }
}
