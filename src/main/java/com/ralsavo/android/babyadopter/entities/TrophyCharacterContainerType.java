package com.ralsavo.android.babyadopter.entities;

/**
 * The kind of egg a trophy character hatches from.
 */
public enum TrophyCharacterContainerType {
    EggFourBands, EggGreenDots, EggGreenYellow, EggZigzag, EggFlowers, EggRed, EggBlueDots
}
