/*
 * Shows a list of buyable tools under a header holding a score label, a menu button and a coin
 * image, and lets the user spend points on them. Each time the screen resumes, loadUser reads the
 * baby, score and tool-status entries from shared preferences and rebuilds the list. Tapping a row
 * calls purchaseTool, which re-reads preferences, checks ownership and price, writes the new score
 * and status, then starts a backup thread and a sound thread and reloads the list. A banner ad is
 * added only off TV for users whose IAP_USER entry isn't "1", and the options menu opens other
 * screens by class name.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.util.ImageView;

public class Tools extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Player for the latest purchase sound; each playSounds call replaces it, and onCompletion
	 * releases the player that finished.
	 */
	MediaPlayer mp;

	private AdView admobAdView;
	private ViewGroup adViewContainer;
	private TextView lblStatus;

	String currentBabyName = "";
	int currentScore = 0;
	/**
	 * Owned tools as a sum of tool ids, tested with a bitwise AND against each id in purchaseTool.
	 */
	int currentToolStatus = 0;
	private String TAG = "BASPACE - Tools";
	private ListView lvTools;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		lvTools = (ListView) this.findViewById(R.id.lvTools);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated against the list for its layout params but not attached, because addHeaderView
		// attaches it below.
		View header = inflater.inflate(R.layout.header_coin,
				lvTools, false);

		lblStatus = (TextView) header.findViewById(R.id.lblStatus);
		Button btnMenu = (Button) header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		// Gives the menu button first focus so D-pad users start on it.
		btnMenu.requestFocus();

		ImageView imgViewCoin = (ImageView) header
				.findViewById(R.id.imgViewCoin);
		imgViewCoin.setImageDrawable(ContextCompat.getDrawable(this,
				R.drawable.coin));
		imgViewCoin.setOnClickListener(ImageViewCoinClickListener);
		imgViewCoin.setOnKeyListener(ImageViewCoinKeyListener);
		imgViewCoin.setFocusable(true);

		// Passing false makes the header non-selectable, and it takes list position 0, which the
		// click handler skips.
		lvTools.addHeaderView(header, null, false);
		lvTools.setItemsCanFocus(true);

		// Must run before any MyApp.getConstants call below and in later methods.
		MyApp.loadConstants();

		// *** Add Admob
		try {
			if (!(MyApp.isTV())) {
				SharedPreferences settings = getSharedPreferences(
						MyApp.getConstants().PREFS_NAME, 0);
				String iapUser = settings.getString("IAP_USER", "0");
				// A stored "1" means the user paid, so no ad view is created and admobAdView stays
				// null for the lifecycle methods.
				if (!iapUser.equals("1")) {
					admobAdView = new AdView(this);
					admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
					admobAdView.setAdSize(AdSize.SMART_BANNER);
					adViewContainer = (ViewGroup) findViewById(R.id.adView);
					adViewContainer.addView(admobAdView);

					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

					AdRequest adRequest = adRequestBuilder.build();

					admobAdView.loadAd(adRequest);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "##0 " + e.getMessage());
		}
		// *** End Admob
	}

	
	@Override
	protected void onStop() {
		if (mp != null)
			mp.release();

		super.onStop();
	}

	@Override
	protected void onPause() {
		
		if (mp != null)
			mp.release();

		// *** Add Admob
		if (admobAdView != null) {
			admobAdView.pause();
		}
		// *** End Admob
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		// Reloading here refreshes the score and the owned marks after returning from other
		// screens that may change them.
		loadUser();

		// *** Add Admob
		if (admobAdView != null) {
			admobAdView.resume();
		}
		// *** End Admob
	}

	private void loadUser() {

		SharedPreferences settings = getSharedPreferences(
				MyApp.getConstants().PREFS_NAME, 0);

		// Without a baby the list gets no adapter and no click listeners, so nothing can be
		// bought.
		if (!settings.contains("BABY_ID")) {
			lblStatus.setText(getString(R.string.nobaby));
			Toast.makeText(this, getString(R.string.nobaby), Toast.LENGTH_SHORT)
					.show();
		} else {
			String currentBabyID = settings.getString("BABY_ID", "0");
			String currentAdoptTime = settings.getString("ADOPT_TIME", "0");
			String currentPoints = settings.getString("SCORE", "0");
			String currentToolStatus = settings.getString("TOOL_STATUS", "0");

			// Returns without touching the label or the list, so the header keeps whatever text it
			// already had.
			if (currentBabyID.equals("0") || currentAdoptTime.equals("0"))
				return;
			// Score defaults to 3 and is replaced only when the stored string isn't "0", so a
			// missing entry and a stored "0" both give 3.
			currentScore = 3;
			if (!currentPoints.equals("0"))
				currentScore = Integer.parseInt(currentPoints);

			Long.parseLong(currentAdoptTime);
			this.currentToolStatus = 0;
			if (!currentToolStatus.equals("0"))
				this.currentToolStatus = Integer.parseInt(currentToolStatus);

			lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));

			// A new adapter is built on every call, so the rows show the current owned status
			// after a purchase.
			ItemListAdapter adapter = new ItemListAdapter(MyApp.getConstants().getToolList(),
					this.currentToolStatus);
			lvTools.setAdapter(adapter);

			lvTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header, so a tap on position 3 buys the tool at array
					// index 2.
					if (position > 0)
						purchaseTool(position - 1);
				}
			});

			lvTools.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					// Hides the highlight while the header is selected and shows the green one on
					// tool rows.
					if (position == 0)
						lvTools.setSelector(R.color.transparent);
					else
						lvTools.setSelector(R.color.greentrans);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			lvTools.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			lvTools.setSelector(R.color.greentrans);
			lvTools.setDrawSelectorOnTop(true);
		}
	}
	
	private void playSounds(int soundId) {
		try {
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String confSound = settings.getString("CONF_SOUNDS", "ON");

			// Only the exact value "OFF" silences sounds, and a missing setting counts as on.
			if (!confSound.equals("OFF")) {
				// Called from a background thread by playSoundsAsync, and any failure is only
				// logged.
				mp = MediaPlayer.create(getBaseContext(), soundId);
				mp.setOnCompletionListener(this);
				mp.start();
			}
		} catch (Exception e) {
			// ignore exceptions
			Log.e(TAG, "Exception playing sounds", e);
		}
	}
	
	public void onCompletion(MediaPlayer player) {
		if (player != null) {
			// Frees the player once its clip ends.
			player.reset();
			player.release();
		}
	}
	
	private class SoundPlayer implements Runnable {
		private int playingResId;
		
		public SoundPlayer(int playingResId) {
			this.playingResId = playingResId;
		}
		
		@Override
		public void run() {
			playSounds(playingResId);
		} 
		
	}
	
	/**
	 * Runs Utils.backupData off the UI thread, with this activity as its argument.
	 */
	private class BackupInitializer implements Runnable {
		@Override
		public void run() {
			Utils util = new Utils();
			util.backupData(Tools.this);
		}
	}

	private void backupDataAsync() {
		BackupInitializer bi = new BackupInitializer();
		new Thread(bi).start();
	}
	
	private void playSoundsAsync(int soundId) {
		SoundPlayer playerThread = new SoundPlayer(soundId);
		new Thread(playerThread).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // TV devices get a separate menu resource.
        if (!MyApp.isTV()) {
        	inflater.inflate(R.menu.full, menu);
            }
            else {
            	inflater.inflate(R.menu.full_tv, menu);
            }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        String packageName = getPackageName();
        Intent intent = new Intent();
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            intent.setClassName(packageName, packageName + ".Main");
	    	    // Brings back an existing Main and clears the screens above it instead of stacking
	    	    // a new copy.
	    	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
	            return true;
	        case R.id.about:
	            intent.setClassName(packageName, packageName + ".About");
	    	    startActivity(intent);
	            return true;
	        case R.id.account:
	            intent.setClassName(packageName, packageName + ".Settings");
	    	    startActivity(intent);
	            return true;
	        case R.id.bedroom:
	            intent.setClassName(packageName, packageName + ".Bedroom");
	    	    startActivity(intent);
	            return true;
	        case R.id.careactions:
	            intent.setClassName(packageName, packageName + ".CareActions");
	    	    startActivity(intent);
	            return true;
	        case R.id.classroom:
	            intent.setClassName(packageName, packageName + ".Classroom");
	    	    startActivity(intent);
	            return true;
	        case R.id.clothesstore:
	            intent.setClassName(packageName, packageName + ".ClothesStore");
	    	    startActivity(intent);
	            return true;
	        case R.id.controlcenter:
	            intent.setClassName(packageName, packageName + ".ControlCenter");
	    	    startActivity(intent);
	            return true;
		    case R.id.lab:
	            intent.setClassName(packageName, packageName + ".Lab");
	    	    startActivity(intent);
	            return true;
	        case R.id.main:
	            intent.setClassName(packageName, packageName + ".Main");
	    	    startActivity(intent);
	            return true;
	        case R.id.match3:
	            // The Match-3 screen's class name comes from constants and is used whole, not
	            // appended to the package name.
	            intent.setClassName(packageName, MyApp.getConstants().MATCH3_ACTIVITY_NAME);
	    	    startActivity(intent);
	            return true;
	        case R.id.planetbase:
	            intent.setClassName(packageName, packageName + ".PlanetBase");
	    	    startActivity(intent);
	            return true;
	        case R.id.tools:
	            intent.setClassName(packageName, packageName + ".Tools");
	    	    startActivity(intent);
	            return true;
		    case R.id.toycloset:
	            intent.setClassName(packageName, packageName + ".ToyCloset");
	    	    startActivity(intent);
	            return true;
		    case R.id.toys:
	            intent.setClassName(packageName, packageName + ".Toys");
	    	    startActivity(intent);
	            return true;
		    case R.id.trophylist:
	            intent.setClassName(packageName, packageName + ".TrophyList");
	    	    startActivity(intent);
	            return true;
	        // Unknown ids go to the platform's default handling.
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Same parsing as in loadUser, without touching the views, so a purchase uses the values
	 * stored now rather than those read at the last resume.
	 */
	private void loadFreshPrefs() {
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		String currentBabyID = settings.getString("BABY_ID", "0");
		String currentAdoptTime = settings.getString("ADOPT_TIME", "0");
		String currentPoints = settings.getString("SCORE", "0");
		String currentToolStatus = settings.getString("TOOL_STATUS", "0");
		
		// With no baby the fields keep their earlier values.
		if (currentBabyID.equals("0") || currentAdoptTime.equals("0")) {
			return;
		}

		this.currentScore = 3;
		if (!currentPoints.equals("0"))
			this.currentScore = Integer.parseInt(currentPoints);

		Long.parseLong(currentAdoptTime);
		this.currentToolStatus = 0;
		if (!currentToolStatus.equals("0"))
			this.currentToolStatus = Integer.parseInt(currentToolStatus);
	}

	private void purchaseTool(int toolId) {
		loadFreshPrefs();
		
		Item currentTool = MyApp.getConstants().getToolList()[toolId];
		// Worked out before the ownership check, so it can be negative; with 10 points and a price
		// of 4 it is 6.
		int score = currentScore - currentTool.getPrice();
		// With status 5 and tool id 2, 5 AND 2 is 0, so the tool counts as not owned and the new
		// status becomes 7.
		if ((this.currentToolStatus & currentTool.getId()) == 0) {
			// not purchased
			if (score >= 0) {
				// we have enough points
				int newToolsStatus = this.currentToolStatus
						+ currentTool.getId();
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor preferencesEditor = settings.edit();
				// Score and status go through one editor, so both are applied together; apply
				// writes to disk in the background.
				preferencesEditor.putString("TOOL_STATUS",Integer.toString(newToolsStatus));
				preferencesEditor.putString("SCORE", Integer.toString(score));
				preferencesEditor.apply();				
				// *** Backup
				this.backupDataAsync();
				// *** End Backup
				this.playSoundsAsync(R.raw.baby_laugh1);
				
				Toast.makeText(
						this,
						currentTool.getName()
								+ " " + getString(R.string.purchasedSuccessfully),
						Toast.LENGTH_SHORT).show();
				
				// Rebuilds the label and adapter so the new score and owned mark appear.
				loadUser();
			} else {
				this.playSoundsAsync(R.raw.generic_failure);
				Toast.makeText(this,
						String.format(getString(R.string.notEnoughPointsToPurchaseX), currentTool.getName()),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The tool's bit is already set in the status, so nothing is charged.
			this.playSoundsAsync(R.raw.generic_failure);
			Toast.makeText(
					this,
					currentTool.getName() + " " + getString(R.string.alreadypurchased),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// Java-specific clean-up stuff
    @Override
    protected void onDestroy() {
    	
		if (admobAdView != null) {
			admobAdView.destroy();
		}
		
    	super.onDestroy();
    	// Called after super.onDestroy, walking the whole layout from its root view.
    	unbindDrawables(findViewById(R.id.toolsView));
    	System.gc();
    }
    
	// to fix any leaks on the onDestroy method
	private void unbindDrawables(View view) {
		try {
			// Detaching the background's callback stops the drawable from holding a reference to
			// its view after the activity ends.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws on removeAllViews, so its children are only unbound, not
				// removed.
				if (!(view instanceof AdapterView))
					((ViewGroup) view).removeAllViews();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception in unbindDrawables", ex);
		}
	}

	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			// Lets the header button open the same menu as the device menu key.
			openOptionsMenu();
		}
    };

	private View.OnClickListener ImageViewCoinClickListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{	        
	        String packageName = getPackageName();
	        Intent intent = new Intent();
        
	        // Opens the in-app purchase screen, passing "Tools" as the source extra.
	        intent.setClassName(packageName, packageName + ".IAPActivity");
	        intent.putExtra("source", "Tools"); 
	        startActivity(intent);
	    }
    };
    
	private View.OnKeyListener ImageViewCoinKeyListener = new View.OnKeyListener() 
    {
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
	        // Only the key-down of D-pad centre opens the purchase screen and consumes the event;
	        // the key-up and all other keys return false, so default handling still runs.
	        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
		    	if (event.getAction() == KeyEvent.ACTION_DOWN) {	        
			        String packageName = getPackageName();
			        Intent intent = new Intent();
		        
			        intent.setClassName(packageName, packageName + ".IAPActivity");
			        intent.putExtra("source", "Tools"); 
			        startActivity(intent);
			        return true;
		    	}
	        }
	        return false;			
		}
    };
}
