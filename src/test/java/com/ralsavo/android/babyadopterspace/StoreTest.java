/*
 * Covers buying in the clothes store, the tools and toys lists, and the toy closet, checking
 * toasts, stored statuses and the score. Purchases read and write string values in "BASPACE_DATA",
 * and toys are kept as a bit mask in TOY_STATUS. The list screens put a header at row 0, so tapRow
 * and rowIcon take adapter positions where the first item is at 1. SettingsTest also uses seed and
 * prefs from here.
 */
package com.ralsavo.android.babyadopterspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0);
    }

    /** Prefs of an adopted baby 1 (a girl) with the score and the other given keys and values. */
    static void seed(String score, String... keyValues) {
        // The score goes in after BABY_ID and ADOPT_TIME and before the extra pairs, so a "SCORE"
        // pair would override the score argument.
        SharedPreferences.Editor editor = prefs().edit().putString("BABY_ID", "1")
                .putString("ADOPT_TIME", "" + System.currentTimeMillis()).putString("SCORE", score);
        // keyValues must come in key, value pairs.
        for (int i = 0; i < keyValues.length; i += 2)
            editor.putString(keyValues[i], keyValues[i + 1]);
        editor.commit();
    }

    /** Taps list row position (0 is the header) and returns the toast. */
    static String tapRow(ListView list, int position) {
        // Builds the row view fresh from the adapter and passes the position as both position and
        // id, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowToast.getTextOfLatestToast();
    }

    static int rowIcon(ListView list, int position) {
        ImageView check = list.getAdapter().getView(position, null, list).findViewById(R.id.imgCheck);
        // Reads the resource id the check image's drawable was made from, such as
        // R.drawable.checked or R.drawable.cart.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    static String tapOption(ClothesStore store, OptionType type) {
        ViewGroup tiles = store.findViewById(R.id.buttonLayout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Tiles carry their Option as the tag; every tile of the given type is clicked, and
            // the latest toast is returned, which can be an earlier one if the click showed none.
            if (tile.getTag() instanceof Option && ((Option) tile.getTag()).getType() == type)
                tile.performClick();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void clothesAreBoughtInOrderThenMainDrawsThemOn() {
        seed("2000");
        ClothesStore store = Robolectric.buildActivity(ClothesStore.class).setup().get();
        // The suit is refused with this toast before any socks are owned, although 2000 points are
        // seeded.
        assertEquals("Not enough points to buy Space suit.", tapOption(store, OptionType.Clothes));
        assertNull(prefs().getString("CLOTHES_STATUS", null));

        // Buying socks stores "1" in both SOCKS_STATUS and COSTUME_ID.
        assertEquals("purchased successfully!", tapOption(store, OptionType.Socks));
        assertEquals("1", prefs().getString("SOCKS_STATUS", ""));
        assertEquals("1", prefs().getString("COSTUME_ID", ""));
        assertEquals("Socks already purchased", tapOption(store, OptionType.Socks));
        tapOption(store, OptionType.Clothes);
        // The hat is not bought before the shoes, so HAT_STATUS stays unset.
        tapOption(store, OptionType.Hat);
        assertNull(prefs().getString("HAT_STATUS", null));
        tapOption(store, OptionType.Shoes);
        // Socks, suit and shoes together cost 2000 - 1202 = 798 points.
        assertEquals("1202", prefs().getString("SCORE", ""));
        prefs().edit().putString("SCORE", "698").commit();
        // The helmet costs 699: 698 is one short and is refused, 699 buys it and leaves exactly 0.
        assertEquals("Not enough points to buy Helmet.", tapOption(store, OptionType.Hat));
        prefs().edit().putString("SCORE", "699").commit();
        tapOption(store, OptionType.Hat);
        assertEquals("1", prefs().getString("HAT_STATUS", ""));
        assertEquals("0", prefs().getString("SCORE", ""));

        // After the last piece the store finishes and, one second of looper time later, starts
        // Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(store.isFinishing());
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(store.getPackageName() + ".Main", next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        View baby = main.findViewById(R.id.imgViewBaby);
        // With every piece owned Main uses R.layout.bb_grown_1_1_1_1_1 as the baby's background.
        assertEquals(R.layout.bb_grown_1_1_1_1_1, shadowOf(baby.getBackground()).getCreatedFromResId());
    }

    @Test
    public void toolIsBoughtOnceAndRefusedWithoutPoints() {
        seed("500");
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        ListView list = tools.findViewById(R.id.lvTools);
        // Row 1 is the first tool; it costs 500 - 101 = 399 points.
        assertEquals("Screwdriver purchased successfully!", tapRow(list, 1));
        assertEquals("1", prefs().getString("TOOL_STATUS", ""));
        assertEquals("101", prefs().getString("SCORE", ""));
        assertEquals(R.drawable.checked, rowIcon(list, 1));
        assertEquals("Screwdriver already purchased.", tapRow(list, 1));
        // The Wrench is refused at 101 points, and neither the status nor the score changes.
        assertEquals("Not enough points to buy Wrench.", tapRow(list, 2));
        assertEquals("1", prefs().getString("TOOL_STATUS", ""));
        assertEquals("101", prefs().getString("SCORE", ""));
    }

    @Test
    public void toySetsItsIdBitAndCoinOpensPointsStore() {
        seed("1000");
        Toys toys = Robolectric.buildActivity(Toys.class).setup().get();
        ListView list = toys.findViewById(R.id.lvTools);
        // Row 16 is the xylophone, id 65536 = 2^16 at list index 15.
        assertEquals("Xylophone purchased successfully!", tapRow(list, 16));
        assertEquals("65536", prefs().getString("TOY_STATUS", ""));
        // The xylophone costs 1000 - 701 = 299 points.
        assertEquals("701", prefs().getString("SCORE", ""));
        assertEquals(R.drawable.checked, rowIcon(list, 16));
        // Row 17, not owned, still shows the cart icon.
        assertEquals(R.drawable.cart, rowIcon(list, 17));
        assertEquals("Xylophone already purchased.", tapRow(list, 16));

        // The coin sits on the header row and opens IAPActivity with the source extra "Toys".
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgViewCoin).performClick();
        Intent iap = shadowOf(toys).getNextStartedActivity();
        assertEquals(toys.getPackageName() + ".IAPActivity", iap.getComponent().getClassName());
        assertEquals("Toys", iap.getStringExtra("source"));
    }

    static String shelf(ToyCloset closet, int id) {
        ViewGroup shelf = closet.findViewById(id);
        // Each child's text is followed by ";", so an empty shelf gives "".
        String names = "";
        for (int i = 0; i < shelf.getChildCount(); i++)
            names += ((TextView) shelf.getChildAt(i)).getText() + ";";
        return names;
    }

    @Test
    public void closetShowsOwnedToysOnTheirGroupShelves() {
        // 8192 | 1 | 16 is 8209, three bits set, hence "3 of 20 toys".
        seed("3", "TOY_STATUS", "" + (8192 | 1 | 16));
        ToyCloset closet = Robolectric.buildActivity(ToyCloset.class).setup().get();
        assertEquals("Piano;", shelf(closet, R.id.shelf1));
        assertEquals("Car;Unicorn;", shelf(closet, R.id.shelf2));
        assertEquals("", shelf(closet, R.id.shelf3));
        assertEquals("3 of 20 toys", closet.<TextView>findViewById(R.id.lblStatus).getText().toString());
        assertEquals(View.GONE, closet.findViewById(R.id.lblNoToys).getVisibility());

        // With mask 0 the no-toys label is shown and both shelves stay empty.
        prefs().edit().putString("TOY_STATUS", "0").commit();
        closet = Robolectric.buildActivity(ToyCloset.class).setup().get();
        assertEquals(View.VISIBLE, closet.findViewById(R.id.lblNoToys).getVisibility());
        assertEquals("", shelf(closet, R.id.shelf1) + shelf(closet, R.id.shelf2));
    }
}
