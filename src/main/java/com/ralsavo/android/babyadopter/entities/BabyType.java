package com.ralsavo.android.babyadopter.entities;

/**
 * Each type is one bit, so a baby's type can combine several.
 */
public enum BabyType {
    White(1), Black(2), Indian(4);

    private final int value;

    BabyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
