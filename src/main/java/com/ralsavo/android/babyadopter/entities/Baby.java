/*
 * Holds one adoptable baby exactly as the constructor sets it, with getters that read the values
 * back unchanged.
 */
package com.ralsavo.android.babyadopter.entities;

/**
 * A baby that can be adopted. The type is a bit set of BabyType values.
 */
public class Baby {
    private int id;
    private String name;
    /**
     * GenericLocation.showHand tests the Black bit, so type 3 (White and Black) gets the second
     * hand image.
     */
    private int type;
    private BabyGender gender;
    private boolean isAdopted;
    /**
     * Picture drawable, passed as the Item picture in BabyListAdapter rows.
     */
    private int resId;
    /**
     * String resource that BabyListAdapter shows as the row description.
     */
    private int descriptionResourceId;

    public Baby(int id, String name, int type, BabyGender gender, boolean isAdopted, int resId, int descriptionResourceId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.gender = gender;
        this.isAdopted = isAdopted;
        this.resId = resId;
        this.descriptionResourceId = descriptionResourceId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public BabyGender getGender() {
        return gender;
    }

    public int getResId() {
        return resId;
    }

    public int getDescriptionResourceId() {
        return descriptionResourceId;
    }
}
