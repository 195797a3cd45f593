package com.ralsavo.android.babyadopter.entities;

/**
 * A character that hatches from an egg. The id is one bit of TROPHY_STATUS. stepsResId is a
 * steps layout, or 0 or 1 when the character has no animation.
 */
public class TrophyCharacter {
    private long id;
    private String name;
    private TrophyCharacterContainerType containerType;
    private int minXp;
    private int award;
    private int stepsResId;

    public TrophyCharacter(long id, String name, TrophyCharacterContainerType containerType, int minXp, int award, int stepsResId) {
        this.id = id;
        this.name = name;
        this.containerType = containerType;
        this.minXp = minXp;
        this.award = award;
        this.stepsResId = stepsResId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TrophyCharacterContainerType getContainerType() {
        return containerType;
    }

    public int getMinXp() {
        return minXp;
    }

    public int getAward() {
        return award;
    }

    public int getStepsResId() {
        return stepsResId;
    }
}
