/*
 * Checks one care action against the stored preferences and the screen. With a care time five
 * minutes old, the mask action pays 5 points to score and XP, stores its id as the last action and
 * resets the care time. It also shows one extra view for a few seconds. Until the delay passes,
 * another action only gets a wait message, and a fresh main screen then draws the baby with the
 * mask layout.
 */
package com.ralsavo.android.babyadopterspace;

import static com.ralsavo.android.babyadopterspace.StoreTest.prefs;
import static com.ralsavo.android.babyadopterspace.StoreTest.seed;
import static com.ralsavo.android.babyadopterspace.StoreTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CareTest {

    /**
     * Builds the row view anew from the adapter and returns its award label, which is empty while
     * the care delay still runs.
     */
    static String award(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).<TextView>findViewById(R.id.lblItemDescription)
                .getText().toString();
    }

    @Test
    public void actionPaysOncePerDelayAndMaskActionShowsOnMain() {
        // A care time five minutes back lets the first action pay.
        long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000;
        seed("100", "XP", "200", "CARE_TIME", "" + fiveMinutesAgo);
        CareActions care = Robolectric.buildActivity(CareActions.class).setup().get();
        ListView list = care.findViewById(R.id.lvTools);
        ViewGroup content = care.findViewById(android.R.id.content);
        // Row 16 is action 23, the mask.
        assertEquals("+5 points", award(list, 16));

        assertEquals("Put on a mask +5 points", tapRow(list, 16));
        assertEquals("105", prefs().getString("SCORE", ""));
        assertEquals("205", prefs().getString("XP", ""));
        assertEquals("23", prefs().getString("LAST_ACTION_ID", ""));
        assertTrue(Long.parseLong(prefs().getString("CARE_TIME", "")) > fiveMinutesAgo);
        // Right after the action the content frame holds one view more than the layout; three
        // seconds of main looper time remove it.
        assertEquals(2, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, content.getChildCount());

        // The care time was just reset, so row 1 shows no award, and tapping it leaves score and
        // the last action id as they were.
        assertEquals("", award(list, 1));
        assertEquals("Your baby needs a rest. Try again in 4 minutes.", tapRow(list, 1));
        assertEquals("105", prefs().getString("SCORE", ""));
        assertEquals("23", prefs().getString("LAST_ACTION_ID", ""));

        // A new main screen reads LAST_ACTION_ID 23 and draws the baby from the mask layout.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ImageView baby = main.findViewById(R.id.imgViewBaby);
        assertEquals(R.layout.mask1, shadowOf(baby.getDrawable()).getCreatedFromResId());
    }
}
