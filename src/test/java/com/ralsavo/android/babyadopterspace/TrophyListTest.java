/*
 * Opens the trophy list from the Lab's menu and checks its status line and rows against the seeded
 * progress. The lab runs offline through RoomTest's helpers, and TROPHY_STATUS is read as a bit
 * mask of hatched characters.
 */
package com.ralsavo.android.babyadopterspace;

import static com.ralsavo.android.babyadopterspace.RoomTest.offline;
import static com.ralsavo.android.babyadopterspace.RoomTest.open;
import static com.ralsavo.android.babyadopterspace.RoomTest.seed;
import static com.ralsavo.android.babyadopterspace.RoomTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrophyListTest {

    @Test
    public void listsTheHatchedCharactersAndWhereTheEggLies() throws Exception {
        offline();
        // 129 is 128 + 1, bits 0 and 7, so two characters are counted; EGG_LOCATION_ID decides
        // which room the status line names.
        seed("TROPHY_STATUS", "129", "EGG_LOCATION_ID", "157");
        Activity lab = open(Lab.class);
        shadowOf(lab).clickMenuItem(R.id.trophylist);
        Intent intent = shadowOf(lab).getNextStartedActivity();
        TrophyList trophyList = Robolectric.buildActivity(TrophyList.class, intent).setup().get();

        assertEquals("2 of 38 characters. The egg lies in the Control center.", text(trophyList, R.id.lblStatus));
        ListView list = trophyList.findViewById(R.id.lvTrophies);
        // Three rows: row 0 comes before the two characters at positions 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"mister casper", "thelma catherine"};
        int[] eggs = {R.drawable.eggfourbands, R.drawable.egggreenyellow};
        // Each character row must show its name and the egg drawable listed for it in eggs.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(names[i], text(row, R.id.lblItemName));
            assertEquals(eggs[i], shadowOf(row.<ImageView>findViewById(R.id.imgItem).getDrawable()).getCreatedFromResId());
        }
    }
}
