/*
 * Checks start-up from the phone and TV splash screens through to Main. startFrom builds the
 * splash, polls in real time for the activity it starts, and builds that Main as visible; tvMode
 * sets television resource qualifiers and the UI mode manager's type before a start. StartApp
 * reuses both helpers.
 */
package com.ralsavo.android.babyadopterspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity, waits out the splash and opens the Main it starts. */
    static Main startFrom(Class<? extends Activity> launcher) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(launcher).setup().get();
        Intent next = null;
        // Sleeps in real time, up to 100 passes of 100 ms, about 10 seconds, instead of idling the
        // looper, and stops as soon as the splash has started something.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The splash must finish itself as it hands over to Main.
        assertTrue(splash.isFinishing());
        assertEquals(splash.getPackageName() + ".Main", next.getComponent().getClassName());
        // visible() attaches the window, so Main's views are laid out and get a size.
        return Robolectric.buildActivity(Main.class, next).setup().visible().get();
    }

    /** Runs the app as on a TV, as the leanback launcher's devices are. */
    static void tvMode() {
        // "+television" adds the television UI-mode qualifier to the current ones so TV resources
        // are chosen; the UiModeManager type is set too, for code that asks it instead.
        RuntimeEnvironment.setQualifiers("+television");
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @Test
    public void phoneStartReachesMainWithTheBabiesToAdopt() throws Exception {
        Main main = startFrom(SplashScreen.class);
        ListView list = main.findViewById(R.id.lvMain);
        // With no baby stored Main shows 4 + 2 rows, and row 1 holds Emma.
        assertEquals(4 + 2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getView(1, null, list).<TextView>findViewById(R.id.lblItemName)
                .getText().toString().equals("Emma"));
        assertFalse(MyApp.isTV());
    }

    @Test
    public void backDuringTheSplashOpensNoMain() throws Exception {
        for (Class<? extends Activity> launcher : new Class[] {SplashScreen.class, SplashScreenTV.class}) {
            Activity splash = Robolectric.buildActivity(launcher).setup().get();
            // Back is pressed at once; 3.5 seconds later neither splash has started Main.
            splash.onBackPressed();
            Thread.sleep(3500);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void tvStartReachesMainWithoutAdBanner() throws Exception {
        tvMode();
        // Seeds an adopted baby 1 directly, since StoreTest's seed is not imported here.
        RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0).edit()
                .putString("BABY_ID", "1").putString("ADOPT_TIME", "" + System.currentTimeMillis()).commit();

        Main main = startFrom(SplashScreenTV.class);
        assertTrue(MyApp.isTV());
        // In TV mode nothing is added to the ad container.
        assertEquals(0, main.<ViewGroup>findViewById(R.id.adView).getChildCount());
    }
}
