/*
 * Drives the egg hunt through the room activities, with the network off and preferences seeded per
 * test. Opening a room picks an egg id if none is stored, and the egg shows only in the room of
 * EGG_LOCATION_ID. Until an hour has passed since EGG_TIME, a tap reports the minutes left. A
 * ready egg is marked by a pointing hand, cracks on one tap for points and hatches on the next
 * with an animation. Hatching also sets a trophy bit and moves the next egg to the next location;
 * XP decides which egg ids can be picked.
 */
package com.ralsavo.android.babyadopterspace;

import static com.ralsavo.android.babyadopterspace.RoomTest.offline;
import static com.ralsavo.android.babyadopterspace.RoomTest.open;
import static com.ralsavo.android.babyadopterspace.RoomTest.prefs;
import static com.ralsavo.android.babyadopterspace.RoomTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EggTest {

    /**
     * One hour and one second old, so an egg with this time is ready.
     */
    static final String OLD = "" + (System.currentTimeMillis() - 3601 * 1000L);

    static ImageView egg(Activity room) {
        return room.findViewById(R.id.imgViewEgg);
    }

    static int eggDrawable(Activity room) {
        return shadowOf(egg(room).getDrawable()).getCreatedFromResId();
    }

    /** The views shown over the room: hand, particles, animation. */
    static boolean overRoom(Activity room, int handResId, boolean animation) {
        ViewGroup parent = room.findViewById(R.id.locationView);
        // Starts at index 2 so the first two children of the location view are skipped. The flag
        // chooses between a running background animation and a drawable made from the hand
        // resource.
        for (int i = 2; i < parent.getChildCount(); i++) {
            ImageView view = (ImageView) parent.getChildAt(i);
            if (animation ? view.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) view.getBackground()).isRunning()
                    : view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == handResId)
                return true;
        }
        return false;
    }

    @Test
    public void newEggInTheBedroomIsNotReadyYet() throws Exception {
        offline();
        seed();
        Activity bedroom = open(Bedroom.class);
        assertEquals("1", prefs().getString("EGG_ID", "0"));
        assertEquals(View.VISIBLE, egg(bedroom).getVisibility());
        assertEquals(R.drawable.eggfourbands, eggDrawable(bedroom));
        egg(bedroom).performClick();
        // A just-placed egg still has the full 60 minutes to wait, and the tap pays nothing.
        assertEquals("The egg is not ready yet: 60 minutes left.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", prefs().getString("SCORE", "0"));
        // The egg belongs to the bedroom, so the classroom hides it.
        assertEquals(View.GONE, egg(open(Classroom.class)).getVisibility());
    }

    @Test
    public void readyEggIsPointedAtAndCracksForTheAward() throws Exception {
        offline();
        // Location 159 shows the egg in the classroom, and OLD makes it ready.
        seed("SCORE", "100", "XP", "120", "EGG_ID", "2", "EGG_TIME", OLD, "EGG_LOCATION_ID", "159");
        Activity classroom = open(Classroom.class);
        // Idling runs the posted work that adds the pointing hand over the room.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overRoom(classroom, R.drawable.finger_top1, false));

        egg(classroom).performClick();
        assertEquals("1", prefs().getString("EGG_CRACKED", "0"));
        // Cracking adds 50 to each: score 100 to 150 and XP 120 to 170.
        assertEquals("150", prefs().getString("SCORE", "0"));
        assertEquals("170", prefs().getString("XP", "0"));
        assertEquals(R.drawable.eggcracked, eggDrawable(classroom));
        // Cracking restarts the wait, so a second tap hears of 60 minutes again.
        egg(classroom).performClick();
        assertEquals("The egg is not ready yet: 60 minutes left.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crackedEggHatchesAndTheNextEggLiesInTheNextRoom() throws Exception {
        offline();
        // TROPHY_STATUS works as a bit set: hatching egg 128 turns 1 into 129.
        seed("SCORE", "1000", "XP", "1000", "EGG_ID", "128", "EGG_CRACKED", "1", "EGG_TIME", OLD,
                "EGG_LOCATION_ID", "155", "TROPHY_STATUS", "1");
        Activity planetBase = open(PlanetBase.class);
        egg(planetBase).performClick();
        assertTrue(overRoom(planetBase, 0, true));
        assertEquals("129", prefs().getString("TROPHY_STATUS", "0"));
        // Hatching adds 100 to score and XP: 1000 to 1100.
        assertEquals("1100", prefs().getString("SCORE", "0"));
        assertEquals("1100", prefs().getString("XP", "0"));
        assertEquals(View.GONE, egg(planetBase).getVisibility());
        // The location list wraps from the planet base to the bedroom.
        assertEquals("160", prefs().getString("EGG_LOCATION_ID", "0"));
        assertEquals("2", prefs().getString("EGG_ID", "0"));
        assertEquals("0", prefs().getString("EGG_CRACKED", "0"));
        Activity bedroom = open(Bedroom.class);
        assertEquals(R.drawable.egggreendots, eggDrawable(bedroom));
    }

    @Test
    public void characterIsSkippedUntilTheKarmaReachesIt() throws Exception {
        offline();
        // Trophy bits 1, 2 and 4 are set. At XP 499 the pick skips 8 and lands on 64, and at 500
        // it picks 8.
        seed("XP", "499", "TROPHY_STATUS", "7");
        open(Bedroom.class);
        assertEquals("64", prefs().getString("EGG_ID", "0"));
        seed("XP", "500", "TROPHY_STATUS", "7", "EGG_ID", "0");
        open(Bedroom.class);
        assertEquals("8", prefs().getString("EGG_ID", "0"));
    }
}
