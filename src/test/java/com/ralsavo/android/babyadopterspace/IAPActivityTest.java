/*
 * Tests the in-app store and the banners by swapping the static billing client factory
 * BillingClient.store. The unpaid store keeps purchase buttons disabled and pays nothing.
 * PayingStore answers every call with OK on the main looper, so a purchase finishes once the test
 * idles the looper. Each purchase credits its points to score and XP, sets IAP_USER, returns to
 * Main and flags data for backup. Banners show on four screens for a plain user, and none show
 * once IAP_USER is set or on a TV. setUp seeds an adopted baby with 100 points, and tearDown puts
 * the unpaid store back.
 */
package com.ralsavo.android.babyadopterspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {
    SharedPreferences prefs;

    /** A paying store, for these tests alone: every purchase goes through and is consumed. */
    static class PayingStore extends BillingClient {
        /**
         * launchBillingFlow reports each purchase to this listener, the one the activity gave the
         * factory.
         */
        final PurchasesUpdatedListener listener;
        /**
         * All answers are posted here, so they arrive only when the test idles the main looper.
         */
        final Handler main = new Handler(Looper.getMainLooper());

        PayingStore(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        static BillingResult ok() {
            return new BillingResult(BillingResponseCode.OK, "");
        }

        public void startConnection(BillingClientStateListener l) {
            main.post(() -> l.onBillingSetupFinished(ok()));
        }

        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
            // Three products priced $1, $2 and $3, in the same order as the three currency labels.
            main.post(() -> l.onSkuDetailsResponse(ok(), Arrays.asList(new SkuDetails("2500points", "$1"),
                    new SkuDetails("5500points", "$2"), new SkuDetails("8500points", "$3"))));
        }

        public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
            main.post(() -> l.onQueryPurchasesResponse(ok(), new ArrayList<>()));
        }

        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            // Echoes the chosen SKU with a fixed token and a purchased state, so the activity can
            // credit and consume it at once.
            Purchase bought = new Purchase(p.getSkuDetails().getSku(), "token", Purchase.PurchaseState.PURCHASED);
            main.post(() -> listener.onPurchasesUpdated(ok(), Collections.singletonList(bought)));
            return ok();
        }

        public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
            // Consumption succeeds and returns the same token the purchase carried.
            main.post(() -> l.onConsumeResponse(ok(), p.getPurchaseToken()));
        }
    }

    @Before
    public void setUp() {
        // BASPACE_DATA is the file the screens read; commit writes at once, so the activity sees
        // the seed.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0);
        prefs.edit().putString("BABY_ID", "1").putString("ADOPT_TIME", "" + System.currentTimeMillis())
                .putString("SCORE", "100").putString("XP", "100").commit();
    }

    @After
    public void tearDown() {
        // store is static, so without this reset a paying store would carry into later tests.
        BillingClient.store = BillingClient.UNPAID;
    }

    IAPActivity openStore(String source) {
        IAPActivity store = Robolectric.buildActivity(IAPActivity.class,
                new Intent().putExtra("source", source)).setup().get();
        // Runs the posted billing callbacks for the connection, the product details and the
        // purchase query.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    static void waitForBackup() throws InterruptedException {
        BackupManager backup = new BackupManager(RuntimeEnvironment.getApplication());
        // The backup flag may be set late, so this polls up to 250 times at 20 ms, about five
        // seconds, before asserting.
        for (int i = 0; i < 250 && !shadowOf(backup).isDataChanged(); i++) Thread.sleep(20);
        assertTrue(shadowOf(backup).isDataChanged());
    }

    @Test
    public void toolsCoinOpensTheUnpaidStoreWhereNothingCanBeBought() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.imgViewCoin).performClick();
        Intent opened = shadowOf(tools).getNextStartedActivity();
        assertEquals(IAPActivity.class.getName(), opened.getComponent().getClassName());

        IAPActivity store = openStore(opened.getStringExtra("source"));
        assertEquals(store.getString(R.string.iapdescription),
                store.<TextView>findViewById(R.id.lblStatus).getText().toString());
        // With the unpaid store the first button stays disabled, and a tap on the first coin
        // changes neither score nor IAP_USER.
        assertFalse(store.findViewById(R.id.btnPurchase1).isEnabled());
        store.findViewById(R.id.imgViewCoin1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", prefs.getString("SCORE", "0"));
        assertFalse(prefs.contains("IAP_USER"));

        store.onBtnCancelClicked(null);
        // Cancel starts Main after a delay that 300 ms of looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(Main.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payingStoreCreditsEachProductOnceAndBacksUp() throws Exception {
        BillingClient.store = PayingStore::new;
        // The first coin image and purchase buttons 2 and 3 each buy their own product.
        int[] ids = {R.id.imgViewCoin1, R.id.btnPurchase2, R.id.btnPurchase3};
        int[] points = {2500, 5500, 8500};
        int score = 100;
        for (int i = 0; i < ids.length; i++) {
            IAPActivity store = openStore("Tools");
            assertEquals("$" + (i + 1), store.<TextView>findViewById(
                    new int[]{R.id.lblCurrency1, R.id.lblCurrency2, R.id.lblCurrency3}[i]).getText().toString());
            assertTrue(store.findViewById(R.id.btnPurchase1).isEnabled());
            store.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // Points add up across rounds because preferences persist: 100, then 2600, 8100 and
            // 16600.
            score += points[i];
            assertEquals("" + score, prefs.getString("SCORE", "0"));
            assertEquals("" + score, prefs.getString("XP", "0"));
            assertEquals("1", prefs.getString("IAP_USER", "0"));
            assertEquals(Main.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        }
        waitForBackup();

        // From the toys store the first product's purchase starts by itself.
        openStore("Toys");
        // The Toys source buys the 2500-point product with no tap.
        assertEquals("" + (score + 2500), prefs.getString("SCORE", "0"));
    }

    int bannersIn(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup container = activity.findViewById(R.id.adView);
        shadowOf(Looper.getMainLooper()).idle();
        // Every child must be an AdView, so the child count is the number of banners.
        for (int i = 0; i < container.getChildCount(); i++) assertTrue(container.getChildAt(i) instanceof AdView);
        return container.getChildCount();
    }

    @Test
    public void bannersForPlainUsersOnlyAndMainBacksUpOnPause() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(Main.class, Tools.class, ClothesStore.class, Settings.class)) {
            assertEquals(screen.getSimpleName(), 1, bannersIn(screen));
        }
        // Pausing Main alone must flag data for backup.
        Robolectric.buildActivity(Main.class).setup().pause();
        waitForBackup();

        BillingClient.store = PayingStore::new;
        // This automatic Toys purchase sets IAP_USER, after which no screen shows a banner.
        openStore("Toys");
        assertEquals("1", prefs.getString("IAP_USER", "0"));
        for (Class<? extends Activity> screen : Arrays.asList(Main.class, Tools.class, ClothesStore.class, Settings.class)) {
            assertEquals(screen.getSimpleName(), 0, bannersIn(screen));
        }
    }

    @Test
    public void noBannerOnATv() {
        // In TV mode no banners show, even for a plain user.
        StartTest.tvMode();
        for (Class<? extends Activity> screen : Arrays.asList(Main.class, Tools.class, ClothesStore.class, Settings.class)) {
            assertEquals(screen.getSimpleName(), 0, bannersIn(screen));
        }
    }
}
