/*
 * Holds one food as the constructor sets it: id, name, a yummy factor, an award, and resource ids
 * for the food picture, its sound and its eating steps animation. There are no setters, so the
 * getters only read these values back.
 */
package com.ralsavo.android.babyadopter.entities;

public class FoodItem {
    private int id;
    private String name;
    private int yummyFactor;
    private int award;
    private int foodResId;
    private int soundResId;
    /**
     * Animation resource for eating, like Action's steps resource.
     */
    private int eatingStepsResId;

    public FoodItem(int id, String name, int yummyFactor, int award, int foodResId, int soundResId, int eatingStepsResId) {
        this.id = id;
        this.name = name;
        this.yummyFactor = yummyFactor;
        this.award = award;
        this.foodResId = foodResId;
        this.soundResId = soundResId;
        this.eatingStepsResId = eatingStepsResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getYummyFactor() {
        return yummyFactor;
    }

    public int getAward() {
        return award;
    }

    public int getFoodResId() {
        return foodResId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public int getEatingStepsResId() {
        return eatingStepsResId;
    }
}
