/*
 * Sells three consumable point packs through Google Play Billing and credits them to a score and
 * XP kept in shared preferences. onCreate binds the views, loads the stored values and calls
 * initializeBillingClient. When setup finishes, the SKU details query fills the price labels and
 * the SKU_DETAILS fields, enables the buttons and queries purchases still owned. Every purchase,
 * whether it comes from onPurchasesUpdated or from that query, goes through handlePurchase, which
 * consumes it. Only a successful consume credits points, saves them and returns to Main after a
 * short delay.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.ralsavo.android.util.ImageView;

import java.util.ArrayList;
import java.util.List;

public class IAPActivity extends Activity implements PurchasesUpdatedListener {
    static final String TAG = "BASPACE - IAPActivity";

    /**
     * Store product ids; processConsumeResult matches purchased SKUs against these exact strings
     * to decide how many points to add.
     */
    static final String SKU_PRODUCT1 = "2500points";
    static final String SKU_PRODUCT2 = "5500points";
    static final String SKU_PRODUCT3 = "8500points";

    /**
     * Null until the runnables posted by processQueryInventoryResult run on the UI thread; every
     * purchase path reads them from here.
     */
    SkuDetails SKU_DETAILS_PRODUCT1, SKU_DETAILS_PRODUCT2, SKU_DETAILS_PRODUCT3;

    /**
     * In-memory copies of the stored values: set by loadData, raised per consumed pack and written
     * back by saveData.
     */
    int currentScore = 0, currentXp = 0;

    private ImageView imgViewCoin1, imgViewCoin2, imgViewCoin3;
    private TextView lblCurrency1, lblCurrency2, lblCurrency3;
    private TextView lblBonus2, lblBonus3;
    private Button btnPurchase1, btnPurchase2, btnPurchase3;

    private BillingClient billingClient;

    /**
     * The coin images are wired in onCreate, before the details exist, so an early tap passes null
     * to purchaseProduct.
     */
    private final View.OnClickListener imgViewCoin1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            purchaseProduct(SKU_DETAILS_PRODUCT1);
        }
    };

    private final View.OnClickListener imgViewCoin2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            purchaseProduct(SKU_DETAILS_PRODUCT2);
        }
    };

    private final View.OnClickListener imgViewCoin3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            purchaseProduct(SKU_DETAILS_PRODUCT3);
        }
    };

    /**
     * Builds the target from the package name so Main is found by class name; run only through
     * goToMain's delayed post.
     */
    private final Runnable goToMainRunnable = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Main");
            startActivity(intent);
        }
    };

    /**
     * Called by the billing library after a billing flow ends; only an OK result with a non-null
     * list reaches handlePurchase, and other response codes are not acted on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            Log.d(TAG, "onPurchasesUpdated(" + billingResult.getResponseCode() + "," + purchases + ")");
            if (billingClient == null) return;

            if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pending purchases return early without being consumed, so they are not credited here; the
     * owned-purchases query in processQueryInventoryResult offers them again on a later visit.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase not completed yet, state: " + purchase.getPurchaseState());
            return;
        }

        // Consuming by token lets the same pack be bought again; points are credited only in the
        // callback, so a failed consume credits nothing and leaves the purchase owned.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + billingResult.getDebugMessage());
                // Zero is BillingResponseCode.OK.
                if (billingResult.getResponseCode() == 0) {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                    processConsumeResult(purchase, outToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Adds the pack size to both counters for each SKU in the purchase, e.g. score 100 and XP 100
     * plus one 5500points SKU give 5600 and 5600; unknown SKUs add nothing, but the values are
     * still saved and the screen still leaves.
     */
    public void processConsumeResult(Purchase purchase, String purchaseToken) {
        ArrayList<String> skus = purchase.getSkus();

        for (int k = 0; k < skus.size(); k++) {
            String val = skus.get(k);

            if (val.equals(SKU_PRODUCT1)) {
                currentScore += 2500;
                currentXp += 2500;
            } else if (val.equals(SKU_PRODUCT2)) {
                currentScore += 5500;
                currentXp += 5500;
            } else if (val.equals(SKU_PRODUCT3)) {
                currentScore += 8500;
                currentXp += 8500;
            }
        }

        saveData();

        String strScore = String.format(getString(R.string.currentscorexpoints), currentScore);
        String strXp = String.format(getString(R.string.karmax), currentXp);

        Log.d(TAG, "End consumption flow.");
        setWaitScreen(false);
        // Posted to the UI thread because goToMain creates its Handler on the calling thread's
        // looper, and this method runs from the consume callback.
        runOnUiThread(new Runnable() {
            public void run() {
                goToMain();
            }
        });

    }

    /**
     * Registers this activity as the purchase listener before build(); once the connection
     * finishes, the three ids are queried as in-app products whatever the setup response, and
     * processQueryInventoryResult judges the result.
     */
    public void initializeBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(SKU_PRODUCT1);
                    skuList.add(SKU_PRODUCT2);
                    skuList.add(SKU_PRODUCT3);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    processQueryInventoryResult(billingResult, skuDetailsList);
                                }
                            });
                } catch (Exception e) {
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.iapactivity);

        TextView lblStatus = (TextView) findViewById(R.id.lblStatus);

        lblStatus.setText(getString(R.string.iapdescription));

        lblCurrency1 = (TextView) findViewById(R.id.lblCurrency1);
        lblCurrency2 = (TextView) findViewById(R.id.lblCurrency2);
        lblCurrency3 = (TextView) findViewById(R.id.lblCurrency3);

        lblBonus2 = (TextView) findViewById(R.id.lblBonus2);
        lblBonus3 = (TextView) findViewById(R.id.lblBonus3);

        btnPurchase1 = (Button) findViewById(R.id.btnPurchase1);
        btnPurchase2 = (Button) findViewById(R.id.btnPurchase2);
        btnPurchase3 = (Button) findViewById(R.id.btnPurchase3);

        imgViewCoin1 = (ImageView) findViewById(R.id.imgViewCoin1);
        imgViewCoin1.setOnClickListener(imgViewCoin1ClickListener);

        imgViewCoin2 = (ImageView) findViewById(R.id.imgViewCoin2);
        imgViewCoin2.setOnClickListener(imgViewCoin2ClickListener);

        imgViewCoin3 = (ImageView) findViewById(R.id.imgViewCoin3);
        imgViewCoin3.setOnClickListener(imgViewCoin3ClickListener);

        // Must precede loadData, which reads PREFS_NAME from MyApp.getConstants().
        MyApp.loadConstants();

        loadData();

        Log.d(TAG, "initializeBillingClient");
        initializeBillingClient();
    }

    /**
     * Runs on a billing callback thread, so label updates and SKU_DETAILS assignments are posted
     * to the UI thread. Only three response codes count as failure; any other code goes on to the
     * null-list check. Packs 2 and 3 get bonus labels of 500 and 1000.
     */
    public void processQueryInventoryResult(BillingResult billingRslt, List<SkuDetails> skuDetailsList) {
        Log.w(TAG, "Query inventory finished.");

        if (billingRslt.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || billingRslt.getResponseCode() == BillingClient.BillingResponseCode.ERROR
                || billingRslt.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.w(TAG, "Error: Failed to query inventory: " + billingRslt.getDebugMessage());
            return;
        }

        if (skuDetailsList == null) {
            Log.w(TAG,"********** skuDetailsList == null");
            return;
        }

        for (int k = 0; k < skuDetailsList.size(); k++) {
            final SkuDetails skuDtl = skuDetailsList.get(k);
            final String sku = skuDtl.getSku();
            final String strPrice = skuDtl.getPrice();

            if (sku.equals(SKU_PRODUCT1)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        lblCurrency1.setText(strPrice);
                        SKU_DETAILS_PRODUCT1 = skuDtl;
                    }
                });
            } else if (sku.equals(SKU_PRODUCT2)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        lblCurrency2.setText(strPrice);
                        String strBonus = String.format(getString(R.string.bonusxpoints), 500);
                        lblBonus2.setText("* " + strBonus);
                        SKU_DETAILS_PRODUCT2 = skuDtl;
                    }
                });
            } else if (sku.equals(SKU_PRODUCT3)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        lblCurrency3.setText(strPrice);
                        String strBonus = String.format(getString(R.string.bonusxpoints), 1000);
                        lblBonus3.setText("** " + strBonus);
                        SKU_DETAILS_PRODUCT3 = skuDtl;
                    }
                });
            }
        }

        // Posted after the per-SKU runnables, so the UI thread runs them first and the SKU_DETAILS
        // fields are set before the buttons become clickable.
        runOnUiThread(new Runnable() {
            public void run() {
                registerButtons();
            }
        });

        // Picks up purchases that were never consumed, such as ones whose consume failed earlier,
        // and runs each through handlePurchase.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    billingRslt.getResponseCode();
                }
            }
        });

        // A "source" extra of "Toys" starts a purchase of the first pack straight away.
        String src = getIntent().getStringExtra("source");

        if (src != null && src.equals("Toys")) {
            purchaseProduct(SKU_DETAILS_PRODUCT1);
        }
    }

    /**
     * Enables the three buttons and labels them with 2500, 5000 and 7500 through the iapproduct
     * format string.
     */
    private void registerButtons() {
        btnPurchase1.setEnabled(true);
        btnPurchase1.setText(String.format(getString(R.string.iapproduct), 2500));
        btnPurchase1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct(SKU_DETAILS_PRODUCT1);
            }
        });

        btnPurchase2.setEnabled(true);
        btnPurchase2.setText(String.format(getString(R.string.iapproduct), 5000));
        btnPurchase2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct(SKU_DETAILS_PRODUCT2);
            }
        });

        btnPurchase3.setEnabled(true);
        btnPurchase3.setText(String.format(getString(R.string.iapproduct), 7500));
        btnPurchase3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct(SKU_DETAILS_PRODUCT3);
            }
        });
    }

    /**
     * Leaves through the same 200 ms delayed navigation used after a purchase.
     */
    public void onBtnCancelClicked(View v) {
        goToMain();
    }

    /**
     * Shows the wait screen and then opens the Play purchase sheet; the outcome arrives in
     * onPurchasesUpdated. With a null argument, getSku throws before the wait screen is shown, and
     * the catch absorbs it.
     */
    public void purchaseProduct(SkuDetails skuDtl) {
        try {
            Log.d(TAG, "purchaseProduct: " + skuDtl.getSku());

            setWaitScreen(true);

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDtl);
            // Launch the billing flow.
            billingClient.launchBillingFlow(this, builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * new Handler() binds to the current thread's looper, so this must be called on a thread that
     * has one.
     */
    private void goToMain() {
        Handler handler = new Handler();
        handler.postDelayed(goToMainRunnable, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * true hides the main container and shows the wait container; false does the reverse.
     */
    private void setWaitScreen(boolean set) {
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(R.string.ok, null);
        bld.create().show();
    }

    /**
     * Stores both counters as strings and sets IAP_USER to "1"; apply() writes asynchronously,
     * then a backup thread is started.
     */
    private void saveData() {
        SharedPreferences.Editor spe = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
        spe.putString("SCORE", Integer.toString(currentScore));
        spe.putString("XP", Integer.toString(currentXp));
        spe.putString("IAP_USER", "1");
        spe.apply();
        backupDataAsync();
    }

    /**
     * A missing value and a stored "0" are treated the same. No SCORE gives score 3, and no XP
     * then copies the score, so both become 3; stored "250" and "0" give score 250 and XP 250.
     */
    private void loadData() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String strScore = settings.getString("SCORE", "0");
        String strXp = settings.getString("XP", "0");
        currentScore = 3;
        if (!strScore.equals("0")) currentScore = Integer.parseInt(strScore);
        currentXp = currentScore;
        if (!strXp.equals("0")) currentXp = Integer.parseInt(strXp);
        Log.d(TAG, "Loaded data: score = " + currentScore);
    }

    private void backupDataAsync() {
        // Back up the data on a separate worker thread
        BackupInitializer cb = new BackupInitializer();
        Thread cbt = new Thread(cb);
        cbt.start();
    }

    /**
     * Each save starts a new thread that passes the activity to Utils.backupData.
     */
    private class BackupInitializer implements Runnable {
        public BackupInitializer() {
        }

        public void run() {
            Utils utils = new Utils();
            utils.backupData(IAPActivity.this);
        }
    }
}
