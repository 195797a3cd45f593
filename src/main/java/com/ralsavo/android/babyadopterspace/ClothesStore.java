/*
 * Shows a store where points buy socks, clothes, shoes and hats for the adopted baby, and records
 * each purchase in the app's shared preferences. On every resume, loadUser reads the baby id,
 * adoption time, score and four bitmask status strings, and if a baby exists drawButtons rebuilds
 * four rows of option tiles colored as purchased, affordable or locked. A click or d-pad center
 * press on a tile calls purchaseCostumeOption, which rereads preferences and checks the option's
 * bit and the unlock chain: clothes need the same bit in socks, shoes also need it in clothes, and
 * hats also need it in shoes. On success it writes the new status and score, plays a sound, starts
 * a backup thread and returns to the Main activity after one second.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.BabyGender;
import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;
import com.ralsavo.android.util.ImageView;

import java.util.Locale;

/**
 * Implements OnCompletionListener so that each MediaPlayer created in playSounds reports back to
 * onCompletion, which frees it once the sound ends.
 */
public class ClothesStore extends Activity implements MediaPlayer.OnCompletionListener {
	/**
	 * Set only by loadUser, and read by drawButtons to look up the baby's gender. loadFreshPrefs
	 * leaves it unchanged.
	 */
	int currentBabyId = 0;
	int currentAge = 0;
	/**
	 * Points the player can spend. It is filled from the SCORE preference by loadUser and
	 * loadFreshPrefs, with 3 used when that value is "0".
	 */
	int currentScore = 0;
	/**
	 * The four status fields are bitmasks. An option counts as owned when its id ANDed with the
	 * matching status is nonzero, and a purchase adds the id to the status.
	 */
	int currentSocksStatus = 0;
	int currentClothesStatus = 0;
	int currentShoesStatus = 0;
	int currentHatStatus = 0;
	
	/**
	 * Shows the current score text, or the no-baby message when no BABY_ID preference exists.
	 */
	private TextView lblStatus;
	private TextView lblHelp;
	
    /**
     * Stays null when no ad is shown (TV device, or IAP_USER set to "1"). That is why onPause,
     * onResume and onDestroy check it before use.
     */
    private
	AdView admobAdView;

    /**
     * Layout slot from R.id.adView that the banner is added into at runtime.
     */
    private
    ViewGroup adViewContainer;
	
	/**
	 * Holds the most recent player created by playSounds. It is assigned on a background sound
	 * thread and released from onPause and onStop.
	 */
	MediaPlayer mp;
	private String TAG = "BASPACE - ClothesStore";
	
	/**
	 * Builds the static parts of the screen. The option tiles are not drawn here, because onResume
	 * calls loadUser afterwards and loadUser draws them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, which is why this call
		// comes first.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothesstore);
		
		lblStatus = ((TextView) findViewById(R.id.lblStatus));
		lblHelp = ((TextView) findViewById(R.id.lblHelp));
		
		// The menu button gets initial focus so a d-pad device has a starting point. drawButtons
		// later moves focus to the first socks tile when a baby exists.
		Button btnMenu = ((Button) findViewById(R.id.btnMenu));
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
        btnMenu.requestFocus();
		
		
		// Cast to the app's own ImageView class from com.ralsavo.android.util, not the platform
		// widget.
		ImageView imgViewCoin = ((ImageView) findViewById(R.id.imgViewCoin));
		
		@SuppressWarnings("deprecation")
		Drawable drawableCoin = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.coin);
		imgViewCoin.setImageDrawable(drawableCoin);
		
		// The coin opens the in-app purchase screen, either by a touch click or by the d-pad
		// center key through the key listener.
		imgViewCoin.setOnClickListener(ImageViewCoinClickListener);
		imgViewCoin.setOnKeyListener(ImageViewCoinKeyListener);
		imgViewCoin.setFocusable(true);
		
		// Loads the shared constants before any MyApp.getConstants() call below, including the
		// PREFS_NAME lookup used for the ad check.
		MyApp.loadConstants();

        try {
            // A banner is shown only off TV and only when the IAP_USER preference is not "1". A
            // missing IAP_USER counts as "0", so the ad is shown. The mode argument 0 is the same
            // as MODE_PRIVATE.
            if (!MyApp.isTV() &&
                    (!this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0).getString("IAP_USER", "0").equals("1"))) {
                admobAdView = new AdView(this);
                admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
                // SMART_BANNER sizes the ad to the screen width.
                admobAdView.setAdSize(AdSize.SMART_BANNER);

                adViewContainer = ((ViewGroup) this.findViewById(R.id.adView));
                adViewContainer.addView(admobAdView);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                admobAdView.loadAd(adRequestBuilder.build());
            }
        } catch (Exception e) {
            Log.e(TAG, "##0 " + e.getMessage());
        }
	}
	
	/**
	 * Releases the current sound player when the activity stops. A player already released by
	 * onPause or onCompletion would be released again here, which MediaPlayer allows.
	 */
	@Override
	protected void onStop() {
		if (mp != null) {
			mp.release();
		}
		super.onStop();
	}
	
	/**
	 * Releases sound and pauses the ad. Exceptions are swallowed so that super.onPause is still
	 * reached.
	 */
	@Override
	protected void onPause() {
		try {
			if (mp != null) {
				mp.release();
			}
			
			if (admobAdView != null) {
                admobAdView.pause();
            }
		} catch (Exception ex) {
			// nothing
		}
		super.onPause();
	}
	
	/**
	 * Re-reading the user on every resume redraws the tiles, so the store reflects points and
	 * purchases changed in other screens, such as the IAP screen opened from the coin.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadUser();
        if (admobAdView != null) {
            admobAdView.resume();
        }
	}

	/**
	 * Fills the current* fields from preferences and redraws the store. With no BABY_ID key, it
	 * shows the no-baby text and a toast. With BABY_ID or ADOPT_TIME equal to "0", it changes
	 * nothing and draws no tiles. Integer.parseInt and Long.parseLong throw NumberFormatException
	 * on non-numeric stored strings.
	 */
	private void loadUser() {
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        // Existence is checked first because getString defaults would hide a missing baby behind
        // "0" values.
        if (!settings.contains("BABY_ID")) {
			// no user
			lblStatus.setText(this.getString(R.string.nobaby));
			Toast.makeText(this, this.getString(R.string.nobaby), Toast.LENGTH_SHORT).show();
		} else {
			// user data exists, show status
			String babyId = settings.getString("BABY_ID", "0");
			String adoptTime = settings.getString("ADOPT_TIME", "0");
			String score = settings.getString("SCORE", "0");
			String socksStatus = settings.getString("SOCKS_STATUS", "0");
			String clothesStatus = settings.getString("CLOTHES_STATUS", "0");
			String shoesStatus = settings.getString("SHOES_STATUS", "0");
			String hatStatus = settings.getString("HAT_STATUS", "0");
	
			// Both values must be nonzero before anything is parsed or drawn. Otherwise the screen
			// keeps whatever the fields and tiles held before.
			if (babyId.equals("0") || adoptTime.equals("0")) {
				//do nothing
			} else {
				// A stored score of "0" is shown as 3 points. For example, SCORE "0" gives 3,
				// while SCORE "12" gives 12.
				currentScore = 3;
				if (!score.equals("0")) {
					currentScore = Integer.parseInt(score);
				}
				
				currentBabyId = Integer.parseInt(babyId);
				
				long adoptTimeMiliseconds = Long.parseLong(adoptTime);
				// Age is measured in days from the adoption time in milliseconds, computed by
				// Utils.getAge with the "day" unit.
				currentAge = new Utils().getAge(adoptTimeMiliseconds, "day");
				currentSocksStatus = Integer.parseInt(socksStatus);
				currentClothesStatus = Integer.parseInt(clothesStatus);
				currentShoesStatus = Integer.parseInt(shoesStatus);
				currentHatStatus = Integer.parseInt(hatStatus);
	        	
	        	// set labels from resource files
	        	this.lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
	        	// Tiles are drawn only after every status field is parsed, because drawButtons
	        	// reads all four statuses and the score.
	        	drawButtons();
	
			}
		}
	}
	
	/**
	 * Same parsing as loadUser, without touching currentBabyId or the UI. purchaseCostumeOption
	 * calls it so a purchase is judged on what is stored now, not on the values cached at the last
	 * resume.
	 */
	private void loadFreshPrefs() {
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String babyId = settings.getString("BABY_ID", "0");
		String adoptTime = settings.getString("ADOPT_TIME", "0");
		String score = settings.getString("SCORE", "0");
		String socksStatus = settings.getString("SOCKS_STATUS", "0");
		String clothesStatus = settings.getString("CLOTHES_STATUS", "0");
		String shoesStatus = settings.getString("SHOES_STATUS", "0");
		String hatStatus = settings.getString("HAT_STATUS", "0");

		if (babyId.equals("0") || adoptTime.equals("0")) {
			//do nothing
		} else {
			currentScore = 3;
			if (!score.equals("0")) {
				currentScore = Integer.parseInt(score);
			}
			
			long adoptTimeMiliseconds = Long.parseLong(adoptTime);
			currentAge = new Utils().getAge(adoptTimeMiliseconds, "day");
			currentSocksStatus = Integer.parseInt(socksStatus);
			currentClothesStatus = Integer.parseInt(clothesStatus);
			currentShoesStatus = Integer.parseInt(shoesStatus);
			currentHatStatus = Integer.parseInt(hatStatus);
		}
	}
	
	/**
	 * Linear search of the constants' baby list by id. It returns the first match, or null when no
	 * baby has that id. drawButtons calls getGender on the result, so currentBabyId must name a
	 * listed baby.
	 */
	private Baby getBabyById(int id) {
		Baby toReturn = null;
		Baby[] availableBabies = MyApp.getConstants().getBabyList();
		for (int i = 0; i < availableBabies.length; i ++) {
			Baby current = availableBabies[i]; 
			if (current.getId() == id) {
				toReturn = current;
				break;
			}
		}
		return toReturn;
	}
	
	/**
	 * Uses the intrinsic width of the first clothes drawable, optn_clothes_1_1, as the size unit
	 * for the whole grid. That drawable must exist, or the lookup yields id 0 and getDrawable
	 * fails.
	 */
	@SuppressWarnings("deprecation")
	private int getClothesItemWidth() {
		int resId = this.getResources().getIdentifier("optn_clothes_1_1", "drawable", this.getPackageName());
		Drawable clothesItemDrawable = ContextCompat.getDrawable(MyApp.getContext(), resId);
		
		return clothesItemDrawable.getIntrinsicWidth(); 
	}
	
	/**
	 * Rebuilds the grid of option tiles in buttonLayout: one row per option type, one column per
	 * option. Each option gets three views: the tile image, a caption below it, and a state icon
	 * drawn over it. Rows are placed with absolute margins derived from a single item width.
	 */
	private void drawButtons() {
		Resources resources = getResources();
		RelativeLayout buttonLayout = (RelativeLayout)findViewById(R.id.buttonLayout);
		// Old tiles are removed first because loadUser runs on every resume, and each run would
		// otherwise stack a new set of tiles on top of the last.
		buttonLayout.removeAllViews();
		
		//SOCKS
		int clothesItemWidth = getClothesItemWidth();
		// Spacing is derived from the item width. For example, a width of 120 px gives hdist 20,
		// vdist 60 and skipFirst 10, all by integer division.
		int hdist = clothesItemWidth / 6;// horizontal distance between items
		int vdist = clothesItemWidth / 2;// vertical distance between items
		int skipFirst = clothesItemWidth / 12;// offset of the first item, also used as label padding

    	int left;
    	int width;
    	int top;
    	int height;
    	
    	int sn;
    	Option s;
    	
    	String optionResFormatter;
    	
    	//Gender
    	Baby selectedBaby = getBabyById(currentBabyId);
    	// Drawable names use 1 for a female baby and 2 for any other gender.
    	int gdr = 2;
    	if (selectedBaby.getGender() == BabyGender.Female) {
    		gdr = 1;
    	} 
    	
    	// Draw Socks
		Option[] socksOptionList = MyApp.getConstants().getSocksOptionList();

        // Socks row. The clothes, shoes and hat loops below repeat this layout and coloring, and
        // differ only in row index and unlock conditions.
        for (int i = 0; i < socksOptionList.length; i ++) {
			s = socksOptionList[i];
			ImageView imgView = new ImageView(this);

            // The Option is stored in the tile's tag. This is how the click and key listeners
            // learn which item to buy.
            imgView.setTag(s);

            // Set layout parameters
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Column position. With width 120 and hdist 20, the third item (i = 2) sits at 140 * 2
			// + 10 = 290 px from the left.
			left = (clothesItemWidth+hdist) * i + skipFirst;
			
			width = clothesItemWidth;
			// Rows use ClothesSectionCount-4 through ClothesSectionCount-1 for socks, clothes,
			// shoes and hat, so each row is width + vdist (180 px for width 120) below the
			// previous one.
			top = (width + vdist) * (MyApp.getConstants().ClothesSectionCount-4) + skipFirst;
			height = width;
			lp.setMargins(left, top, 0, 0);
			
			optionResFormatter = MyApp.getConstants().SOCKS_RES_FORMATTER;
			sn = s.getId();
        	
        	// The drawable name comes from the type's formatter, filled with the gender code and
        	// the option id. Locale.US keeps the digits ASCII so the resource name resolves on
        	// every locale.
        	int resourceId = resources.getIdentifier(String.format(Locale.US, optionResFormatter, gdr, sn), "drawable",
                    this.getPackageName());

        	@SuppressWarnings("deprecation")
			Drawable image = ContextCompat.getDrawable(MyApp.getContext(),resourceId);
        	imgView.setImageDrawable(image);

            imgView.setFocusable(true);
            // Only the first socks tile requests focus, giving d-pad users a start point in the
            // grid.
            if (i == 0) {
			    imgView.requestFocus();
            }

            // A plain platform ImageView placed at the tile's own top-left corner to carry the
            // checked, cart or lock icon.
            android.widget.ImageView imgSelection = new android.widget.ImageView(this);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(left, top, 0, 0);
        	
        	TextView lbl = new TextView(this);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The caption starts directly under the tile at top + height. Its top padding of
			// skipFirst separates it from the image.
			lp2.setMargins(left, top + height, hdist, 0);
			
			lbl.setGravity(Gravity.TOP);
			lbl.setPadding(0, skipFirst, 0, 0);
			
			
        	// handle selection resources and appearance
			if ((s.getId() & currentSocksStatus) > 0) {
				imgView.setBackgroundResource(R.layout.tile_blue);
				lbl.setText(String.format(getString(R.string.xalreadypurchased), s.getName()));
				lbl.setTextColor(Color.WHITE);
				int imgCheckedId = resources.getIdentifier("checked", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgCheckedId));
			} else if (currentScore >= s.getPrice()) {
				imgView.setBackgroundResource(R.layout.tile_green);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), s.getName(), s.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(Color.WHITE);
				int imgCartId = resources.getIdentifier("cart", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgCartId));
			} else {
				imgView.setBackgroundResource(R.layout.tile_red);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), s.getName(), s.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.yellow));
				int imgLockId = resources.getIdentifier("locker", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgLockId));
			}

            imgView.setOnKeyListener(btnKeyListener);
            imgView.setOnClickListener(btnClickListener);
            imgView.setFocusable(true);

            // Order matters: RelativeLayout draws later children on top, so the state icon added
            // last stays visible over the tile image.
            buttonLayout.addView(imgView, lp);
        	buttonLayout.addView(lbl, lp2);
        	buttonLayout.addView(imgSelection, lp1);
        }
		
		//CLOTHES
		Option[] clothesOptionList = MyApp.getConstants().getClothesOptionList();
        for (int i = 0; i < clothesOptionList.length; i ++) {
        	Option c = clothesOptionList[i];
			ImageView imgView = new ImageView(this);

            imgView.setTag(c);

            // Set layout parameters
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			width = clothesItemWidth;
			left = (width+hdist)*i + skipFirst;
			top = (width + vdist) * (MyApp.getConstants().ClothesSectionCount-3) + skipFirst;
			height = width;
			// The clothes, shoes and hat tiles set a right margin of hdist, while socks tiles use
			// 0.
			lp.setMargins(left, top, hdist, 0);
        	
			optionResFormatter = MyApp.getConstants().CLOTHES_RES_FORMATTER;
			sn = c.getId();
        	
        	int resourceId = resources.getIdentifier(String.format(Locale.US, optionResFormatter, gdr, sn), "drawable", this.getPackageName());
        	@SuppressWarnings("deprecation")
			Drawable image = ContextCompat.getDrawable(MyApp.getContext(),resourceId);
        	imgView.setImageDrawable(image);

            imgView.setFocusable(true);
            
            android.widget.ImageView imgSelection = new android.widget.ImageView(this);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(left, top, 0, 0);
            
			TextView lbl = new TextView(this);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(left, top + height, 0, 0);
			
			lbl.setGravity(Gravity.TOP);
			lbl.setPadding(0, skipFirst, 0, 0);
			
        	// handle selection resources and appearance
			if ((c.getId() & currentClothesStatus) > 0) {
				imgView.setBackgroundResource(R.layout.tile_blue);
				lbl.setText(String.format(getString(R.string.xalreadypurchased), c.getName()));
				lbl.setTextColor(Color.WHITE);
				int imgCheckedId = resources.getIdentifier("checked", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(),imgCheckedId));
			} else if ((currentScore >= c.getPrice()) && ((c.getId() & currentSocksStatus) > 0)) {
				imgView.setBackgroundResource(R.layout.tile_green);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), c.getName(), c.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(Color.WHITE);
				int imgCartId = resources.getIdentifier("cart", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(),imgCartId));
			} else {
				imgView.setBackgroundResource(R.layout.tile_red);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), c.getName(), c.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.yellow));
				int imgLockId = resources.getIdentifier("locker", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgLockId));
			}

            imgView.setOnKeyListener(btnKeyListener);
            imgView.setOnClickListener(btnClickListener);
            imgView.setFocusable(true);
            
            buttonLayout.addView(imgView, lp);
        	buttonLayout.addView(lbl, lp2);
        	buttonLayout.addView(imgSelection, lp1);
        }
        
        // SHOES
        Option[] shoesOptionList = MyApp.getConstants().getShoesOptionList();
        for (int i = 0; i < shoesOptionList.length; i ++) {
        	Option shoes = shoesOptionList[i];
			ImageView imgView = new ImageView(this);
            imgView.setTag(shoes);

            // Set layout parameters
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			width = clothesItemWidth;
			left = (width+hdist)*i + skipFirst;
			top = (width + vdist) * (MyApp.getConstants().ClothesSectionCount-2) + skipFirst;
			height = width;
			lp.setMargins(left, top, hdist, 0);
        	
			sn = shoes.getId();
        	
        	// set bitmap from resources resources
        	int resourceId = resources.getIdentifier(String.format(Locale.US, MyApp.getConstants().SHOES_RES_FORMATTER, gdr, sn), "drawable", this.getPackageName());
        	@SuppressWarnings("deprecation")
			Drawable image = ContextCompat.getDrawable(MyApp.getContext(), resourceId);
        	imgView.setImageDrawable(image);

            imgView.setFocusable(true);

            android.widget.ImageView imgSelection = new android.widget.ImageView(this);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(left, top, 0, 0);
            
			TextView lbl = new TextView(this);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(left, top + height, 0, 0);
			
			lbl.setGravity(Gravity.TOP);
			lbl.setPadding(0, skipFirst, 0, 0);
			
        	// handle selection resources and appearance
			if ((shoes.getId() & currentShoesStatus) > 0) {
				imgView.setBackgroundResource(R.layout.tile_blue);
				lbl.setText(String.format(getString(R.string.xalreadypurchased), shoes.getName()));
				lbl.setTextColor(Color.WHITE);
				int imgCheckedId = resources.getIdentifier("checked", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgCheckedId));
			} else if ((currentScore >= shoes.getPrice()) && ((shoes.getId() & currentSocksStatus) > 0) && ((shoes.getId() & currentClothesStatus) > 0)) {
				imgView.setBackgroundResource(R.layout.tile_green);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), shoes.getName(), shoes.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(Color.WHITE);
				int imgCartId = resources.getIdentifier("cart", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgCartId));
			} else {
				imgView.setBackgroundResource(R.layout.tile_red);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), shoes.getName(), shoes.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.yellow));
				int imgLockId = resources.getIdentifier("locker", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgLockId));
			}

            imgView.setOnKeyListener(btnKeyListener);
            imgView.setOnClickListener(btnClickListener);
            imgView.setFocusable(true);

            buttonLayout.addView(imgView, lp);
        	buttonLayout.addView(lbl, lp2);
        	buttonLayout.addView(imgSelection, lp1);
        }
        
        //HAT
        Option[] hatOptionList = MyApp.getConstants().getHatOptionList();
        for (int i = 0; i < hatOptionList.length; i ++) {
        	Option c = hatOptionList[i];
			ImageView imgView = new ImageView(this);

            imgView.setTag(c);

            // Set layout parameters
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			width = clothesItemWidth;
			left = (width+hdist)*i + skipFirst;
			top = (width + vdist) * (MyApp.getConstants().ClothesSectionCount-1) + skipFirst;
			height = width;
			lp.setMargins(left, top, hdist, 0);
        	
			sn = c.getId();
        	
        	int resourceId = resources.getIdentifier(String.format(Locale.US, MyApp.getConstants().HAT_RES_FORMATTER, gdr, sn), "drawable", this.getPackageName());
        	
        	@SuppressWarnings("deprecation")
			Drawable image = ContextCompat.getDrawable(MyApp.getContext(),resourceId);
        	imgView.setImageDrawable(image);

            imgView.setFocusable(true);

            android.widget.ImageView imgSelection = new android.widget.ImageView(this);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(left, top, 0, 0);
            
			TextView lbl = new TextView(this);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(left, top + height, 0, 0);
			
			lbl.setGravity(Gravity.TOP);
			lbl.setPadding(0, skipFirst, 0, 0);

        	// handle selection resources and appearance
			if ((c.getId() & currentHatStatus) > 0) {
				imgView.setBackgroundResource(R.layout.tile_blue);
				lbl.setText(String.format(getString(R.string.xalreadypurchased), c.getName()));
				lbl.setTextColor(Color.WHITE);
				int imgCheckedId = resources.getIdentifier("checked", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), imgCheckedId));
			} else if ((currentScore >= c.getPrice()) && ((c.getId() & currentSocksStatus) > 0) &&
                    ((c.getId() & currentClothesStatus) > 0) && ((c.getId() & currentShoesStatus) > 0)) {
				imgView.setBackgroundResource(R.layout.tile_green);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), c.getName(), c.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(Color.WHITE);
				int imgCartId = resources.getIdentifier("cart", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(),imgCartId));
			} else {
				imgView.setBackgroundResource(R.layout.tile_red);
				lbl.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), c.getName(), c.getPrice(), resources.getString(R.string.points)));
				lbl.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.yellow));
				int imgLockId = resources.getIdentifier("locker", "drawable", this.getPackageName());
				imgSelection.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(),imgLockId));
			}

            imgView.setOnKeyListener(btnKeyListener);
            imgView.setOnClickListener(btnClickListener);
            imgView.setFocusable(true);
            
            buttonLayout.addView(imgView, lp);
        	buttonLayout.addView(lbl, lp2);
        	buttonLayout.addView(imgSelection, lp1);
        }
        
		// The help label is stretched to the full screen width reported by Utils, then given the
		// store blurb text.
		Utils utils = new Utils();
        int availableWidth = utils.getScreenWidth();
        
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(availableWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lblHelp.setLayoutParams(labelLayoutParams);
        lblHelp.setText(getString(R.string.clothesstoreblurb));
	}
	
	//Sound playing
	private class SoundPlayer implements Runnable {
		private int playingResId;
		public SoundPlayer(int resId) {
			this.playingResId = resId;
		}
		
		public void run() {
			playSounds(playingResId);
		}
	}
	
	/**
	 * Plays a raw sound unless the CONF_SOUNDS preference is exactly "OFF"; a missing preference
	 * counts as "ON". MediaPlayer.create returns null when it cannot prepare the resource, and the
	 * resulting exception is caught and logged.
	 */
	private void playSounds(int id) {
		try {
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String play_sounds = settings.getString("CONF_SOUNDS", "ON");
		
			if(!play_sounds.equals("OFF")) {
				mp = MediaPlayer.create(getBaseContext(), id);
				// The completion callback releases the player once the sound ends.
				mp.setOnCompletionListener(this);
				mp.start();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}
	
	/**
	 * Decides and records a purchase for the tile that was activated. It reloads stored state,
	 * checks ownership, then checks score and prerequisites. On success it writes the new status
	 * and score and leaves the screen; otherwise it shakes the tile and shows a toast.
	 */
	private void purchaseCostumeOption(View v) {
		// Reloading here keeps the decision in line with what was stored since the last resume.
		loadFreshPrefs();
		Option costumeOption = (Option)v.getTag();

        if (costumeOption.getType() == OptionType.Socks) {
            // A result of 0 means the id bit is not yet owned. Any nonzero overlap leads to the
            // already-purchased branch.
            if ((costumeOption.getId() & currentSocksStatus) <= 0) {
                int price = costumeOption.getPrice();
                int modifiedScore = currentScore - price;
                if (modifiedScore >= 0) {
                    // Addition sets the id bit here because the check above guarantees the bit was
                    // clear. For example, status 1 plus id 4 gives 5.
                    int socksStatus = currentSocksStatus + costumeOption.getId();
                    SharedPreferences.Editor editor = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("SOCKS_STATUS", Integer.toString(socksStatus));
                    // Only sock purchases also record COSTUME_ID, holding the purchased option's
                    // id.
                    editor.putString("COSTUME_ID", Integer.toString(costumeOption.getId()));
                    editor.putString("SCORE", Integer.toString(modifiedScore));
                    // apply() writes to memory at once and to disk in the background, so
                    // loadFreshPrefs and the backup started next see the new values.
                    editor.apply();

                    // Update UI
                    onPurchaseSuccess();
                } else {
                    onPurchaseFailure(v, FailureType.NotEnoughPoints);
                }
            } else {
                onPurchaseFailure(v, FailureType.AlreadyPurchased);
            }
        } else if (costumeOption.getType() == OptionType.Clothes) {
            // Clothes
			if ((costumeOption.getId() & currentClothesStatus) <= 0) {
				int price = costumeOption.getPrice();
	        	int modifiedScore = currentScore - price;
	        	// check if user can afford
	        	if ((modifiedScore >= 0) && ((costumeOption.getId() & currentSocksStatus) > 0)) {
                    int clothesStatus = currentClothesStatus + costumeOption.getId();
                    SharedPreferences.Editor editor = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("CLOTHES_STATUS", Integer.toString(clothesStatus));
                    editor.putString("SCORE", Integer.toString(modifiedScore));
                    editor.apply();

					// Update UI
                    onPurchaseSuccess();
                } else {
					onPurchaseFailure(v, FailureType.NotEnoughPoints);
				}
			} else {
				onPurchaseFailure(v, FailureType.AlreadyPurchased);
			}

        } else if (costumeOption.getType() == OptionType.Shoes) {
            // Shoes
			if ((costumeOption.getId() & currentShoesStatus) <= 0) {
				int price = costumeOption.getPrice();
	        	int modifiedScore = currentScore - price;
	        	// check if user can afford
	        	if ((modifiedScore >= 0) && ((costumeOption.getId() & currentSocksStatus) > 0) && ((costumeOption.getId() & currentClothesStatus) > 0)) {
                    int shoesStatus = currentShoesStatus + costumeOption.getId();
                    SharedPreferences.Editor editor = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("SHOES_STATUS", Integer.toString(shoesStatus));
                    editor.putString("SCORE", Integer.toString(modifiedScore));
                    editor.apply();

					// Update UI
                    onPurchaseSuccess();
                } else {
					onPurchaseFailure(v, FailureType.NotEnoughPoints);
				}
			} else {
				onPurchaseFailure(v, FailureType.AlreadyPurchased);
			}
        } else if (costumeOption.getType() == OptionType.Hat) {
            // Hat
			if ((costumeOption.getId() & currentHatStatus) <= 0) {
				int price = costumeOption.getPrice();
	        	int modifiedScore = currentScore - price;
	        	// check if user can afford
	        	if ((modifiedScore >= 0) && ((costumeOption.getId() & currentSocksStatus) > 0) && ((costumeOption.getId() & currentClothesStatus) > 0) && ((costumeOption.getId() & currentShoesStatus) > 0)) {
                    int hatStatus = currentHatStatus + costumeOption.getId();
                    SharedPreferences.Editor editor = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("HAT_STATUS", Integer.toString(hatStatus));
                    editor.putString("SCORE", Integer.toString(modifiedScore));
                    editor.apply();

					// Update UI
                    onPurchaseSuccess();
                } else {
					onPurchaseFailure(v, FailureType.NotEnoughPoints);
				}
			} else {
				onPurchaseFailure(v, FailureType.AlreadyPurchased);
			}
		}
	}
	
	/**
	 * Success feedback runs in this order: sound thread, toast, backup thread, then a delayed
	 * return to Main. The delay gives the sound and toast time to start before the activity
	 * finishes.
	 */
	private void onPurchaseSuccess() {
        playSoundsAsync(R.raw.generic_success);
        Toast.makeText(this, getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
        backupDataAsync();
		goToMain();
	}
	
	/**
	 * Reads the Option back from the view's tag to name it in the toast. A failure reason other
	 * than the two handled values still plays the sound and shakes the tile, but shows no toast.
	 */
	private void onPurchaseFailure(View viewClicked, FailureType failureReason) {
		Option costumeOption = (Option)viewClicked.getTag();
        playSoundsAsync(R.raw.generic_failure);
        viewClicked.startAnimation(AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake));
        if (failureReason == FailureType.NotEnoughPoints) {
            Toast.makeText(this, String.format(getString(R.string.notEnoughPointsToPurchaseX), costumeOption.getName()), Toast.LENGTH_SHORT).show();
        } else if (failureReason == FailureType.AlreadyPurchased) {
            Toast.makeText(this, String.format(getString(R.string.xalreadypurchased), costumeOption.getName()), Toast.LENGTH_SHORT).show();
        }
	}
	
	//listeners and handlers
	private View.OnClickListener ImageViewCoinClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String pkg = getPackageName();
			Intent iap = new Intent();
			iap.setClassName(pkg, pkg + ".IAPActivity");
            ClothesStore.this.startActivity(iap);
		}		
	};
	
	/**
	 * Handles d-pad center on key-down only, returning true to consume it. Other keys return
	 * false, so focus navigation still works.
	 */
	private View.OnKeyListener ImageViewCoinKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean toReturn = false;
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				String pkg = getPackageName();
				Intent iap = new Intent();
				iap.setClassName(pkg, pkg + ".IAPActivity");
                ClothesStore.this.startActivity(iap);
				toReturn = true;
			}
			return toReturn;
		}		
	};
	
	/**
	 * Opens the same options menu that onCreateOptionsMenu inflates, for devices without a menu
	 * key.
	 */
	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	}; 

	/**
	 * D-pad center key-down on a tile buys it, just like a click. Every other key passes through
	 * for navigation.
	 */
	private View.OnKeyListener btnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean toReturn = false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                purchaseCostumeOption(v);
                toReturn = true;
            }
			return toReturn;
		}
	};
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
            purchaseCostumeOption(v);
		}
	}; 
	
	/**
	 * The parameter is the player that finished, not the field mp. It is reset and released, which
	 * frees its native resources.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}
	
	
	//async tasks
	private Runnable goToMainRunnable = new Runnable() {
		  public void run() {
			  finish();
			  
			  String pkg = getPackageName();
			  Intent main = new Intent();
			  main.setClassName(pkg, pkg + ".Main");
            ClothesStore.this.startActivity(main);
		  }
	};
	
	@SuppressWarnings("deprecation")
	private class BackupInitializer implements Runnable {
		public BackupInitializer() {}
		public void run() {
            new Utils().backupData(ClothesStore.this);
		}
	}
	
	private void backupDataAsync() {
		BackupInitializer backupInitializer = new BackupInitializer();
		new Thread(backupInitializer).start();
	}
	
	/**
	 * The Handler binds to the calling thread's looper. Called from a click or key listener, that
	 * is the UI thread, so Main opens after 1000 ms there.
	 */
	private void goToMain() {
		Handler goToMain = new Handler();
		goToMain.postDelayed(goToMainRunnable, 1000);
	}
	
	/**
	 * Starts a new thread for each sound request, so several can overlap. Each one assigns the mp
	 * field.
	 */
	private void playSoundsAsync(int id) {
		SoundPlayer sp = new SoundPlayer(id);
		new Thread(sp).start();
	}
	  
	  //menu implementation
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  // TV devices get a different menu resource from phones and tablets.
		  MenuInflater inflater = getMenuInflater();
		  if (!MyApp.isTV()) {
			  inflater.inflate(R.menu.full, menu);
		  } else {
			  inflater.inflate(R.menu.full_tv, menu);
		  }
		  return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
			// Every case builds an explicit intent by class name inside this package and returns
			// true. Unknown ids go to the superclass.
			String pkg = this.getPackageName();
			Intent swIntent = new Intent();
	      // Handle item selection
	      switch (item.getItemId()) {
	        // The home item clears activities above an existing Main and starts it in a new task
	        // if needed. The main menu item just starts Main.
	        case android.R.id.home:
  					swIntent.setClassName(pkg, pkg + ".Main");
  					swIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  					startActivity(swIntent);
  					return true;
	      	case R.id.about:
  					swIntent.setClassName(pkg, pkg + ".About");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.account:
  					swIntent.setClassName(pkg, pkg + ".Settings");
  					startActivity(swIntent);
					return true;
	      	case R.id.bedroom:
  					swIntent.setClassName(pkg, pkg + ".Bedroom");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.careactions:
  					swIntent.setClassName(pkg, pkg + ".CareActions");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.classroom:
  					swIntent.setClassName(pkg, pkg + ".Classroom");
  					startActivity(swIntent);
  	            	return true;
                  case R.id.clothesstore:
                      swIntent.setClassName(pkg, pkg + ".ClothesStore");
                      startActivity(swIntent);
                      return true;
	      	case R.id.controlcenter:
  					swIntent.setClassName(pkg, pkg + ".ControlCenter");
  					startActivity(swIntent);
  	            	return true;
	        case R.id.lab:
                        swIntent.setClassName(pkg, pkg + ".Lab");
                        startActivity(swIntent);
                        return true;
	        case R.id.main:
                        swIntent.setClassName(pkg, pkg + ".Main");
                        startActivity(swIntent);
                        return true;
	      	// Match3 uses a full class name from the constants instead of the package-plus-suffix
	      	// pattern used by the other cases.
	      	case R.id.match3:
					swIntent.setClassName(pkg, MyApp.getConstants().MATCH3_ACTIVITY_NAME);
					startActivity(swIntent);
  	            	return true;
	      	case R.id.planetbase:
  					swIntent.setClassName(pkg, pkg + ".PlanetBase");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.tools:
  					swIntent.setClassName(pkg, pkg + ".Tools");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.toycloset:
	      		swIntent.setClassName(pkg, pkg + ".ToyCloset");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.toys:
	      		swIntent.setClassName(pkg, pkg + ".Toys");
  					startActivity(swIntent);
  	            	return true;
	      	case R.id.trophylist:
  					swIntent.setClassName(pkg, pkg + ".TrophyList");
  					startActivity(swIntent);
  	            	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	      }
	  }
	  
	  /**
	   * Destroys the ad before the superclass teardown, then detaches the drawables under the root
	   * view.
	   */
	  @Override
	  protected void onDestroy() {
          if (admobAdView != null) {
              admobAdView.destroy();
          }
		  super.onDestroy();
		  // Runs after super.onDestroy(); findViewById still returns the content views because the
		  // window is not torn down yet.
		  unbindDrawables(findViewById(R.id.clothesStoreView));
		  // Only a hint to the VM to collect the freed views and bitmaps; it does not force a
		  // collection.
		  System.gc();
	  }

	/**
	 * Walks the view tree depth-first, clears each background drawable's callback so it no longer
	 * references its view, then removes the children of each plain ViewGroup. Any exception is
	 * logged, which stops the walk at that view.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are left attached.
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception in unbindDrawables", ex);
		}
	}
}
