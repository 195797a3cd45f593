/*
 * The gender a Baby is created with: Female or Male.
 */
package com.ralsavo.android.babyadopter.entities;

public enum BabyGender {
    Female, Male
}
