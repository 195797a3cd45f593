/*
 * Exercises the Settings screen: renaming, resetting all data, the sound and music toggles, two
 * typed codes, and the About menu entry. Prefs come from StoreTest's seed, which adopts baby 1
 * with a given score. The helpers follow the screen's flow: type into the name field, tap Save,
 * read the toast, and then, once the looper clock has moved on, build the Main that Settings
 * started so the effect can be checked there.
 */
package com.ralsavo.android.babyadopterspace;

import static com.ralsavo.android.babyadopterspace.StoreTest.prefs;
import static com.ralsavo.android.babyadopterspace.StoreTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Types into the name field, taps Save and returns the toast. */
    static String save(Settings settings, String name) {
        settings.<EditText>findViewById(R.id.txtName).setText(name);
        settings.findViewById(R.id.btnSave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits out the delay and opens the Main that Settings started. */
    static Main mainAfter(Settings settings) {
        // The start of Main is delayed, so the main looper clock is moved one second before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getPackageName() + ".Main", next.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, next).setup().get();
    }

    @Test
    public void renameShowsOnMainAndEmptyNameDoesNothing() {
        seed("100");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        save(settings, "");
        // Even two seconds later an empty name starts no Main and stores no NEW_NAME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(prefs().getString("NEW_NAME", null));

        // A saved name is echoed back as the toast text itself.
        assertEquals("Zed", save(settings, "Zed"));
        assertEquals("Zed", prefs().getString("NEW_NAME", ""));
        Main main = mainAfter(settings);
        // Main's status line puts the new name first, followed by a newline.
        assertTrue(main.<TextView>findViewById(R.id.lblStatus).getText().toString().startsWith("Zed\n"));
    }

    @Test
    public void resetAsksThenClearsAllAndMainOffersBabies() {
        seed("100", "TOY_STATUS", "1");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.btnReset).performClick();
        // Reset only asks first; the score is still stored until the positive button is tapped.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("100", prefs().getString("SCORE", ""));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button run before prefs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // "{}" means every key was removed, the adopted baby included, so Main shows the same 4 +
        // 2 rows StartTest expects on a first start.
        assertEquals("{}", prefs().getAll().toString());
        Main main = mainAfter(settings);
        assertEquals(4 + 2, main.<ListView>findViewById(R.id.lvMain).getAdapter().getCount());
    }

    static MediaPlayer musicPlayer() throws Exception {
        // musicPlayer is a private static field of MyApp, read by reflection; it is null while
        // music is off.
        Field player = MyApp.class.getDeclaredField("musicPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    @Test
    public void soundsAndMusicToggles() throws Exception {
        // Gives every data source a 200 ms duration and no preparation delay, so Robolectric's
        // shadow player can prepare and start whatever music MyApp loads.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        seed("100");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.tgglSounds).performClick();
        assertEquals("OFF", prefs().getString("CONF_SOUNDS", ""));
        assertEquals("Sounds: OFF", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.tgglMusic).performClick();
        assertEquals("OFF", prefs().getString("CONF_MUSIC", ""));
        assertNull(musicPlayer());
        settings.findViewById(R.id.tgglMusic).performClick();
        assertEquals("ON", prefs().getString("CONF_MUSIC", ""));
        assertTrue(musicPlayer().isPlaying());
        // The player lives in a static field, so it is stopped here rather than left playing into
        // later tests.
        MyApp.stopPlayingMusic();
    }

    @Test
    public void resetTimesCodeAndOneTimeGiftCard() {
        seed("100");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        long before = System.currentTimeMillis();
        // The reset code is typed into the name field; it turns the seeded 100 into 50 and stamps
        // CARE_TIME and LAST_FEED_TIME with the current time.
        assertEquals("Command processed.", save(settings, MyApp.getConstants().RESET_TIMES_CODE));
        assertEquals("50", prefs().getString("SCORE", ""));
        assertTrue(Long.parseLong(prefs().getString("CARE_TIME", "0")) >= before);
        assertTrue(Long.parseLong(prefs().getString("LAST_FEED_TIME", "0")) >= before);

        // The gift code adds 8500 to 50, giving 8550; a second entry is refused and the score
        // stays.
        assertEquals("Command processed.", save(settings, MyApp.getConstants().GIFT_CARD_CODE));
        assertEquals("8550", prefs().getString("SCORE", ""));
        assertEquals("This gift card was already used.", save(settings, MyApp.getConstants().GIFT_CARD_CODE));
        assertEquals("8550", prefs().getString("SCORE", ""));
        // Neither code is stored as the baby's name.
        assertNull(prefs().getString("NEW_NAME", null));
    }

    @Test
    public void aboutIsReachedFromTheMenu() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.about);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(About.class.getName(), next.getComponent().getClassName());
        About about = Robolectric.buildActivity(About.class, next).setup().get();
        // About's content view has one root group whose first child is the title text showing the
        // app name.
        ViewGroup screen = (ViewGroup) about.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(about.getString(R.string.appName), ((TextView) screen.getChildAt(0)).getText().toString());
    }
}
