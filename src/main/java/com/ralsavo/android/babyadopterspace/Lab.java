package com.ralsavo.android.babyadopterspace;

/**
 * Space-station location that sells lab items one at a time, as Classroom does. Progress is
 * kept in preferences as LAB_ID.
 */
public class Lab extends GenericLocation {

    public Lab() {
        super(153, "LAB_ID", MyApp.getConstants().PRFX_LAB_BCK, MyApp.getConstants().getLabItemList());
    }
}
