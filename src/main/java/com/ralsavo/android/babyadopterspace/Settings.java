/*
 * Shows and edits the player's saved baby state, all of which lives as strings in the shared
 * preferences file named by MyApp.getConstants().PREFS_NAME. onResume calls loadUser to show the
 * baby's name and animated picture. The Save button runs renameBaby, which first refreshes the
 * score, feed, care and gift-card fields through loadFreshPrefs and then treats the typed text as
 * a reset code, a gift-card code or a new name. The toggles write sound and music flags, and Reset
 * clears the whole file. Successful saves return to Main after a delay, and an ad banner follows
 * the activity lifecycle when one was created.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.babyadopter.entities.Baby;

import java.util.Date;
import java.util.Locale;

/**
 * Settings screen. User can rename, reset, etc..
 */
public class Settings extends Activity {
	/**
	 * Log tag used by every Log.e call in this class.
	 */
	private final String TAG = "BASPACE - Settings";
	// Data state.
	String currentBabyName = "";
	/**
	 * Filled by loadFreshPrefs and used as the base for the score written by the reset and
	 * gift-card codes; it keeps its previous value, starting at 0, when no baby is stored.
	 */
	int currentScore = 0;
	/**
	 * Millisecond timestamps read by loadFreshPrefs; each is left unchanged when the stored value
	 * is missing or "0".
	 */
	long previousFeedTime = 0;
	long previousCareTime = 0;
	/**
	 * Becomes true once any non-"0" GIFT_CARD_TIME_369 value is read, and nothing in this class
	 * sets it back to false.
	 */
	boolean isGiftCardExpired = false;
	// Admob ad view and container.
	private AdView admobAdView; 
	/**
	 * Layout container that receives the ad view; it is only looked up when an ad is created.
	 */
	private ViewGroup adViewContainer;
	// Hardware references.
	private TextView lblStatus;
	/**
	 * Name entry field; its text is read only when Save is pressed.
	 */
	private EditText txtName;
	private ImageView imgViewBaby;
	private ToggleButton tgglSounds;
	private ToggleButton tgglMusic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState); 
		this.setContentView(R.layout.settings);
		
		// General hardware references.
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		Button btnMenu = (Button) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		// txtName requests focus a few lines later and takes it from this button, so the name
		// field is what starts focused.
		btnMenu.requestFocus();

		// References for this screen.
		txtName = (EditText) findViewById(R.id.txtName);
		txtName.setFocusable(true);
		txtName.requestFocus();
		imgViewBaby = (ImageView) findViewById(R.id.imgViewBaby);
		imgViewBaby.setFocusable(true);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(ButtonSaveClickListener);
		btnSave.setFocusable(true);
		
		tgglSounds = (ToggleButton) findViewById(R.id.tgglSounds);
		tgglSounds.setOnClickListener(ToggleSoundsClickListener);
		tgglSounds.setFocusable(true);
		
		tgglMusic = (ToggleButton) findViewById(R.id.tgglMusic);
		tgglMusic.setOnClickListener(ToggleMusicClickListener);
		tgglMusic.setFocusable(true);
		
		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(ButtonResetClickListener);
		btnReset.setFocusable(true);
		
		// Load game data.
		MyApp.loadConstants();

        // Configure keyboard to stay hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Configure toggle buttons.
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		// The switch starts checked and is turned off only by an explicit "OFF"; a missing key
		// reads as "ON".
		tgglSounds.setChecked(true);
		if (prefs.getString("CONF_SOUNDS", "ON").equals("OFF")) {
			tgglSounds.setChecked(false);
		}
		// Same rule as for sounds: only a stored "OFF" unchecks music.
		tgglMusic.setChecked(true);
		if (prefs.getString("CONF_MUSIC", "ON").equals("OFF")) {
			tgglMusic.setChecked(false);
		}
		
		// Admob ad.
		try {
			// No ad on TV or when IAP_USER is "1"; admobAdView then stays null, which the pause,
			// resume and destroy handlers test before touching it.
			if (!MyApp.isTV() && !prefs.getString("IAP_USER", "0").equals("1")) {
				admobAdView = new AdView(this);
				admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
				admobAdView.setAdSize(AdSize.SMART_BANNER);

				adViewContainer = (ViewGroup) this.findViewById(R.id.adView);
				adViewContainer.addView(admobAdView);
				AdRequest.Builder builder = new AdRequest.Builder();
				AdRequest adRequest = builder.build();
				admobAdView.loadAd(adRequest);
			}
		} catch (Exception ex) {
			// Any failure while building or loading the ad is only logged, and the screen works
			// without a banner.
			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		// Pauses the banner only if onCreate created one.
		if (admobAdView != null) {
			admobAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Painter call.
		loadUser();
		
		// Resumes the banner after loadUser has repainted the screen.
		if (admobAdView != null) {
			admobAdView.resume();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try {
			// If the background is null or not an AnimationDrawable, the resulting exception is
			// caught below, so screens without an animation are ignored.
			AnimationDrawable babyAnimation = (AnimationDrawable) imgViewBaby.getBackground();
			if(hasFocus) {
				babyAnimation.start();
			} else {
				babyAnimation.stop(); 
			}
		} catch (Exception e) {
			// No animation to control.
		}
	}	

	/*
	 * Load user's baby object upon resume or on demand.
	 */
	private void loadUser() {
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);		
		// Without a BABY_ID key the status label and a toast both say there is no baby; otherwise
		// the stored strings are parsed, with "0" or "" defaults for missing keys.
		if (!prefs.contains("BABY_ID")) {
			lblStatus.setText(getString(R.string.nobaby));
			Toast.makeText(this, getString(R.string.nobaby), Toast.LENGTH_SHORT).show();
		} else {
			String babyIdString = prefs.getString("BABY_ID", "0");
			String babyAdoptTimeString = prefs.getString("ADOPT_TIME", "0");
			String babyScoreString = prefs.getString("SCORE", "0");
			String babyCostumeIdString = prefs.getString("COSTUME_ID", "0");
			String babyClothesStatusString = prefs.getString("CLOTHES_STATUS", "0");
			String babyShoesStatusString = prefs.getString("SHOES_STATUS", "0");
			String babyHatStatusString = prefs.getString("HAT_STATUS", "0");
			String newBabyName = prefs.getString("NEW_NAME", "");		
			// Restore state of user's baby from the values loaded by prefs.
			if (!babyIdString.equals("0") && !babyAdoptTimeString.equals("0")) {	  
				// A missing or "0" SCORE shows as 3; for example "0" gives 3 and "12" gives 12.
				currentScore = 3;
				if (! (babyScoreString.equals("0"))) {
					currentScore = Integer.parseInt(babyScoreString);			
				}
				int babyId = Integer.parseInt(babyIdString);
				// getBabyById returns null when no baby in the constants list has this id.
				Baby baby = getBabyById(babyId);			
				long babyBirthDate = Long.parseLong(babyAdoptTimeString);
				String babyName = baby.getName();
				// A non-empty NEW_NAME replaces the list name; an empty one keeps the baby's
				// default name.
				if (newBabyName.length() > 0) {
					babyName = newBabyName;
				}
				lblStatus.setText(getString(R.string.currentbabyname) + ": " + babyName);
				int costumeId = Integer.parseInt(babyCostumeIdString);
				int clothesStatus = Integer.parseInt(babyClothesStatusString);
				int shoesStatus = Integer.parseInt(babyShoesStatusString);
				int hatStatus = Integer.parseInt(babyHatStatusString);
				// Stored costume and status numbers pick the animation that drawCurrentBaby sets
				// as the image background.
				drawCurrentBaby(baby, costumeId, clothesStatus, shoesStatus, hatStatus);
			}				
		}
	}
	
	/*
	 * Just load fresh current prefs without drawing anything.
	 */
	private void loadFreshPrefs() {
		// Reads the same file as loadUser but only fills the fields that renameBaby needs, without
		// touching any view.
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);		
		String babyIdString = prefs.getString("BABY_ID", "0");
		String babyAdoptTimeString = prefs.getString("ADOPT_TIME", "0");
		String babyLastFeedTimeString = prefs.getString("LAST_FEED_TIME", "0");
		String babyScoreString = prefs.getString("SCORE", "0");
		String babyCareTimeString = prefs.getString("CARE_TIME", "0");
		String newBabyName = prefs.getString("NEW_NAME", "");
		String giftCardTime369String = prefs.getString("GIFT_CARD_TIME_369", "0");
			
		// Restore state of user's baby from the values loaded by prefs.
		if (!babyIdString.equals("0") && !babyAdoptTimeString.equals("0")) {	  
			// Same default as in loadUser: a score of "0" or a missing score becomes 3.
			currentScore = 3;
			if (! (babyScoreString.equals("0"))) {
				currentScore = Integer.parseInt(babyScoreString);			
			}
			int babyId = Integer.parseInt(babyIdString);
			Baby baby = getBabyById(babyId);			
			long babyBirthDate = Long.parseLong(babyAdoptTimeString);		
			currentBabyName = baby.getName();
			if (newBabyName.length() > 0) {
				currentBabyName = newBabyName;
			}

			// The "0" default means never set, so the field keeps its old value instead of being
			// overwritten with zero.
			if (!(babyLastFeedTimeString.equals("0"))) { // retrieve previous time only if it was set
				previousFeedTime = Long.parseLong(babyLastFeedTimeString);
			}
			if (!(babyCareTimeString.equals("0"))) { // retrieve previous time only if it was set
				previousCareTime = Long.parseLong(babyCareTimeString);
			}
			// The value of the stored time is not examined; any non-"0" entry marks the card as
			// used.
			if (!(giftCardTime369String.equals("0"))) {  
				isGiftCardExpired = true;
			}
		}				
	}
	
	/*
	 * This function is responsible for drawing the baby on the screen based on its ID and current status.
	 */
	private void drawCurrentBaby(Baby baby, int costumeId, int clothesStatus, int shoesStatus, int hatStatus) {
    	try {
    		Resources res = getResources();
    		// Each status is a bit mask tested against costumeId; with costumeId 4, a status of 6
    		// gives 6 & 4 = 4, so the item is on, while a status of 3 gives 0, so it is off. A
    		// costumeId of 0 always gives off.
    		boolean isClothesOn = ((clothesStatus & costumeId) > 0);
    		boolean isShoesOn = ((shoesStatus & costumeId) > 0);
    		boolean isHatOn = ((hatStatus & costumeId) > 0);
    		// Baby attributes complete, preparing full animation name.
    		String animName = String.format(Locale.US, "bb_grown_%d_%d_%d_%d_%d", baby.getId(), costumeId, (isClothesOn ? 1 : 0), (isShoesOn ? 1 : 0), (isHatOn ? 1 : 0));
    		// The name is looked up as a "layout" resource; getIdentifier returns 0 when nothing
    		// matches, and setBackgroundResource(0) removes the background.
    		int animResId = res.getIdentifier(animName, "layout", getPackageName());
    		imgViewBaby.setBackgroundResource(animResId);
    	}
	    catch(Exception e)
	    {      
	    	// A failed lookup or draw is only logged, and the previous picture stays.
	    	Log.e(TAG, "Exception in drawCurrentBaby", e);
	    }
	}
		
	/////////////////////////////////
	// CONTROLS HANDLERS
	/////////////////////////////////
	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the menu built by onCreateOptionsMenu.
			openOptionsMenu();
		}
	};

	private View.OnClickListener ButtonSaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// All validation and saving happens in renameBaby.
			renameBaby();
		}
	};

	private View.OnClickListener ButtonResetClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing is cleared until the user confirms the dialog.
			showResetPrompt();
		}
	};

	private View.OnClickListener ToggleSoundsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag is stored as the strings "ON" or "OFF", the same values onCreate compares
			// against when setting the toggle.
			String soundsState = "ON";
			if (!tgglSounds.isChecked()) {
				soundsState = "OFF";
			}
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);			
			SharedPreferences.Editor prefsEditor = prefs.edit();			
			prefsEditor.putString("CONF_SOUNDS", soundsState);
			// apply writes asynchronously, so the toast shows at once without waiting for the
			// disk.
			prefsEditor.apply();
			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.soundsX), soundsState), Toast.LENGTH_SHORT).show();
		}
	};
	
	private View.OnClickListener ToggleMusicClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			String musicState;
			// The new state is saved before playback is stopped or started through MyApp.
			if (!tgglMusic.isChecked()) {
				musicState = "OFF";
				prefsEditor.putString("CONF_MUSIC", musicState);
				prefsEditor.apply();
				MyApp.stopPlayingMusic();
			} else {
				musicState = "ON";
				prefsEditor.putString("CONF_MUSIC", musicState);
				prefsEditor.apply();
				MyApp.startPlayingMusic(MyApp.getContext());
			}
			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.musicX), musicState), Toast.LENGTH_SHORT).show();
		}
	};

	private void showResetPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title format receives the app name as its argument.
		builder.setTitle(String.format(getString(R.string.resetPromptTitle), getString(R.string.appName)));
		builder.setIcon(R.drawable.icon);
		builder.setMessage(getString(R.string.resetPromptBlurb));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Confirming clears every key in the file, including the baby, score and sound
				// flags, and then returns to Main.
				dialog.cancel();
				SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);			
				SharedPreferences.Editor prefsEditor = prefs.edit();			
				prefsEditor.clear();
				prefsEditor.apply();
				goToMain();
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// The dialog is not shown if the activity is already finishing.
		if (!isFinishing()) {
			builder.show();
		}
	}
	
	private Baby getBabyById(int id) {
		// Linear search over the constants' baby list; the first baby whose id matches is
		// returned.
		Baby[] babies = MyApp.getConstants().getBabyList();
		for (int i = 0; i < babies.length; i++) {
			Baby baby =  babies[i];
			if (baby.getId() == id) {
				return baby;
			}	
		}
		// Reached when no id matches or the list is empty.
		return null;
	}
	
	private void renameBaby(){
		  // Runs first so currentScore and isGiftCardExpired reflect the stored values before any
		  // code is applied.
		  loadFreshPrefs();
		  String newName = txtName.getText().toString();
		  // An empty field does nothing: no save, no toast and no navigation.
		  if (newName.length() > 0) {
			  // Check for code unlock.
			  if (newName.equals(MyApp.getConstants().RESET_TIMES_CODE)) {
				  // The new score is the current score minus RESET_TIMES_COST; for example 10 and
				  // 4 would give 6.
				  int afterUnlockScore = currentScore - MyApp.getConstants().RESET_TIMES_COST;				  
			      // Reset states.
	      		  Date currentTime = new Date();
	      		  // Date.getTime is in milliseconds, so both times are reset to now in
	      		  // milliseconds.
	      		  long previousFeedTimeSecs = currentTime.getTime();
	      		  long previousCareTimeSecs = currentTime.getTime();
	      		  // Initialize prefs editor.
	      		  SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);			
	      		  SharedPreferences.Editor prefsEditor = prefs.edit();			
	      		  // Set previous feed.
	      		  prefsEditor.putString("LAST_FEED_TIME", Long.toString(previousFeedTimeSecs));
	      		  // Set last care time.
	      		  prefsEditor.putString("CARE_TIME", Long.toString(previousCareTimeSecs));
	      		  // Set score.
	      		  prefsEditor.putString("SCORE", Integer.toString(afterUnlockScore));
	      		  // Apply save edits.
	      		  prefsEditor.apply();
	      		  // Feed time, care time and score are written together in one apply before
	      		  // returning to Main.
	      		  Toast.makeText(Settings.this, "Command processed.", Toast.LENGTH_SHORT).show();
				  goToMain();
			  } else if (newName.equals(MyApp.getConstants().GIFT_CARD_CODE)) { 
				  // The card can be used only while no GIFT_CARD_TIME_369 value is stored.
				  if (!isGiftCardExpired) {
					  int afterGiftScore = currentScore + MyApp.getConstants().GIFT_CARD_VALUE;
					  Date currentTime = new Date();				
					  long currentTimeSecs = currentTime.getTime();
					  // Initialize prefs editor.
					  SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);			
					  SharedPreferences.Editor prefsEditor = prefs.edit();			
					  // Set gift card time.
					  prefsEditor.putString("GIFT_CARD_TIME_369", Long.toString(currentTimeSecs));
					  // Set score.
					  prefsEditor.putString("SCORE", Integer.toString(afterGiftScore));
					  // Apply save edits.
					  prefsEditor.apply();
					  Toast.makeText(Settings.this, this.getString(R.string.commandprocessed), Toast.LENGTH_LONG).show();
					  goToMain();
				  } else {
					  // A used card leaves the score unchanged and stays on this screen.
					  Toast.makeText(Settings.this, this.getString(R.string.cardexpired), Toast.LENGTH_LONG).show();
				  }
			  } else {
				  // Initialize prefs editor and set new name.
				  SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);			
				  // Any other non-empty text becomes the baby's display name, which loadUser and
				  // loadFreshPrefs prefer over the list name.
				  SharedPreferences.Editor prefsEditor = prefs.edit();			
				  // New name update.
				  prefsEditor.putString("NEW_NAME", newName);
				  // Apply save edits.
				  prefsEditor.apply();
				  Toast.makeText(Settings.this, newName, Toast.LENGTH_SHORT).show();
				  goToMain();
			  }
		  } 
	}
	
	/*
	 * Waits a second and then calls Main page.
	 */
	private void goToMain() {
		// The Handler is created on the UI thread, so the runnable later runs there.
		Handler handler = new Handler();
		// The one-second delay lets the confirmation toast appear before this screen closes.
		handler.postDelayed(goToMainRunnable, 1000);

	}
	
	/*
	 * Runnable for going back to Main after success.
	 */
	private Runnable goToMainRunnable = new Runnable() {
		@Override
		public void run() {
			// Finishes this screen and starts Main by its class name inside the same package.
			Settings.this.finish();
			Intent myIntent = new Intent();
			myIntent.setClassName(Settings.this.getPackageName(), Settings.this.getPackageName() + ".Main");
			Settings.this.startActivity(myIntent);
		}
	};
	/////////////////////////////////
	// END CONTROLS HANDLERS
	/////////////////////////////////

	////////////////////////////
	// OPTIONS MENU OVERRIDE
	////////////////////////////
	// Create the options menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// TV devices get a separate menu resource.
		if (!MyApp.isTV()) {
			inflater.inflate(R.menu.full, menu);
		} else {
			inflater.inflate(R.menu.full_tv, menu);
		}
		return true;
	}

	// Catch event.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		String packageName = this.getPackageName();
		Intent myIntent = new Intent(); // Prepare intent for later use.
		// Each menu id maps to an activity class name in this package, except match3, whose class
		// name comes from a constant.
		switch (item.getItemId()) {
		case R.id.main:
			myIntent.setClassName(packageName, packageName + ".Main");
			startActivity(myIntent);
			return true;
		case R.id.account:
			myIntent.setClassName(packageName, packageName + ".Settings");
			startActivity(myIntent);
			return true;
		case R.id.toys:		
			myIntent.setClassName(packageName, packageName + ".Toys");
			startActivity(myIntent);
			return true;
		case R.id.bedroom:		
			myIntent.setClassName(packageName, packageName + ".Bedroom");
			startActivity(myIntent);
			return true;	
		case R.id.classroom:		
			myIntent.setClassName(packageName, packageName + ".Classroom");
			startActivity(myIntent);
			return true;
		case R.id.match3:	
			myIntent.setClassName(packageName, MyApp.getConstants().MATCH3_ACTIVITY_NAME);
			startActivity(myIntent);
			return true;
		case R.id.toycloset:		
			myIntent.setClassName(packageName, packageName + ".ToyCloset");
			startActivity(myIntent);
			return true;
		case R.id.clothesstore:	
			myIntent.setClassName(packageName, packageName + ".ClothesStore");
			startActivity(myIntent);
			return true;
		case R.id.lab:	
			myIntent.setClassName(packageName, packageName + ".Lab");
			startActivity(myIntent);
			return true;	
		case R.id.careactions:		
			myIntent.setClassName(packageName, packageName + ".CareActions");
			startActivity(myIntent);
			return true;
		case R.id.controlcenter:		
			myIntent.setClassName(packageName, packageName + ".ControlCenter");
			startActivity(myIntent);
			return true;
		case R.id.planetbase:		
			myIntent.setClassName(packageName, packageName + ".PlanetBase");
			startActivity(myIntent);
			return true;
		case R.id.about:
			myIntent.setClassName(packageName, packageName + ".About");
			startActivity(myIntent);
			return true;
		case R.id.tools:
			myIntent.setClassName(packageName, packageName + ".Tools");
			startActivity(myIntent);
			return true;
		case R.id.trophylist:
			myIntent.setClassName(packageName, packageName + ".TrophyList");
			startActivity(myIntent);
			return true;
		// The home or up button returns to Main, and CLEAR_TOP removes the activities stacked
		// above it.
		case android.R.id.home:
            // Back.
			myIntent.setClassName(packageName, packageName + ".Main");
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
			    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return true;
		default:
			// Unknown ids go to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}
	}
	////////////////////////////
	// END OPTIONS MENU OVERRIDE
	///////////////////////////

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity is torn down.
		if (admobAdView != null) {
			admobAdView.destroy();
		}
		super.onDestroy();
		// Walks the settings layout to detach drawables after super.onDestroy has run.
		unbindDrawables(findViewById(R.id.settingsView));
		// Only asks the VM to collect garbage; it does not force a collection.
		System.gc();	  
	}
	
	private void unbindDrawables(View view) {
		try {
			// Starting point.
			if (view.getBackground() != null) {
				// Clearing the callback stops the drawable from holding on to its view.
				view.getBackground().setCallback(null);
			}
	
			if (view instanceof ViewGroup) {
				// Depth first: children are unbound before the group removes them.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
	
				// Test for AdapterView since it's not allowed to call removeAllViews on it.
				if (!(view instanceof AdapterView<?>)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception ex) {
			// A failure while unbinding is only logged, so destroy still completes.
			Log.e(TAG, "Exception in unbindDrawables", ex);
		} 
	}

}
