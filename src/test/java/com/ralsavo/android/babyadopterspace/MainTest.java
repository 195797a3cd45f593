/*
 * Exercises the main screen on seeded preferences. The tests cover adoption, the status text,
 * feeding and its delay, touch particles, sharing through the content provider, the music toggle,
 * the daily wheel, the rate prompt and the feeding reminder. Each test writes BASPACE_DATA
 * directly, starts Main through Robolectric and advances the main looper to run delayed work.
 * Private members are reached by reflection. The default time zone, changed for the reminder test,
 * is restored after every test.
 */
package com.ralsavo.android.babyadopterspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;
    SharedPreferences prefs;
    TimeZone zone;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0);
        // Reports every media file as 200 ms long with no preparation delay, so players can be
        // prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Saved so tearDown can undo setLocalHour.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A baby adopted a day ago, fed the given hours ago. */
    void seedBaby(String babyId, double fedHoursAgo) {
        long now = System.currentTimeMillis();
        // Adopted 25 hours ago, so the status reads 1 days old; the feed time is set back by the
        // given fraction of hours.
        prefs.edit().putString("BABY_ID", babyId).putString("ADOPT_TIME", "" + (now - 25 * HOUR))
                .putString("SCORE", "100").putString("XP", "100").putString("FOOD_ID", "3")
                .putString("LAST_FEED_TIME", "" + (now - (long) (fedHoursAgo * HOUR)))
                .putString("LAST_UPDATE_TIME", "" + now).commit();
    }

    Main startMain() {
        return Robolectric.buildActivity(Main.class).setup().visible().get();
    }

    String status(Main main) {
        return main.<TextView>findViewById(R.id.lblStatus).getText().toString();
    }

    void clickRow(Main main, int position) {
        ListView list = main.findViewById(R.id.lvMain);
        // Builds the row view and clicks it as a tap would, passing the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void adoptingABabyStoresItAndReopensMain() {
        Main main = startMain();
        // With no baby stored, Main offers babies to adopt.
        assertTrue(status(main).contains("choose one of these 4"));
        clickRow(main, 2);
        assertEquals("2", prefs.getString("BABY_ID", "0"));
        // Adopting leaves score and XP at 50.
        assertEquals("50", prefs.getString("SCORE", "0"));
        assertEquals("50", prefs.getString("XP", "0"));
        // Main finishes and starts itself again after a delay that one second covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main reopened = Robolectric.buildActivity(Main.class, next).setup().get();
        assertTrue(status(reopened).startsWith("Alex\n0 days old"));
        assertTrue(reopened.findViewById(R.id.imgViewBaby).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void statusShowsNameAgeScoreKarmaAndMoodByHoursSinceFeeding() {
        // Each case holds hours since feeding, mood and power. Power is 30 minus the whole hours:
        // 1 gives 29, 23 gives 7, 169 gives -139 and 721 gives -691.
        String[][] cases = {{"1", "happy", "29"}, {"23", "hungry", "7"}, {"169", "mad", "-139"},
                {"721", "about to die", "-691"}};
        for (String[] c : cases) {
            // The extra 0.01 hour keeps each case just past its whole hour.
            seedBaby("4", Double.parseDouble(c[0]) + 0.01);
            prefs.edit().putString("NEW_NAME", "Bob").commit();
            String status = status(startMain());
            assertTrue(status, status.startsWith("Bob\n1 days old\nScore: 100 points\nKarma: 100\nMood: " + c[1]
                    + "\nPower: " + c[2] + "\nLast feeding: "));
        }
        seedBaby("4", 0.5);
        // Half an hour after a feed the delay still runs, with 15 minutes shown to wait.
        assertTrue(status(startMain()).endsWith("(15 minutes to wait)"));
    }

    @Test
    public void feedingOutsideTheDelayPaysAndSetsTheReminder() {
        // Two hours since the last feed lets row 1 pay 25 points to score and XP.
        seedBaby("1", 2);
        Main main = startMain();
        clickRow(main, 1);
        assertEquals("125", prefs.getString("SCORE", "0"));
        assertEquals("125", prefs.getString("XP", "0"));
        assertTrue(System.currentTimeMillis() - Long.parseLong(prefs.getString("LAST_FEED_TIME", "0")) < 5000);
        FrameLayout root = main.findViewById(R.id.mainView);
        assertNotNull(root.findViewById(R.id.imgViewEatingSteps));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The repeating reminder is set to a third of ALARM_MILLIS.
        assertEquals(MyApp.getConstants().ALARM_MILLIS / 3, alarm.interval);

        // A second feed falls inside the delay: the rows show no award and nothing is saved.
        String fedAt = prefs.getString("LAST_FEED_TIME", "0");
        ListView list = main.findViewById(R.id.lvMain);
        // Inside the delay the food rows show an empty award label.
        assertEquals("", list.getAdapter().getView(1, null, list)
                .<TextView>findViewById(R.id.lblFoodItemDescription).getText().toString());
        clickRow(main, 3);
        assertEquals("125", prefs.getString("SCORE", "0"));
        assertEquals(fedAt, prefs.getString("LAST_FEED_TIME", "0"));
    }

    @Test
    public void touchingTheBabyAndTheFoodShowsParticles() {
        seedBaby("3", 2);
        Main main = startMain();
        FrameLayout root = main.findViewById(R.id.mainView);
        int before = root.getChildCount();
        main.findViewById(R.id.imgViewBaby).performClick();
        main.findViewById(R.id.imgViewFood).performClick();
        // The two touches add six particle views between them, all gone within two seconds.
        assertEquals(before + 6, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, root.getChildCount());
    }

    @Test
    public void sharingWritesThePictureAndTheProviderServesIt() throws Exception {
        seedBaby("2", 2);
        Main main = startMain();
        main.findViewById(R.id.imgViewShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name carries baby id 2, and the authority is the package name plus .media.
        assertEquals("content://com.ralsavo.android.babyadopterspace.media/img/baby_grown_2_0_0_0_0_a.png", uri.toString());
        // The picture sits in the cache directory, and the provider must serve those exact bytes.
        byte[] written = Files.readAllBytes(new File(main.getCacheDir(), "baby_grown_2_0_0_0_0_a.png").toPath());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(written, in.readAllBytes());
        }
        assertTrue(written.length > 0);
    }

    @Test
    public void musicButtonStopsAndStartsTheMusic() throws Exception {
        seedBaby("1", 2);
        Main main = startMain();
        // musicPlayer is a static MyApp field, read here by reflection.
        Field player = MyApp.class.getDeclaredField("musicPlayer");
        player.setAccessible(true);
        assertNotNull(player.get(null));
        main.findViewById(R.id.imgViewMusic).performClick();
        // Each toggle stores OFF and drops the player, or stores ON and creates one.
        assertEquals("OFF", prefs.getString("CONF_MUSIC", ""));
        assertNull(player.get(null));
        main.findViewById(R.id.imgViewMusic).performClick();
        assertEquals("ON", prefs.getString("CONF_MUSIC", ""));
        assertNotNull(player.get(null));
    }

    @Test
    public void wheelShowsAfterADayAndASpinPaysItsSlice() throws Exception {
        seedBaby("1", 2);
        // A last update 30 hours ago makes the wheel show.
        prefs.edit().putString("LAST_UPDATE_TIME", "" + (System.currentTimeMillis() - 30 * HOUR)).commit();
        Main main = startMain();
        FrameLayout root = main.findViewById(R.id.mainView);
        assertNotNull(root.findViewById(R.id.imgViewWheel));
        root.findViewById(R.id.imgViewWheel).performClick();
        // Four seconds cover the spin, after which the wheel view is removed and its award paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(root.findViewById(R.id.imgViewWheel));
        int won = Integer.parseInt(prefs.getString("SCORE", "0")) - 100;
        // Awards go in steps of 10, from 0 to 60.
        assertTrue("" + won, won % 10 == 0 && won >= 0 && won <= 60);

        // The slice under the pin: 51 degrees each, counted back through the award table.
        Field angle = Main.class.getDeclaredField("wheelAngle");
        angle.setAccessible(true);
        Method award = Main.class.getDeclaredMethod("awardWheelPoints");
        award.setAccessible(true);
        // Pairs of wheel angle and expected award: 60 pays 60, 320 pays 10, and 20 and 358 pay 0.
        int[][] slices = {{60, 60}, {320, 10}, {20, 0}, {358, 0}};
        for (int[] slice : slices) {
            // Each slice starts from a fresh seed, so the score begins at 100.
            seedBaby("1", 2);
            main = startMain();
            angle.set(main, slice[0]);
            award.invoke(main);
            assertEquals("" + (100 + slice[1]), prefs.getString("SCORE", "0"));
        }
        // A day or less, or more than two days, shows no wheel.
        for (long hours : new long[]{24, 49}) {
            seedBaby("1", 2);
            // One extra minute keeps each case past 24 or 49 whole hours.
            prefs.edit().putString("LAST_UPDATE_TIME", "" + (System.currentTimeMillis() - hours * HOUR - 60000)).commit();
            assertNull(startMain().findViewById(R.id.imgViewWheel));
        }
    }

    @Test
    public void ratePromptAfterAFeedCountsTheAnswers() {
        String[] answers = {"yes", "no", "never"};
        String[] stored = {"99", "1", "99"};
        for (int i = 0; i < answers.length; i++) {
            seedBaby("1", 2);
            // XP 400 and a prompt count of 0 make the feed raise the rate prompt within seven
            // seconds.
            prefs.edit().putString("XP", "400").putString("RATE_PROMPT_COUNT", "0").commit();
            Main main = startMain();
            clickRow(main, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            int button = i == 0 ? android.app.AlertDialog.BUTTON_POSITIVE
                    : i == 1 ? android.app.AlertDialog.BUTTON_NEGATIVE : android.app.AlertDialog.BUTTON_NEUTRAL;
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Yes and never both store 99, and no stores 1.
            assertEquals(answers[i], stored[i], prefs.getString("RATE_PROMPT_COUNT", "0"));
            // Clears recorded dialogs so the next round reads its own prompt.
            ShadowAlertDialog.reset();
        }
    }

    /** Sets the default zone so that it is now the given local hour. */
    void setLocalHour(int hour) {
        long utcMinutes = (System.currentTimeMillis() / 60000) % (24 * 60);
        // For minutes past UTC midnight, offset = hour*60+30 minus those minutes puts local time
        // at half past the hour. At 10:00 UTC and hour 12: 720+30-600 = 150 minutes, so 12:30
        // local.
        int offset = (int) ((hour * 60 + 30 - utcMinutes) * 60000);
        TimeZone.setDefault(new java.util.SimpleTimeZone(offset, "test"));
    }

    @Test
    public void reminderNotifiesOnlyInTheDayAndOpensMain() throws Exception {
        seedBaby("1", 2);
        Main main = startMain();
        clickRow(main, 1);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // The feed scheduled this alarm, and sending its PendingIntent delivers the reminder as
        // the alarm would.
        android.app.PendingIntent reminder = shadowOf(alarms).getNextScheduledAlarm().operation;

        setLocalHour(3);
        reminder.send();
        shadowOf(Looper.getMainLooper()).idle();
        // At 3:30 local the reminder posts nothing.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        setLocalHour(12);
        reminder.send();
        shadowOf(Looper.getMainLooper()).idle();
        // At 12:30 it posts notification 1, whose tap intent opens Main.
        Notification notification = shadowOf(notifications).getNotification(1);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
    }
}
