package com.ralsavo.android.eggformula;

import com.ralsavo.android.eggformula.entities.Achievement;

// Compile placeholder; the real class comes from the match3 branch.
public class ConstantsMatch3 {
    public static int LEVEL_COUNT = 0;
    public static int MIN_LEVEL_SHOW_ADS = 0;
    public static Achievement[] getAchievementList() { return new Achievement[0]; }
}
