/*
 * Holds one care action as the constructor sets it: id, name, the award, and resource ids for its
 * picture, sound and steps animation. There are no setters, so the getters only read these values
 * back.
 */
package com.ralsavo.android.babyadopter.entities;

/**
 * A care action: its picture, sound and steps animation (a layout resource).
 */
public class Action {
    private int id;
    private String name;
    /**
     * Points that CareActions adds to both SCORE and XP when this action is done.
     */
    private int award;
    private int resId;
    private int soundResId;
    private int stepsResId;

    public Action(int id, String name, int award, int resId, int soundResId, int stepsResId) {
        this.id = id;
        this.name = name;
        this.award = award;
        this.resId = resId;
        this.soundResId = soundResId;
        this.stepsResId = stepsResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAward() {
        return award;
    }

    public int getResId() {
        return resId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public int getStepsResId() {
        return stepsResId;
    }
}
