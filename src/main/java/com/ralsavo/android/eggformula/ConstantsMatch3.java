package com.ralsavo.android.eggformula;

import com.ralsavo.android.babyadopterspace.R;
import com.ralsavo.android.eggformula.entities.Achievement;

public class ConstantsMatch3
{
    // The number of assets/level_<n>.json files shipped
    public static final int LEVEL_COUNT = 5;
    // Interstitials are asked for from the level after this zero-based index on
    public static final int MIN_LEVEL_SHOW_ADS = 2;

    // Ranks in order of the level they start at; the first one is the fallback
    public static Achievement[] getAchievementList()
    {
        return new Achievement[] {
                new Achievement(R.string.rank_cadet, 0),
                new Achievement(R.string.rank_pilot, 2),
                new Achievement(R.string.rank_captain, 4)
        };
    }
}
