/*
 * Lists every toy with its owned state and sells one per row tap for points. Each resume reloads
 * SCORE and TOY_STATUS from preferences and rebuilds the adapter. A purchase rechecks those
 * values, writes the new mask and score, asks for a backup and reloads the list. Sounds play on
 * background threads through the shared mp field, and an ad banner is added only off TV for users
 * without the IAP_USER flag.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.util.ImageView;

/**
 * Toys store, as Tools over getToyList() and TOY_STATUS. CareActions reuses its screen: the
 * header with menu, score and coin, a list of R.layout.item rows and the banner.
 */
public class Toys extends MenuActivity implements MediaPlayer.OnCompletionListener {

	MediaPlayer mp;
	private AdView admobAdView;
	private TextView lblStatus;
	private ListView lvTools;
	int currentScore = 0;
	int currentToyStatus = 0;
	private String TAG = "BASPACE - Toys";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		lvTools = (ListView) findViewById(R.id.lvTools);
		// The header is inflated with the list as parent but not attached, so it gets list layout
		// params before addHeaderView takes it.
		View header = getLayoutInflater().inflate(R.layout.header_coin, lvTools, false);
		lblStatus = (TextView) header.findViewById(R.id.lblStatus);
		View btnMenu = header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(v -> openOptionsMenu());
		btnMenu.requestFocus();

		ImageView imgViewCoin = (ImageView) header.findViewById(R.id.imgViewCoin);
		imgViewCoin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.coin));
		// The coin opens the purchase screen and passes this class's simple name as the source.
		imgViewCoin.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".IAPActivity");
			intent.putExtra("source", getClass().getSimpleName());
			startActivity(intent);
		});
		imgViewCoin.setFocusable(true);

		// Position 0 is the header.
		lvTools.addHeaderView(header, null, false);
		lvTools.setOnItemClickListener((parent, view, position, id) -> onRowClick(position - 1));

		// Any exception while setting up the ad is caught and logged, so the store still works
		// without the banner.
		try {
			if (!MyApp.isTV() && !getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0)
					.getString("IAP_USER", "0").equals("1")) {
				admobAdView = new AdView(this);
				admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
				admobAdView.setAdSize(AdSize.SMART_BANNER);
				((ViewGroup) findViewById(R.id.adView)).addView(admobAdView);
				admobAdView.loadAd(new AdRequest.Builder().build());
			}
		} catch (Exception e) {
			Log.e(TAG, "##0 " + e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees a sound that is still playing when the screen leaves.
		if (mp != null)
			mp.release();
		if (admobAdView != null)
			admobAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUser();
		if (admobAdView != null)
			admobAdView.resume();
	}

	@Override
	protected void onDestroy() {
		if (admobAdView != null)
			admobAdView.destroy();
		super.onDestroy();
	}

	void loadUser() {
		if (!loadFreshPrefs()) {
			// With no baby adopted, the score text is replaced and the adapter is left as it was.
			lblStatus.setText(getString(R.string.nobaby));
			return;
		}
		lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
		lvTools.setAdapter(createAdapter());
	}

	/**
	 * Reads the prefs; false while no baby is adopted.
	 */
	boolean loadFreshPrefs() {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (settings.getString("BABY_ID", "0").equals("0") || settings.getString("ADOPT_TIME", "0").equals("0"))
			return false;
		String score = settings.getString("SCORE", "0");
		// A missing or "0" SCORE reads as 3 points.
		currentScore = score.equals("0") ? 3 : Integer.parseInt(score);
		currentToyStatus = Integer.parseInt(settings.getString("TOY_STATUS", "0"));
		return true;
	}

	ListAdapter createAdapter() {
		Item[] toys = MyApp.getConstants().getToyList();
		// ItemListAdapter takes a bit per list position; toy ids are bits but not positions.
		int ownedPositions = 0;
		for (int i = 0; i < toys.length; i++)
			if ((currentToyStatus & toys[i].getId()) != 0)
				ownedPositions |= 1 << i;
		return new ItemListAdapter(toys, ownedPositions);
	}

	void onRowClick(int position) {
		// Reloads first so the checks use the stored score and mask, not the ones read at the last
		// resume.
		loadFreshPrefs();
		Item toy = MyApp.getConstants().getToyList()[position];
		int score = currentScore - toy.getPrice();
		// Ownership is checked before price, so an owned toy always reports already purchased. For
		// example, a score of 10 and a price of 4 leave 6 to store, while a price of 12 leaves -2
		// and the purchase is refused.
		if ((currentToyStatus & toy.getId()) != 0) {
			playSoundsAsync(R.raw.generic_failure);
			Toast.makeText(this, toy.getName() + " " + getString(R.string.alreadypurchased), Toast.LENGTH_SHORT).show();
		} else if (score < 0) {
			playSoundsAsync(R.raw.generic_failure);
			Toast.makeText(this, String.format(getString(R.string.notEnoughPointsToPurchaseX), toy.getName()),
					Toast.LENGTH_SHORT).show();
		} else {
			// apply() writes in the background. In one edit the mask gains the toy's bit and the
			// score drops by its price.
			getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit()
					.putString("TOY_STATUS", Integer.toString(currentToyStatus | toy.getId()))
					.putString("SCORE", Integer.toString(score)).apply();
			backupDataAsync();
			playSoundsAsync(R.raw.baby_laugh1);
			Toast.makeText(this, toy.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
			// Rebuilds the status line and the adapter so the new toy shows as owned.
			loadUser();
		}
	}

	void backupDataAsync() {
		new Thread(() -> new Utils().backupData(this)).start();
	}

	/**
	 * Plays on its own thread unless CONF_SOUNDS is "OFF"; a failure is only logged.
	 */
	void playSoundsAsync(int soundId) {
		new Thread(() -> {
			try {
				if (!getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).getString("CONF_SOUNDS", "ON").equals("OFF")) {
					mp = MediaPlayer.create(getBaseContext(), soundId);
					mp.setOnCompletionListener(this);
					mp.start();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception playing sounds", e);
			}
		}).start();
	}

	public void onCompletion(MediaPlayer player) {
		// Each player frees itself when its sound ends.
		player.reset();
		player.release();
	}
}
