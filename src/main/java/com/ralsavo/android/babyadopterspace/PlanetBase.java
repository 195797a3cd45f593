package com.ralsavo.android.babyadopterspace;

/**
 * Space-station location that sells planet base items one at a time, as Classroom does. Progress is
 * kept in preferences as PLANET_BASE_ID.
 */
public class PlanetBase extends GenericLocation {

    public PlanetBase() {
        super(155, "PLANET_BASE_ID", MyApp.getConstants().PRFX_PLANET_BASE_BCK, MyApp.getConstants().getPlanetBaseItemList());
    }
}
