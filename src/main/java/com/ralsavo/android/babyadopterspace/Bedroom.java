package com.ralsavo.android.babyadopterspace;

/**
 * Space-station location that sells bedroom items one at a time, as Classroom does. Progress is
 * kept in preferences as BEDROOM_ID.
 */
public class Bedroom extends GenericLocation {

    public Bedroom() {
        super(160, "BEDROOM_ID", MyApp.getConstants().PRFX_BEDROOM_BCK, MyApp.getConstants().getBedroomItemList());
    }
}
