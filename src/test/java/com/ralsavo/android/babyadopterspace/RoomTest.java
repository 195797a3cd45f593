/*
 * Drives the five room activities under Robolectric against the "BASPACE_DATA" preferences,
 * checking how a room prices, sells and lists its items and how it fetches its background. A room
 * keeps its owned items as a bit mask, stored as a decimal string under its key in KEYS, where bit
 * n stands for item n of the list from items(). KEYS, MENU_IDS and ROOMS are parallel, so index i
 * names the same room's key, menu entry and activity class. Tests first point the background
 * prefixes at a closed port or a local HTTP server, then seed prefs and open a room.
 * TrophyListTest reuses these static helpers.
 */
package com.ralsavo.android.babyadopterspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.Item;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    static final String[] KEYS = {"BEDROOM_ID", "CLASSROOM_ID", "CONTROL_CENTER_ID", "LAB_ID", "PLANET_BASE_ID"};
    static final int[] MENU_IDS = {R.id.bedroom, R.id.classroom, R.id.controlcenter, R.id.lab, R.id.planetbase};
    static final List<Class<? extends GenericLocation>> ROOMS =
            List.of(Bedroom.class, Classroom.class, ControlCenter.class, Lab.class, PlanetBase.class);

    /**
     * Mode 0 is Context.MODE_PRIVATE; the assertions read the strings the app saves under this
     * name.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0);
    }

    /** Points every room's background prefix at base followed by the room's key. */
    static void backgroundsAt(String base) {
        // Writes straight into the Constants instance MyApp hands out, so every room opened later
        // in the same test builds its background address from base, for example "/BEDROOM_ID3.jpg"
        // as the request path in the download test.
        Constants c = MyApp.getConstants();
        c.PRFX_BEDROOM_BCK = base + KEYS[0];
        c.PRFX_CLASSROOM_BCK = base + KEYS[1];
        c.PRFX_CONTROL_CENTER_BCK = base + KEYS[2];
        c.PRFX_LAB_BCK = base + KEYS[3];
        c.PRFX_PLANET_BASE_BCK = base + KEYS[4];
    }

    /** Backgrounds at a closed local port, so their download fails. */
    static void offline() throws Exception {
        // Port 0 lets the OS pick a free port; the socket closes when the try block ends, leaving
        // nothing listening there, so a room's download has its connection refused and logs the
        // failure.
        try (ServerSocket socket = new ServerSocket(0)) {
            backgroundsAt("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** Adopts baby 1 now and saves the given key, value pairs. */
    static void seed(String... pairs) {
        // BABY_ID and ADOPT_TIME go in first, so a later pair with the same key overrides them;
        // keys from an earlier seed in the same test stay, because the editor does not clear.
        SharedPreferences.Editor editor = prefs().edit().putString("BABY_ID", "1")
                .putString("ADOPT_TIME", "" + System.currentTimeMillis());
        // Pairs are read as key then value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2)
            editor.putString(pairs[i], pairs[i + 1]);
        // commit() writes synchronously, so the activity opened next reads these values.
        editor.commit();
    }

    static <T extends Activity> T open(Class<T> activity) {
        // setup() runs create, start, post-create, resume and visible, so the views and onCreate
        // work are ready when the activity comes back.
        return Robolectric.buildActivity(activity).setup().get();
    }

    static Item[] items(int room) {
        Constants c = MyApp.getConstants();
        // The array order matches KEYS and ROOMS, 0 for the bedroom through 4 for the planet base.
        return new Item[][]{c.getBedroomItemList(), c.getClassroomItemList(), c.getControlCenterItemList(),
                c.getLabItemList(), c.getPlanetBaseItemList()}[room];
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return view.<TextView>findViewById(id).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachRoomOpensFromTheMenuBuysAnItemAndRefusesTheNext() throws Exception {
        offline();
        seed();
        Activity tools = open(Tools.class);
        for (int i = 0; i < 5; i++) {
            // NEP_COUNT counts refusals for lack of points and is shared by all rooms, so it is
            // cleared before each room to expect exactly "1" after that room's single refusal.
            prefs().edit().remove("NEP_COUNT").commit();
            shadowOf(tools).clickMenuItem(MENU_IDS[i]);
            Intent intent = shadowOf(tools).getNextStartedActivity();
            // The started intent only names a class, so the class is resolved, compared with
            // ROOMS, and then built from that same intent.
            Class<? extends Activity> roomClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            assertEquals(ROOMS.get(i), roomClass);
            Activity room = Robolectric.buildActivity(roomClass, intent).setup().get();
            Item[] items = items(i);

            // No SCORE is seeded, yet the room shows 3 points; after the free first item is bought
            // the score is saved as "3", as the end of the loop checks.
            assertEquals("Score: 3 points", text(room, R.id.lblStatus));
            assertEquals(items[0].getName() + "\nPrice: 0", text(room, R.id.lblItem));
            // Only the bedroom, index 0, shows the egg image in this setup.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, room.findViewById(R.id.imgViewEgg).getVisibility());
            room.findViewById(R.id.imgViewItem).performClick();
            assertEquals(items[0].getName() + " purchased successfully!", ShadowToast.getTextOfLatestToast());
            // With nothing owned the mask is 0; buying item 0 sets bit 0, giving "1".
            assertEquals("1", prefs().getString(KEYS[i], "0"));
            assertTrue(text(room, R.id.lblHelp2).endsWith("has: " + items[0].getName() + "."));

            // After a sale the label moves on to the next unowned item, here item 1 with its list
            // price.
            assertEquals(items[1].getName() + "\nPrice: " + items[1].getPrice(), text(room, R.id.lblItem));
            room.findViewById(R.id.imgViewItem).performClick();
            assertEquals("Not enough points to buy " + items[1].getName() + ".", ShadowToast.getTextOfLatestToast());
            // The refused purchase changes neither the mask nor the score, only NEP_COUNT.
            assertEquals("1", prefs().getString(KEYS[i], "0"));
            assertEquals("3", prefs().getString("SCORE", "0"));
            assertEquals("1", prefs().getString("NEP_COUNT", "0"));
        }
    }

    @Test
    public void thirdRefusalAndTheCoinOpenThePointsStore() throws Exception {
        offline();
        // LAB_ID "1" means only item 0 is owned, so each tap offers item 1, which 3 points cannot
        // buy.
        seed("LAB_ID", "1");
        Lab lab = open(Lab.class);
        for (int i = 1; i <= 3; i++) {
            lab.findViewById(R.id.imgViewItem).performClick();
            Intent started = shadowOf(lab).getNextStartedActivity();
            // NEP_COUNT goes 1, then 2, then back to "0" on the third refusal, at the same moment
            // IAPActivity starts; the first two taps start nothing.
            assertEquals(i == 3 ? "0" : "" + i, prefs().getString("NEP_COUNT", "0"));
            assertEquals(i == 3, started != null && started.getComponent().getClassName().endsWith(".IAPActivity"));
        }
        lab.findViewById(R.id.imgViewCoin).performClick();
        assertTrue(shadowOf(lab).getNextStartedActivity().getComponent().getClassName().endsWith(".IAPActivity"));
    }

    @Test
    public void buyingTheLastItemClosesTheStore() throws Exception {
        offline();
        for (int i = 0; i < 5; i++) {
            // 16383 is 2^14 - 1, bits 0 to 13, so the only unowned item is index 14, the last;
            // buying it sets bit 14 and gives 32767 = 2^15 - 1.
            seed(KEYS[i], "16383", "SCORE", "5000");
            Activity room = open(ROOMS.get(i));
            room.findViewById(R.id.imgViewItem).performClick();
            Item last = items(i)[14];
            assertEquals("32767", prefs().getString(KEYS[i], "0"));
            assertEquals("" + (5000 - last.getPrice()), prefs().getString("SCORE", "0"));
            // With several items owned, the help line ends with a comma and then the last item's
            // name.
            assertTrue(text(room, R.id.lblHelp2).endsWith(", " + last.getName() + "."));
            // Once every item is owned, the price label, the item image and the coin are all
            // hidden.
            for (int id : new int[]{R.id.lblItem, R.id.imgViewItem, R.id.imgViewCoin})
                assertEquals(View.GONE, room.findViewById(id).getVisibility());
        }
    }

    @Test
    public void roomListsTheItemsWhoseBitsAreSet() throws Exception {
        offline();
        // A zero mask gives the "is empty" wording instead of a list.
        seed("BEDROOM_ID", "0");
        assertEquals("The Bedroom is empty.", text(open(Bedroom.class), R.id.lblHelp2));
        // 21 is binary 10101, so bits 0, 2 and 4 are set and three names are listed in bit order.
        seed("BEDROOM_ID", "21");
        assertEquals("The Bedroom has: Bed, Pantry, Fridge.", text(open(Bedroom.class), R.id.lblHelp2));
    }

    @Test
    public void backgroundIsDownloadedFromThePrefixAndTheRoomId() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/eggred.png"));
        // The server's handler runs on its own thread while the test thread reads the list, hence
        // a thread-safe list.
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG bytes with status 200, so any address the app builds will
        // load.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        backgroundsAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        // Opened before any seed, so no baby is adopted and the lab asks for id 0, the first path
        // expected below.
        Activity noBaby = open(Lab.class);
        assertEquals("You have no baby yet.", text(noBaby, R.id.lblStatus));
        for (int i = 0; i < 5; i++) {
            // Each room is seeded with mask 3 (items 0 and 1) and must ask for its key followed by
            // 3.
            seed(KEYS[i], "3");
            waitForBackground(open(ROOMS.get(i)), true);
        }
        // Order matters: the lab without a baby first, then the five rooms in KEYS order.
        assertEquals(List.of("/LAB_ID0.jpg", "/BEDROOM_ID3.jpg", "/CLASSROOM_ID3.jpg", "/CONTROL_CENTER_ID3.jpg",
                "/LAB_ID3.jpg", "/PLANET_BASE_ID3.jpg"), paths);

        // With the server stopped the download fails; BEDROOM_ID is still "3" from the first seed,
        // so items 0 and 1 are owned and the label offers item 2.
        server.stop(0);
        Activity room = waitForBackground(open(Bedroom.class), false);
        assertEquals("Pantry\nPrice: 499", text(room, R.id.lblItem));
    }

    /** Waits until the background shows, or until its failed download is logged. */
    static Activity waitForBackground(Activity room, boolean served) throws InterruptedException {
        ImageView background = room.findViewById(R.id.imgViewLocation);
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds; each pass idles the main
        // looper so results posted back from the download can reach the view.
        for (int i = 0; i < 100 && (served ? background.getDrawable() == null : !failureLogged()); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // A served background must end up set; a failed one must be logged and leave the image
        // empty.
        if (served)
            assertNotNull(background.getDrawable());
        else {
            assertTrue(failureLogged());
            assertNull(background.getDrawable());
        }
        return room;
    }

    static boolean failureLogged() {
        // Robolectric's ShadowLog keeps the log calls made during the test, so the room's failure
        // can be found by its tag and message start.
        return ShadowLog.getLogsForTag("BASPACE - GenericLocation").stream().anyMatch(log -> log.msg.startsWith("Exception loading"));
    }
}
