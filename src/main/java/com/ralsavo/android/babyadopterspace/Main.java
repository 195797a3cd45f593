/*
 * Runs the main screen of a virtual-baby game. With no adopted baby it lists babies to adopt;
 * otherwise it shows the baby, its status and a shuffled food list to feed it from. All game state
 * lives in SharedPreferences as strings (BABY_ID, ADOPT_TIME, FOOD_ID, LAST_FEED_TIME, SCORE, XP
 * and others). loadUser reads them on every resume and redraws; feedBaby and adoptBaby write them
 * and then reload or restart the activity, and the bonus wheel adds its points directly.
 * Short-lived overlays (eating frames, pointing hand, particles, flying text) are added to the
 * mainView FrameLayout and removed by CountDownTimers, while sounds play on worker threads.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.BabyType;
import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.util.ImageViewBackground;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is also the listener for the wheel's rotate animation and for each MediaPlayer that
 * playSounds creates, so it releases each player when its sound completes.
 */
public class Main extends Activity implements AnimationListener, OnCompletionListener {

	private final String TAG = "BASPACE - Main";

	/**
	 * Holds the header (baby, buttons, status), then either the adoptable babies or the food rows,
	 * then a footer that cannot be selected. List position 0 is always the header, so item indexes
	 * are the position minus one.
	 */
	private ListView lvMain;	
	private Button btnMenu;
	private ImageViewBackground imgViewBaby;
	private com.ralsavo.android.util.ImageView imgViewFood;
	private com.ralsavo.android.util.ImageView imgViewShare;
	private com.ralsavo.android.util.ImageView imgViewMusic;
	private AdView admobAdView;
	private ViewGroup adViewContainer;
	private TextView lblStatus;
	private TextView lblHelp;
	private ImageView imgViewEatingSteps;
	private ImageView imgViewHand;
	private View wheelView;
	private ImageView imgViewWheel;
	private ImageView imgViewPin;
	private CountDownTimer tmrEating;
	private CountDownTimer tmrHand;
	private CountDownTimer tmrParticle;
	private CountDownTimer tmrFlyingText;
	/**
	 * Baby resolved from the stored BABY_ID, or the one just chosen in adoptBaby; overlays use its
	 * type to pick hand drawings.
	 */
	private Baby currentBaby;
	/**
	 * Food from the last feed, restored from FOOD_ID or set in feedBaby; while it is null the food
	 * icon's key and tap actions do nothing.
	 */
	private FoodItem currentFood;
	/**
	 * Food items in the order the list shows them; feedBaby indexes this same array with the
	 * clicked position, so it must match the adapter built from it.
	 */
	private FoodItem[] foodArr;
	private String currentBabyName = "";
	/**
	 * Whole days since ADOPT_TIME, as computed by Utils.getAge.
	 */
	private int currentAge = 0;
	/**
	 * Score and XP default to 3 and to the score, respectively, when the stored string is missing
	 * or "0".
	 */
	private int currentScore = 0;
	private int currentXp = 0;
	/**
	 * Read from LAST_ACTION_ID; the value 23 makes drawCurrentBaby lay a per-baby mask image over
	 * the baby.
	 */
	private int lastActionId = 0;
	/**
	 * Epoch milliseconds of the last feed; 0 when never fed, which makes the elapsed minutes in
	 * feedBaby very large, so the first feed always passes the delay check.
	 */
	private long previousFeedTime = 0;
	/**
	 * Epoch milliseconds of the last score change (adopting, feeding or a wheel win); loadUser
	 * offers the wheel only when this is more than 24 and at most 48 hours old.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Name of the baby's static drawable, set by drawCurrentBaby and used by shareBabyImage to
	 * pick the picture to send.
	 */
	private String currentBabyStaticImgName = "";	
	/**
	 * Player for the most recent sound; each playSounds call replaces it, and onCompletion
	 * releases whichever player finished.
	 */
	MediaPlayer mp;
	/**
	 * Raw screen width from Utils; above 600 the wide header layout is used, and loadUser uses 590
	 * to size the status label.
	 */
	float screenRawWidth;
	/**
	 * Set by loadUser when the baby is hungry and read when the window regains focus to draw
	 * falling tears.
	 */
	private boolean showTears = false;
	private boolean isMusicOn = true;
	private boolean isMaskOn = false;
	/**
	 * True from the start to the end of a spin, so extra presses on the wheel are ignored.
	 */
	private boolean isWheelRotating = false;
	/**
	 * Resting angle of the last spin in degrees 0 to 359, read by awardWheelPoints to pick the
	 * prize.
	 */
	private float wheelAngle = 0f;
	/**
	 * Times the rate prompt was declined, loaded from preferences; answering yes or never stores
	 * 99.
	 */
	private int currentRatePromptCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, which is why this
		// precedes setupLayout.
		this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setupLayout();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for the running activity rebuilds the whole layout, replacing every view
		// and listener; onResume then refills it.
		setupLayout();
	}

	/**
	 * Builds the views only: inflates the screen, attaches header and footer to the list, restores
	 * the music setting and, when allowed, adds the banner. Data comes later from loadUser in
	 * onResume, so calling this alone leaves the status and list empty.
	 */
	private void setupLayout() {
		setContentView(R.layout.main);

		lvMain = (ListView) findViewById(R.id.lvMain);

		LayoutInflater inflater = getLayoutInflater();
		View header;

		Utils utils = new Utils();
		screenRawWidth = utils.getScreenRawWidth();
		// A width of exactly 600 still gets the regular header; only wider screens use the wide
		// one.
		if (screenRawWidth > 600.0F) {
			header = inflater.inflate(R.layout.headermainwide, lvMain, false);
		} else {
			header = inflater.inflate(R.layout.headermain, lvMain, false);
		}

		lblStatus = (TextView) header.findViewById(R.id.lblStatus);
		// The status label is kept out of D-pad focus so navigation jumps between the buttons and
		// images.
		lblStatus.setFocusable(false);
		
		btnMenu = (Button) header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setOnKeyListener(BtnMenuKeyListener);
		btnMenu.setFocusable(true);
		btnMenu.setFocusableInTouchMode(true);
		// The menu button takes the initial focus, which is where the D-pad key listeners start
		// their navigation.
		btnMenu.requestFocus();

		imgViewBaby = (ImageViewBackground) header.findViewById(R.id.imgViewBaby);
		imgViewBaby.setOnKeyListener(ImageViewBabyKeyListener);
		imgViewBaby.setOnClickListener(ImageViewBabyClickListener);
		imgViewBaby.setFocusable(true);

		imgViewFood = (com.ralsavo.android.util.ImageView) header.findViewById(R.id.imgViewFood);
		imgViewFood.setOnKeyListener(ImageViewFoodKeyListener);
		imgViewFood.setOnClickListener(ImageViewFoodClickListener);
		imgViewFood.setFocusable(true);

		imgViewShare = (com.ralsavo.android.util.ImageView) header.findViewById(R.id.imgViewShare);
		imgViewShare.setOnKeyListener(ImgViewShareKeyListener);
		imgViewShare.setOnClickListener(ImgViewShareClickListener);
		imgViewShare.setFocusable(true);

		imgViewMusic = (com.ralsavo.android.util.ImageView) header.findViewById(R.id.imgViewMusic);
		imgViewMusic.setOnKeyListener(ImgViewMusicKeyListener);
		imgViewMusic.setOnClickListener(ImgViewMusicClickListener);
		imgViewMusic.setFocusable(true);

		// Constants are loaded first because PREFS_NAME on the next line comes from them.
		MyApp.loadConstants();
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		String configMusic = prefs.getString("CONF_MUSIC", "ON");
		// Any stored value other than "OFF", including a missing setting, counts as music on.
		if (configMusic.equals("OFF")) {
			isMusicOn = false;
			imgViewMusic.setImageResource(R.drawable.btn_music_off);
			MyApp.stopPlayingMusic();
		} else {
			isMusicOn = true;
			imgViewMusic.setImageResource(R.drawable.btn_music_on);
			MyApp.startPlayingMusic(MyApp.getContext());			
		}

		header.setFocusable(false);
		// The header is added as selectable, which makes it list position 0 for both the baby and
		// food lists.
		lvMain.addHeaderView(header, null, true);

		View footer = inflater.inflate(R.layout.footer, lvMain, false);
		lblHelp = (TextView) footer.findViewById(R.id.lblHelp);
		footer.setFocusable(false);
		// The footer is added as not selectable, so it never receives item clicks.
		lvMain.addFooterView(footer, null, false);

		// Lets the focusable views inside the header take focus instead of the list rows
		// swallowing it.
		lvMain.setItemsCanFocus(true);

		try {
			if (!MyApp.isTV()) {				
				String iapUser = prefs.getString("IAP_USER", "0");
				// Ads are requested only off TV, only for users without the IAP_USER flag, and
				// only after a baby has been adopted (BABY_ID exists).
				if (iapUser.equals("1") || !prefs.contains("BABY_ID")) {
					Log.w(TAG, "************************ IAP USER ************************");
				} else {
					loadAdmobAd();
				}
			}
		} catch (Exception e) {
			// Any failure while creating the banner is only logged, so the screen stays usable
			// without ads.
			Log.e(TAG, "##0 " + e.getMessage());
		}
	}

	/**
	 * Center key pets the baby with sound; Down scrolls so list row 1, the first item under the
	 * header, sits 50 px above the list's top edge.
	 */
	private OnKeyListener ImageViewBabyKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				touchBaby(true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Posted to the list so the selection change runs after the current key event has
				// been handled.
				lvMain.post(new Runnable() {
					public void run() {
						lvMain.clearChoices();
						lvMain.setSelectionFromTop(1, -50);					
					}
				});	
				return true;
			}
			return false;
		}
	};

	/**
	 * Center key opens the options menu; Down moves focus to the food icon when it is shown,
	 * otherwise to the baby image, and scrolls the list toward it.
	 */
	private OnKeyListener BtnMenuKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				openOptionsMenu();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (imgViewFood.isShown()) {
					lvMain.post(new Runnable() {
						public void run() {
							imgViewFood.requestFocus();
							lvMain.smoothScrollToPosition(0, imgViewFood.getBottom());					
						}
					});
				} else {
					lvMain.post(new Runnable() {
						public void run() {
							imgViewBaby.requestFocus();
							lvMain.smoothScrollToPosition(0, imgViewBaby.getBottom());					
						}
					});
				}
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener ImageViewBabyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			touchBaby(true);
		}
	};

	/**
	 * Center key shares the baby picture; Down hands focus to the food icon when it exists.
	 */
	private OnKeyListener ImgViewShareKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					shareBabyImage();
				} catch(Exception e) {
					Log.e(TAG, "Exception in ImgViewShareKeyListener", e);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {	
				if (imgViewFood != null) imgViewFood.requestFocus();
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener ImgViewShareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				shareBabyImage();				
			} catch(Exception e) {
				Log.e(TAG, "Exception in ImgViewShareClickListener", e);
			}
		}
	};

	/**
	 * Center key toggles music; Down hands focus to the food icon, as for the share icon.
	 */
	private OnKeyListener ImgViewMusicKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					toggleMusicButton();
				} catch(Exception e) {
					Log.e(TAG, "Exception in ImgViewMusicKeyListener", e);	
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {	
				if (imgViewFood != null) imgViewFood.requestFocus();
				return true;
			} 			
			return false;
		}
	};

	private View.OnClickListener ImgViewMusicClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				toggleMusicButton();
			} catch(Exception e) {
				Log.e(TAG, "Exception in ImgViewMusicClickListener", e);
			}
		}
	};

	/**
	 * Center key and Down act only after a food has been fed; with currentFood null the key is not
	 * consumed and default handling applies.
	 */
	private OnKeyListener ImageViewFoodKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN
					&& currentFood != null) {
				touchFoodItem();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {	
				if (currentFood != null) {
					if (imgViewBaby != null) imgViewBaby.requestFocus();
					return true;
				}
			}
			return false;
		}
	};

	private View.OnClickListener ImageViewFoodClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			touchFoodItem();
		}
	};

	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private View.OnClickListener ButtonShareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			shareBabyImage();
		}
	};	

	/**
	 * Attached to the wheel image in loadWheel; rotateWheel itself ignores presses while a spin is
	 * running.
	 */
	private OnKeyListener ImgViewWheelKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					rotateWheel();
				} catch(Exception e) {
					Log.e(TAG, "Exception in ImgViewWheelKeyListener", e);	
				}
				return true;
			} 			
			return false;
		}
	};

	private View.OnClickListener ImgViewWheelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				rotateWheel();
			} catch(Exception e) {
				Log.e(TAG, "Exception in ImgViewWheelClickListener", e);
			}
		}
	};


	/**
	 * Cancels the pending overlay timers and releases the last sound player so nothing fires after
	 * the screen stops.
	 */
	@Override
	protected void onStop() {
		if (tmrEating != null) tmrEating.cancel();
		if (tmrHand != null) tmrHand.cancel();
		if (tmrParticle != null) tmrParticle.cancel();
		if (tmrFlyingText != null) tmrFlyingText.cancel();
		if (mp != null) mp.release(); 
		super.onStop();
	}

	/**
	 * Also pauses the banner and starts a background backup of the saved data; any failure here is
	 * swallowed so super.onPause always runs.
	 */
	@Override
	public void onPause() {
		try {
			if (tmrEating != null) tmrEating.cancel();
			if (tmrHand != null) tmrHand.cancel();
			if (tmrParticle != null) tmrParticle.cancel();
			if (tmrFlyingText != null) tmrFlyingText.cancel();
			if (admobAdView != null) admobAdView.pause();
			if (mp != null) mp.release();
			backupDataAsync();
		} catch(Exception ignore) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All saved state is re-read and the screen redrawn on every return, so changes made by
		// other activities show up here.
		loadUser();
		if (admobAdView != null) admobAdView.resume();		
	}

	/**
	 * Starts the baby's frame animation once the window has focus and stops it when focus is lost.
	 * The baby's background must be an AnimationDrawable; otherwise the cast throws and the whole
	 * method is skipped silently.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			Animation anim1 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale1);
			Animation anim3 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale3);
			Animation anim092_2000 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000);
			Animation anim092_3000 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_3000);
			Animation anim092_2000_shift_left = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000_shift_left);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgViewBaby.getBackground();
			if (hasFocus) {
				frameAnimation.start();
				imgViewBaby.startAnimation(anim3);

				if (showTears) {
					Utils utils = new Utils();
					// Tears start one third down the baby image, 36 px left and right of its
					// centre: for a 300 by 300 view at left 100 and top 200 they start at x 214
					// and 286, y 300.
					int xPos = utils.getRelativeLeft(imgViewBaby) + (imgViewBaby.getWidth() / 2);
					int yPos = utils.getRelativeTop(imgViewBaby) + (imgViewBaby.getHeight() / 3);
					showParticlesView(R.drawable.tear, ParticleDirection.Vertical, xPos - 36, yPos);
					showParticlesView(R.drawable.tear, ParticleDirection.Vertical, xPos + 36, yPos);	
				}

				// The share icon animates only when visible, which loadUser ensures only after a
				// baby is adopted.
				if (imgViewShare.getVisibility() == View.VISIBLE) {
					imgViewShare.startAnimation(anim092_2000_shift_left);
				}

			} else {
				frameAnimation.stop();
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Flips the stored CONF_MUSIC value, starts or stops the app-wide music, swaps the icon and
	 * toasts the new state. musicStr holds the state after the toggle, so the toast says ON after
	 * turning music on.
	 */
	private void toggleMusicButton() {
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		String musicStr = "ON";
		if (!isMusicOn) {
			editor.putString("CONF_MUSIC", "ON");
			editor.apply();
			MyApp.startPlayingMusic(MyApp.getContext());
			imgViewMusic.setImageResource(R.drawable.btn_music_on);
			isMusicOn = true;
		} else {
			musicStr = "OFF";
			editor.putString("CONF_MUSIC", "OFF");			
			editor.apply();
			MyApp.stopPlayingMusic();
			imgViewMusic.setImageResource(R.drawable.btn_music_off);
			isMusicOn = false;
		}
		String msg = String.format(Locale.US, getString(R.string.musicX), musicStr);
		Toast.makeText(Main.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens this package's store listing through a market URI; if no app can handle it, the
	 * exception is only logged.
	 */
	private void checkMarketApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Exception in checkMarketApp", e);
		}
	}

	/**
	 * Shares the current baby's static image along with the app name, the current status text and
	 * a store link built from the package name. The send runs through a chooser, and any failure
	 * is only logged.
	 */
	private void shareBabyImage() {
		try {
			String imgName = currentBabyStaticImgName;			
			// The image is written first because the share intent's content URI names the same
			// <name>.png.
			copyFileCacheDir(imgName);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.setType("image/png");
			Uri uri = Uri.parse("content://com.ralsavo.android.babyadopterspace.media/img/" + imgName + ".png");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// Grants read access so the receiving app can open the content URI.
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName));
			String text = String.format("%s\n\n%s\n\n\nhttps://play.google.com/store/apps/details?id=%s", getString(R.string.appName), lblStatus.getText(), getPackageName());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.howtoshare)));
		} catch(Exception ex) {
			Log.e(TAG, "Exception in shareBabyImage", ex);
		}
	}

	/**
	 * Decodes the drawable named filename and writes it as PNG to cacheDir/filename.png, replacing
	 * any earlier copy. The quality of 100 does not matter for lossless PNG. Only IOException is
	 * caught here; other failures reach the caller's catch.
	 */
	private void copyFileCacheDir(String filename) {		
		try { 
			Resources res = getResources();
			int id = res.getIdentifier(filename, "drawable", getPackageName());
			Bitmap bi = BitmapFactory.decodeResource(res, id);
			File cacheDir = getCacheDir();
			File file = new File(cacheDir, filename + ".png");
			OutputStream out = new FileOutputStream(file.getAbsolutePath());
			bi.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch(IOException ex) {
			Log.e(TAG, "Exception in copyFileCacheDir", ex);
		}
	}

	/**
	 * Rebuilds the screen from stored preferences. With no BABY_ID it hides the baby controls and
	 * lists babies to adopt. Otherwise it parses the saved state, draws the baby, derives mood and
	 * power from the hours since feeding, lists foods and may offer the bonus wheel.
	 */
	private void loadUser() {
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		// Tears show only while this load finds the baby hungry.
		showTears = false;

		if (!prefs.contains("BABY_ID")) {
			int len = MyApp.getConstants().getBabyList().length;
			Toast.makeText(Main.this, getString(R.string.nobaby) + " " + 
					String.format(getString(R.string.pleasechooseoneofx), len),
					Toast.LENGTH_SHORT).show();
			String msg = getString(R.string.nobaby) + "\n" + 
					String.format(getString(R.string.pleasechooseoneofx), len);
			lblStatus.setText(msg);

			// Without a baby every header control except the status text is hidden, and a pointing
			// hand draws attention to the adoption list.
			imgViewMusic.setVisibility(View.GONE);
			imgViewShare.setVisibility(View.GONE);
			imgViewFood.setVisibility(View.GONE);
			imgViewBaby.setVisibility(View.GONE);
			btnMenu.setVisibility(View.GONE);

			drawBabyList();
			showScrollHand(null);
		} else {
			imgViewMusic.setVisibility(View.VISIBLE);
			imgViewShare.setVisibility(View.VISIBLE);
			imgViewBaby.setVisibility(View.VISIBLE);
			imgViewFood.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.VISIBLE);

			String babyIdStr = prefs.getString("BABY_ID", "0");
			String adoptTimeStr = prefs.getString("ADOPT_TIME", "0");
			String foodIdStr = prefs.getString("FOOD_ID", "0");
			String previousFeedTimeStr = prefs.getString("LAST_FEED_TIME", "0");
			String currentScoreStr = prefs.getString("SCORE", "0");
			String currentXpStr = prefs.getString("XP", "0");
			String costumeIdStr = prefs.getString("COSTUME_ID", "0");
			String currentClothesStatusStr = prefs.getString("CLOTHES_STATUS", "0");
			String currentShoesStatusStr = prefs.getString("SHOES_STATUS", "0");
			String currentHatStatusStr = prefs.getString("HAT_STATUS", "0");
			String currentLastActionIdStr = prefs.getString("LAST_ACTION_ID", "0");
			String newName = prefs.getString("NEW_NAME", "");
			String rateCount = prefs.getString(MyApp.getConstants().RATE_PROMPT_COUNT_PARAM_NAME, "0");
			String currentLastUpdateTimeStr = prefs.getString("LAST_UPDATE_TIME", "0");

			// Both the baby id and the adopt time must be set; if either is still "0", nothing is
			// drawn and the status keeps its earlier text.
			if (!babyIdStr.equals("0") && !adoptTimeStr.equals("0")) {

				currentScore = 3;
				if (!currentScoreStr.equals("0")) {
					currentScore = Integer.parseInt(currentScoreStr);					
				}

				lastActionId = 0;
				if (!currentLastActionIdStr.equals("0")) {
					lastActionId = Integer.parseInt(currentLastActionIdStr);					
				}

				currentXp = currentScore;
				if (!currentXpStr.equals("0")) {
					currentXp = Integer.parseInt(currentXpStr);					
				}

				int babyId = Integer.parseInt(babyIdStr);
				// getBabyById returns null for an unknown id, and the getName call below then
				// throws out of loadUser.
				currentBaby = getBabyById(babyId);

				long adoptTime = Long.parseLong(adoptTimeStr);
				currentBabyName = currentBaby.getName();
				if (newName.length() > 0) {
					currentBabyName = newName;
				}

				Utils utils = new Utils();
				currentAge = utils.getAge(adoptTime, "day");

				currentRatePromptCount = 0;
				if (!rateCount.equals("0")) {					
					currentRatePromptCount = Integer.parseInt(rateCount);					
				}
				
				String msg = currentBabyName + "\n" +
						String.format(getString(R.string.daysold), currentAge);
				msg = msg + "\n" + String.format(getString(R.string.currentscorexpoints), currentScore);
				msg = msg + "\n" + String.format(getString(R.string.karmax), currentXp);

				// Missing costume and status values default to "0", so the parses succeed and no
				// costume part counts as worn.
				int costumeId = Integer.parseInt(costumeIdStr);
				int currentClothesStatus = Integer.parseInt(currentClothesStatusStr);
				int currentShoesStatus = Integer.parseInt(currentShoesStatusStr);
				int currentHatStatus = Integer.parseInt(currentHatStatusStr);
				
				lastUpdateTime = 0;
				if (!currentLastUpdateTimeStr.equals("0")) {
					lastUpdateTime = Long.parseLong(currentLastUpdateTimeStr);					
				}				

				// The baby is drawn before the share name is needed, because drawCurrentBaby sets
				// currentBabyStaticImgName.
				drawCurrentBaby(costumeId, currentClothesStatus, currentShoesStatus, currentHatStatus);

				if (!foodIdStr.equals("0") && !previousFeedTimeStr.equals("0")) {

					previousFeedTime = Long.parseLong(previousFeedTimeStr);
					int hours = utils.getAge(previousFeedTime, "hour");
					int minutes = utils.getAge(previousFeedTime, "minute");
					int seconds = utils.getAge(previousFeedTime, "second");

					// Power starts at MAX_POWER_NOT_HUNGRY and drops by one for each whole hour
					// since the last feed; below MAX_POWER_HUNGRY the hungry food image ("b"
					// instead of "a") and hungry mood apply.
					int power = MyApp.getConstants().MAX_POWER_NOT_HUNGRY - hours;
					String resourceName = "food" + foodIdStr + "a";
					String mood = getString(R.string.happy);
					if (power < MyApp.getConstants().MAX_POWER_HUNGRY) {
						resourceName = "food" + foodIdStr + "b";
						mood = getString(R.string.hungry);
						// Mad applies only strictly between the about-to-die and mad limits; below
						// the about-to-die limit that mood overrides it.
						if (power < MyApp.getConstants().MAX_POWER_MAD && power > MyApp.getConstants().MAX_POWER_ABOUT_TO_DIE) { // mad
							mood = getString(R.string.mad);
						}
						if (power < MyApp.getConstants().MAX_POWER_ABOUT_TO_DIE) { // about to die
							mood = getString(R.string.abouttodie);
						}

						// baby cries but only when hungry
						playSoundsAsync(R.raw.baby_cry1);
						showTears = true;

					} else if (power > MyApp.getConstants().MAX_POWER_HUNGRY 
							&& power <= MyApp.getConstants().MAX_POWER_NOT_HUNGRY) {
						
						// baby talks or laughs when not hungry
						Random rnd = new Random();
						// Choices 0 and 1 both laugh, so laughter plays half the time and each
						// mama clip a quarter of the time.
						int rndChoice = rnd.nextInt(4);
						if (rndChoice == 0 || rndChoice == 1) {
							playSoundsAsync(R.raw.baby_laugh1);
						} else if (rndChoice == 2) {
							playSoundsAsync(R.raw.mama1);
						} else {
							playSoundsAsync(R.raw.mama2);
						}						
					}

					msg = msg + "\n" + getString(R.string.mood) + ": " + mood;
					msg = msg + "\n" + getString(R.string.power) + ": " + power;
					// While under the delay, the label shows the minutes since feeding and the
					// minutes left. With a 30-minute delay and a feed 12 minutes ago, it shows 12
					// and "(18 …)".
					if (seconds < MyApp.getConstants().FEEDING_DELAY * 60) {
						int toWait = MyApp.getConstants().FEEDING_DELAY - minutes;
						msg = msg + "\n" + String.format(getString(R.string.lastfeeding), minutes)
								+ "\n" + "(" + toWait + " " + getString(R.string.towait) + ")";
					} else {
						msg = msg + "\n" + String.format(getString(R.string.lastfeeding), minutes);
						// Once feeding is allowed again, the pointing hand appears only while
						// karma is below MAX_KARMA_SHOW_HAND.
						if (currentXp < MyApp.getConstants().MAX_KARMA_SHOW_HAND) {
							showScrollHand(currentBaby);	
						}						
					}

					// A food image that cannot be resolved, or a FOOD_ID with no matching item
					// (null food, then getName throws), is ignored, leaving the food icon as it
					// was.
					try {
						int id = getResources().getIdentifier(resourceName, "drawable", getPackageName());
						currentFood = getFoodItemById(Integer.parseInt(foodIdStr));

						Drawable draw = ContextCompat.getDrawable(MyApp.getContext(), id);
						imgViewFood = (com.ralsavo.android.util.ImageView) findViewById(R.id.imgViewFood);
						imgViewFood.setImageDrawable(draw);
						imgViewFood.setFocusableInTouchMode(true);						
						imgViewFood.setContentDescription(currentFood.getName());

						Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
						imgViewFood.startAnimation(anim);
					} catch(Exception ignore) {						
					}

				} else {
					// Never fed: the status shows hungry with power 0, and the pointing hand
					// always appears.
					String mood = getString(R.string.hungry);
					String power = "0";
					msg = msg + "\n" + getString(R.string.mood) + ": " + mood + "\n" + getString(R.string.power) + ": " + power;
					showScrollHand(currentBaby);
				}

				// The food list is built after previousFeedTime is known, because the adapter
				// receives it.
				drawFoodItemList();
				lblStatus.setText(msg);

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				// The status label takes a share of the screen width: 33% in landscape, 38% in
				// portrait on wide screens, and 60% otherwise; 1080 px portrait on a narrow screen
				// gives 648 px.
				if (isLandscape) {
					lblStatus.setWidth((metrics.widthPixels * 33) / 100);
				} else {
					if (screenRawWidth > 590.0F) {
						lblStatus.setWidth((metrics.widthPixels * 38) / 100);
					} else {
						lblStatus.setWidth((metrics.widthPixels * 60) / 100);
					}
				}				

				lblStatus.setFocusableInTouchMode(true);
				imgViewBaby.setFocusableInTouchMode(true);
				imgViewBaby.setContentDescription(getString(currentBaby.getDescriptionResourceId()));

				// last update older than a day, but younger than 2 days
				int updateHours = utils.getAge(lastUpdateTime, "hour");
				
				// 24 hours exactly is excluded and 48 is included, so an update 30 hours ago shows
				// the wheel while one 49 hours ago does not.
				if (updateHours > 24 && updateHours <= 48) {
					loadWheel();
				}
			}

		}

		// The help text is set on both paths, including when no baby is adopted.
		lblHelp.setText(getString(R.string.helpFood));
	}

	/**
	 * Runs on a worker thread from playSoundsAsync. It plays only when CONF_SOUNDS is not "OFF",
	 * with a missing setting counting as on. MediaPlayer.create returns null for a resource it
	 * cannot play, which throws here and is logged.
	 */
	private void playSounds(int audioId) {
		try {
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
			String configSounds = prefs.getString("CONF_SOUNDS", "ON");
			if (!configSounds.equals("OFF")) {			
				mp = MediaPlayer.create(getBaseContext(), audioId);
				mp.setOnCompletionListener(this);
				mp.start();
			}
		} catch(Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}

	/**
	 * Same parsing as loadUser for the values feedBaby and the wheel need, without touching any
	 * view. previousFeedTime is left unchanged when no feed has been stored.
	 */
	private void loadFreshPrefs() {
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		String babyIdStr = prefs.getString("BABY_ID", "0");
		String adoptTimeStr = prefs.getString("ADOPT_TIME", "0");
		String foodIdStr = prefs.getString("FOOD_ID", "0");
		String previousFeedTimeStr = prefs.getString("LAST_FEED_TIME", "0");
		String currentScoreStr = prefs.getString("SCORE", "0");
		String currentXpStr = prefs.getString("XP", "0");
		String newName = prefs.getString("NEW_NAME", "");
		String rateCount = prefs.getString(MyApp.getConstants().RATE_PROMPT_COUNT_PARAM_NAME, "0");
		String currentLastUpdateTimeStr = prefs.getString("LAST_UPDATE_TIME", "0");

		if (!babyIdStr.equals("0") && !adoptTimeStr.equals("0")) {

			currentScore = 3;
			if (!currentScoreStr.equals("0")) {
				currentScore = Integer.parseInt(currentScoreStr);					
			}			

			currentXp = currentScore;
			if (!currentXpStr.equals("0")) {
				currentXp = Integer.parseInt(currentXpStr);					
			}

			int babyId = Integer.parseInt(babyIdStr);
			currentBaby = getBabyById(babyId);

			long adoptTime = Long.parseLong(adoptTimeStr);
			currentBabyName = currentBaby.getName();
			if (newName.length() > 0) {
				currentBabyName = newName;
			}

			Utils utils = new Utils();
			currentAge = utils.getAge(adoptTime, "day");

			if (!foodIdStr.equals("0") && !previousFeedTimeStr.equals("0")) {
				previousFeedTime = Long.parseLong(previousFeedTimeStr);
			}

			currentRatePromptCount = 0;
			if (!rateCount.equals("0")) {					
				currentRatePromptCount = Integer.parseInt(rateCount);					
			}

			lastUpdateTime = 0;
			if (!currentLastUpdateTimeStr.equals("0")) {
				lastUpdateTime = Long.parseLong(currentLastUpdateTimeStr);					
			}
		}
	}

	/**
	 * Fills the list with the adoptable babies. A click on position p adopts baby p-1, and clicks
	 * on the header at position 0 are ignored.
	 */
	private void drawBabyList() {
		BabyListAdapter adapter = new BabyListAdapter(MyApp.getConstants().getBabyList());
		lvMain.setAdapter(adapter);
		lvMain.setOnItemClickListener(
				new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position > 0) {
							adoptBaby(position - 1);	
						}					
					}
				}
				);

		lvMain.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {				
				if (position == 0) {
					// The header row gets a transparent selector so it is never highlighted.
					lvMain.setSelector(R.color.transparent);
				} else {
					lvMain.setSelector(R.color.greentrans);

					if (view != null && id >= 0) {
						lvMain.post(new Runnable() {
							public void run() {
								// Row 1 is placed 50 px above the list top and later rows 100 px
								// below it, keeping the selected row in view.
								int selPos = 1;
								if (position > selPos) {
									selPos = 100;
								} else {
									selPos = -50;
								}
								lvMain.clearChoices();
								lvMain.setSelectionFromTop(position, selPos);					
							}
						});	
					}
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		lvMain.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lvMain.setSelector(R.color.greentrans);
		lvMain.setDrawSelectorOnTop(true);
	}

	private void drawFoodItemList() {
		// The food list is reshuffled on every draw, and the adapter is built from the same
		// shuffled array, so a click's position minus one indexes the item shown.
		foodArr = MyApp.getConstants().getFoodList();
		shuffleArray();
		FoodItemListAdapter adapter = new FoodItemListAdapter(foodArr, previousFeedTime);
		lvMain.setAdapter(adapter);
		lvMain.setOnItemClickListener(
				new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						if (position > 0) {
							feedBaby(position - 1);
						}					
					}
				}
				);

		lvMain.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {				
				// Selecting the header sends focus back to the baby image instead of highlighting
				// it.
				if (position == 0) {					
					lvMain.setSelector(R.color.transparent);					
					lvMain.post(new Runnable() {
						public void run() {
							imgViewBaby.requestFocus();
						}
					});
				} else {
					lvMain.setSelector(R.color.greentrans);

					if (view != null && id >= 0) {
						lvMain.post(new Runnable() {
							public void run() {
								int selPos = 1;
								if (position > selPos) {
									selPos = 100;
								} else {
									selPos = -50;
								}
								lvMain.clearChoices();
								lvMain.setSelectionFromTop(position, selPos);					
							}
						});
					}  else {
						// A selection with no view or a negative id clears choices and returns
						// focus to the menu button.
						lvMain.post(new Runnable() {
							public void run() {
								lvMain.clearChoices();
								btnMenu.requestFocus();
							}
						});
					}
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		lvMain.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lvMain.setSelector(R.color.greentrans);
		lvMain.setDrawSelectorOnTop(true);
	}

	/**
	 * Reloads stored state, then feeds only if FEEDING_DELAY whole minutes have passed since the
	 * last feed. A valid feed stores the food, both timestamps and the award added to score and
	 * XP, then re-arms the reminder alarm and plays the food's sound. Either way the eating
	 * overlay shows and loadUser redraws everything.
	 */
	private void feedBaby(int itemIndex) {
		try {
			loadFreshPrefs();	

			currentFood = foodArr[itemIndex];
			Date date = new Date();
			long currentTime = date.getTime();
			// Integer division floors the minutes: a feed 29 minutes 59 seconds ago gives 29,
			// which fails a 30-minute delay.
			long deltaMin = (currentTime - previousFeedTime) / 60000;
			if (deltaMin >= MyApp.getConstants().FEEDING_DELAY) {

				int newScore = currentScore + currentFood.getAward();
				int newXp = currentXp + currentFood.getAward();

				SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString("FOOD_ID", Integer.toString(currentFood.getId()));	
				editor.putString("LAST_FEED_TIME", Long.toString(currentTime));
				editor.putString("LAST_UPDATE_TIME", Long.toString(currentTime));
				editor.putString("SCORE", Integer.toString(newScore));
				editor.putString("XP", Integer.toString(newXp));
				editor.apply();

				// Re-arming here restarts the reminder countdown from this feed.
				setupAlarm();

				playSoundsAsync(currentFood.getSoundResId());				

				showEatingView(true);		

			} else {
				// Too early: the eating view shows without rewards, and its timer later points the
				// hand at the menu unless the rate prompt takes priority.
				showEatingView(false);
			}

			loadUser();

		} catch (Exception e) {
			Log.e(TAG, "Exception in feedBaby", e);
		}
	}	

	/**
	 * In-place Fisher–Yates shuffle: each index from the end swaps with a random index at or below
	 * it, giving every order equal odds. Arrays of length 0 or 1 stay as they are.
	 */
	private void shuffleArray() {		
		Random rnd = new Random();
		for (int i = foodArr.length - 1; i > 0; i--)
		{
			int index = rnd.nextInt(i + 1);
			FoodItem item = foodArr[index];
			foodArr[index] = foodArr[i];
			foodArr[i] = item;
		}
	}

	/**
	 * Converts the screen width from pixels to dp (1080 px at density 3 gives 360) and asks the
	 * ads library for an anchored adaptive banner of that width in the current orientation.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);

		AdSize adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		return adaptiveSize;
	}

	/**
	 * Creates a banner view, logs load failures with their error code and adds the banner to the
	 * adView container before requesting an ad. The ad unit id and size must be set before loadAd
	 * is called.
	 */
	private void loadAdmobAd() {

		// A new intent rebuilds the layout, so the banner it replaces is destroyed first.
		if (admobAdView != null) admobAdView.destroy();
		admobAdView = new AdView(this);
		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Code to be executed when an ad request fails.
				if (loadAdError != null) {
					Log.w(TAG, "********** admobAdView banner FAILED TO LOAD, errorCode=" + loadAdError.getCode());
				}
			}
			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}
			@Override
			public void onAdClicked() {
				// Code to be executed when the user clicks on an ad.
			}
			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return
				// to the app after tapping on an ad.
			}
		});
		admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
		admobAdView.setAdSize(AdSize.SMART_BANNER);
		adViewContainer = (ViewGroup) findViewById(R.id.adView);
		adViewContainer.addView(admobAdView);

		AdRequest.Builder builder = new AdRequest.Builder();		

		AdRequest adRequest = builder.build();
		admobAdView.loadAd(adRequest);
	} 

	/**
	 * Schedules the repeating reminder broadcast to OnAlarmReceiver and clears notification 1
	 * first.
	 */
	private void setupAlarm() {
		NotificationManager nmgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nmgr != null) {  
			nmgr.cancel(1);
		}
		Intent myIntent = new Intent(MyApp.getContext(), OnAlarmReceiver.class);
		int pendingFlags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// From Android 12 a PendingIntent must state its mutability explicitly, so the mutable
			// flag is added only on those versions.
			pendingFlags |= PendingIntent.FLAG_MUTABLE;
		}
		// The same request code and intent match the earlier PendingIntent, so each call replaces
		// the existing alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.getContext(), 0, myIntent, pendingFlags);
		// The first alarm fires ALARM_MILLIS from now, then repeats every third of that; with 3
		// hours it repeats hourly.
		long repeatIntervalMillis = MyApp.getConstants().ALARM_MILLIS / 3;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {  
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 
					MyApp.getConstants().ALARM_MILLIS, repeatIntervalMillis, pendingIntent);
		}
	}

	/**
	 * Stores the chosen baby with adoption and update times set to now and score and XP both set
	 * to ADOPT_AWARD. It then restarts the activity after one second so loadUser draws the new
	 * baby. Other saved keys such as FOOD_ID are left as they were.
	 */
	private void adoptBaby(int itemIndex) {
		try {
			int len = MyApp.getConstants().getBabyList().length;
			// An index past the end is clamped to the last baby; a negative index is not clamped
			// and throws into the catch.
			if (itemIndex > (len -1)) itemIndex = len - 1;

			currentBaby = MyApp.getConstants().getBabyList()[itemIndex];
			currentBabyName = currentBaby.getName();
			Date date = new Date();
			int babyId = currentBaby.getId();

			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("BABY_ID", Integer.toString(babyId));
			editor.putString("ADOPT_TIME", Long.toString(date.getTime()));
			editor.putString("LAST_UPDATE_TIME", Long.toString(date.getTime()));
			editor.putString("SCORE", Integer.toString(MyApp.getConstants().ADOPT_AWARD));
			editor.putString("XP", Integer.toString(MyApp.getConstants().ADOPT_AWARD));
			editor.apply();

			Random rnd = new Random();
			int rndChoice = rnd.nextInt(2);
			if (rndChoice == 0) {
				playSoundsAsync(R.raw.mama1);
			} else {
				playSoundsAsync(R.raw.mama2);
			} 

			String msg = String.format(getString(R.string.adoptedx), currentBabyName);			
			Toast.makeText(Main.this, msg, Toast.LENGTH_SHORT).show();

			goToMain();

		} catch(Exception e) {
			Log.e(TAG, "Exception in adoptBaby", e);			
		}
	}

	/**
	 * Each costume part counts as worn when its status bitmask shares a bit with costumeId.
	 * Costume 4 with clothes status 6 gives 4&6=4, so clothes is 1; shoes status 3 gives 4&3=0, so
	 * shoes is 0.
	 */
	private void drawCurrentBaby(int costumeId, int currentClothesStatus, int currentShoesStatus, int currentHatStatus) {
		try {
			Resources res = getResources();

			boolean worn = ((costumeId & currentClothesStatus) > 0);
			int clothes = 0;				
			if (worn) {
				clothes = 1;
			}
			worn = ((costumeId & currentShoesStatus) > 0);
			int shoes = 0;
			if (worn) {
				shoes = 1;
			}
			worn = ((costumeId & currentHatStatus) > 0);
			int hat = 0;
			if (worn) {
				hat = 1;
			}

			// For baby 2 in costume 4 wearing only clothes, this gives bb_grown_2_4_1_0_0 (looked
			// up as a layout-type resource and set as the background) and baby_grown_2_4_1_0_0_a
			// (the drawable shared later).
			String dynamicImgName = String.format(Locale.US, "bb_grown_%d_%d_%d_%d_%d", 
					currentBaby.getId(), costumeId, clothes, shoes, hat);
			String staticImgName = String.format(Locale.US, "baby_grown_%d_%d_%d_%d_%d_a", 
					currentBaby.getId(), costumeId, clothes, shoes, hat);
			currentBabyStaticImgName = staticImgName;
			// getIdentifier returns 0 for a missing name, and a background resource of 0 clears
			// the background.
			int id = res.getIdentifier(dynamicImgName, "layout", getPackageName());
			imgViewBaby.setBackgroundResource(id);

			// The mask image is looked up as mask<babyId> under the layout resource type and shown
			// over the baby's background.
			if (lastActionId == 23) {
				isMaskOn = true;
				String strImage = "mask" + currentBaby.getId();
				int resID = res.getIdentifier(strImage, "layout", getPackageName());
				Drawable draw = ContextCompat.getDrawable(MyApp.getContext(), resID);
				imgViewBaby.setImageDrawable(draw);
			} else {
				isMaskOn = false;
			}			

		} catch(Exception e) {
			Log.e(TAG, "Exception in drawCurrentBaby", e);
		}
	}

	/**
	 * Removes any previous wheel, then adds a 240-density-unit wheel with its pin centred on the
	 * screen and points the hand at the centre. Spinning is started from the wheel's own key and
	 * click listeners.
	 */
	private void loadWheel() {
		removeWheel();
		final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);
		LayoutInflater inflater = getLayoutInflater();
		wheelView = inflater.inflate(R.layout.wheel, parent, false);

		imgViewWheel = (ImageView) wheelView.findViewById(R.id.imgViewWheel);
		imgViewWheel.setImageResource(R.drawable.wheel);		
		imgViewWheel.setOnKeyListener(ImgViewWheelKeyListener);
		imgViewWheel.setOnClickListener(ImgViewWheelClickListener);
		imgViewWheel.setFocusable(true);

		imgViewPin = (ImageView) wheelView.findViewById(R.id.imgViewPin);		
		imgViewPin.setImageResource(R.drawable.pin_full);
		
		Utils utils = new Utils();
		// The density is truncated before multiplying, so at density 2.75 the wheel is 2×240 = 480
		// px.
		int wheelSizePx = (int)utils.getDefaultDensity() * 240;
		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(wheelSizePx, wheelSizePx);
		viewParams.leftMargin = metrics.widthPixels / 2 - wheelSizePx / 2;
		viewParams.topMargin = metrics.heightPixels / 2 - wheelSizePx / 2;
		parent.addView(wheelView, viewParams);

		int widthPx = getResources().getDisplayMetrics().widthPixels;
		int heightPx = getResources().getDisplayMetrics().heightPixels;
		int centerPosX = widthPx / 2;
		int centerPosY = heightPx / 2;
		showHandMenu(currentBaby, centerPosX, centerPosY);
	}

	private void removeWheel() {
		FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);
		unbindDrawables(wheelView);
		parent.removeView(wheelView);
	}

	/**
	 * Spins the wheel six or nine full turns plus a random 0–360 degrees in 2.5 s at constant
	 * speed. For example, choice 1 and rest 100 give 9×360+100 = 3340 degrees, a resting angle of
	 * 100.
	 */
	private void rotateWheel() {
		if (isWheelRotating) {
			return;
		}
		
		Random rnd = new Random();
		int rndChoice = rnd.nextInt(2);
		rndChoice += 2;		// minimum 2 times
		rndChoice *= 3;		// times of three
		int restAngle = rnd.nextInt(361);
		int randomAngle = rndChoice * 360 + restAngle;
		// A rest of 360 gives a resting angle of 0, so wheelAngle stays within 0 to 359.
		int randomDegrees = randomAngle % 360;
		
		Log.w(TAG, String.format("$$$$$$$$$$$$$$$$$$$$ rotateWheel, randomAngle=%d", randomAngle));
		Log.w(TAG, String.format("$$$$$$$$$$$$$$$$$$$$ rotateWheel, randomDegrs=%d", randomDegrees));
		wheelAngle = randomDegrees;
		
		RotateAnimation animRotate = new RotateAnimation(0f, randomAngle,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animRotate.setDuration(2500);
		// fillAfter keeps the wheel drawn at its resting angle instead of snapping back to 0.
		animRotate.setFillAfter(true);
		animRotate.setInterpolator(new LinearInterpolator());
		animRotate.setAnimationListener(this);
		imgViewWheel.startAnimation(animRotate);			
	}

	/**
	 * Only the wheel's rotation uses this activity as its listener, so each finished spin leads to
	 * one award.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		isWheelRotating = false;
		awardWheelPoints();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The flag is set when the animation actually starts, which is what makes rotateWheel
		// ignore further presses.
		isWheelRotating = true;
		playSoundsAsync(R.raw.wheel);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		isWheelRotating = true;
	}

	/**
	 * Maps the resting angle to a prize. Each 51-degree sector, counting down from the top of the
	 * table, holds one prize, and a win is added to both score and XP.
	 */
	private void awardWheelPoints() {
		int[] awardTable = { 10, 20, 30, 40, 50, 60, 0 };
		// idx = 6 - floor(angle/51): 0–50 gives 6 (0 points), 51–101 gives 5 (60), and 306–356
		// gives 0 (10). 357–359 gives -1, which the range check turns into 0 points.
		int awardIdx = 7 - (int) (wheelAngle / 51) - 1;
		int earnedPoints = 0;
		if (awardIdx >= 0 && awardIdx < awardTable.length) {
			earnedPoints = awardTable[awardIdx];
		}
		if (earnedPoints > 60) earnedPoints = 0;  // it's an error
		Log.w(TAG, "***** awardWheelPoints, earnedPoints=" + earnedPoints);
		
		// Only a win is stored, with the update time set to now, so loadUser stops offering the
		// wheel for at least a day. A zero result stores nothing, and the wheel can appear again
		// on the next load.
		if (earnedPoints > 0) {
			Date date = new Date();
			int newScore = currentScore + earnedPoints;
			int newXp = currentXp + earnedPoints;
			long lastUpdateTime = date.getTime();
			
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);		
			Editor editor = prefs.edit();		
			editor.putString("LAST_UPDATE_TIME", Long.toString(lastUpdateTime));
			editor.putString("SCORE", Integer.toString(newScore));
			editor.putString("XP", Integer.toString(newXp));
			editor.apply();
		}		
		WheelRotateFeedback wheelRotateFeedback = new WheelRotateFeedback(earnedPoints);
		// The one-second delay lets the wheel rest visibly before it is removed.
		new Handler().postDelayed(wheelRotateFeedback, 1000);
	}
	
	/**
	 * Removes the wheel and, for a win, plays the success sound, bursts hearts and flies "+points"
	 * from the lower-right corner of the status label.
	 */
	private class WheelRotateFeedback implements Runnable {
		private int earnedPoints;
		
		public WheelRotateFeedback(int earnedPoints) {
			this.earnedPoints = earnedPoints;
		}		
		public void run() {
			removeWheel();
			Log.w(TAG, "***** WheelRotateFeedback.run, this.earnedPoints=" + this.earnedPoints);
			if (this.earnedPoints > 0) {
				playSoundsAsync(R.raw.generic_success);
				touchBaby(false);			
				Utils utils = new Utils();
				int xPos = utils.getRelativeLeft(lblStatus) + lblStatus.getWidth();
				int yPos = utils.getRelativeTop(lblStatus) + lblStatus.getHeight();				
				showFlyingTextView("+" + this.earnedPoints, ParticleDirection.Disperse, xPos, yPos);
			}
		}
	}

	/**
	 * Asks for a store rating. Yes and never both store 99 as the count (yes also opens the
	 * listing), while no adds one; showEatingView prompts only while the count is at most
	 * RATE_PROMPT_COUNT_MAX.
	 */
	private void showRatePrompt() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(String.format(getString(R.string.ratePromptTitle), getString(R.string.appName)));
		adb.setIcon(R.drawable.icon);
		adb.setMessage(String.format(getString(R.string.ratePromptBlurb), getString(R.string.appName)));
		adb.setPositiveButton(getString(R.string.yes),
				new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				currentRatePromptCount = 99;

				SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);		
				Editor editor = prefs.edit();
				editor.putString(MyApp.getConstants().RATE_PROMPT_COUNT_PARAM_NAME, Integer.toString(currentRatePromptCount));
				editor.apply();

				checkMarketApp();	
			}
		});
		adb.setNegativeButton(getString(R.string.no),
				new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				currentRatePromptCount = currentRatePromptCount + 1;

				SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);		
				Editor editor = prefs.edit();
				editor.putString(MyApp.getConstants().RATE_PROMPT_COUNT_PARAM_NAME, Integer.toString(currentRatePromptCount));
				editor.apply();
			}
		});
		adb.setNeutralButton(getString(R.string.never),
				new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				currentRatePromptCount = 99;

				SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);		
				Editor editor = prefs.edit();
				editor.putString(MyApp.getConstants().RATE_PROMPT_COUNT_PARAM_NAME, Integer.toString(currentRatePromptCount));
				editor.apply();	
			}
		});
		// The dialog is skipped if the activity is finishing, since it cannot be shown on a
		// closing window.
		if (!isFinishing()) {
			adb.show();
		}
	}

	/**
	 * Optionally plays one of five entries picked uniformly. Both touch clips appear twice, so
	 * each plays 2 times in 5 and the recognize clip 1 in 5. Hearts then burst from a quarter of
	 * the way down the centre of the baby image.
	 */
	public void touchBaby(boolean playSound) {		
		if (playSound) {		
			Random rnd = new Random();
			int rndChoice = rnd.nextInt(5);
			int[] arr = { R.raw.baby_touch1, R.raw.baby_touch2, R.raw.baby_touch1, R.raw.baby_touch2, R.raw.baby_recognize2 };
			playSoundsAsync(arr[rndChoice]);	
		}

		if (imgViewBaby != null) {
			Utils utils = new Utils();
			int xPos = utils.getRelativeLeft(imgViewBaby) + (imgViewBaby.getWidth() / 2);
			int yPos = utils.getRelativeTop(imgViewBaby) + (imgViewBaby.getHeight() / 4);
			showParticlesView(R.drawable.heart, ParticleDirection.Disperse, xPos, yPos); 
		}
	}

	/**
	 * Shakes the food icon, replays the food's sound and bursts stars from half the icon's height
	 * above its top centre; it does nothing until a food has been fed.
	 */
	public void touchFoodItem() {
		if (currentFood != null) {						
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
			imgViewFood.startAnimation(anim);				
			playSoundsAsync(currentFood.getSoundResId());

			if (imgViewFood != null) {
				Utils utils = new Utils();
				int xPos = utils.getRelativeLeft(imgViewFood) + (imgViewFood.getWidth() / 2);
				int yPos = utils.getRelativeTop(imgViewFood) - (imgViewFood.getHeight() / 2);
				showParticlesView(R.drawable.star, ParticleDirection.Disperse, xPos, yPos);	
			}
		}
	}

	/**
	 * Linear search of the constant food list that returns the first match, or null when no item
	 * has the id.
	 */
	private FoodItem getFoodItemById(int id) {
		FoodItem[] foodList = MyApp.getConstants().getFoodList();
		for (int i = 0; i < foodList.length; i++) {
			FoodItem food = foodList[i];
			if (food.getId() == id) {
				return food;
			}
		}
		return null;
	}

	/**
	 * Linear search of the constant baby list that returns the first match, or null when no baby
	 * has the id.
	 */
	private Baby getBabyById(int id) {
		Baby[] babyList = MyApp.getConstants().getBabyList();
		for (int i = 0; i < babyList.length; i++) {
			Baby baby = babyList[i];
			if (baby.getId() == id) {
				return baby;
			}
		}
		return null;
	}

	/**
	 * Resets and releases each finished player so finished sounds do not keep media resources.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if (player != null) {
			player.reset();
			player.release();
		}
	}

	/**
	 * Centres a 180-density-unit overlay of the food's eating frames and removes it after 6 s.
	 * Then the rate prompt shows first if XP and the prompt count allow it. Otherwise a valid feed
	 * bursts hearts and flies "+award", and a too-early feed points the hand at the menu button.
	 */
	private void showEatingView(final boolean showParticles) {

		try {
			final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);
			LayoutInflater inflater = getLayoutInflater();
			final View eatingView = inflater.inflate(R.layout.eatingsteps, parent, false);

			imgViewEatingSteps = (ImageView) eatingView.findViewById(R.id.imgViewEatingSteps);
			imgViewEatingSteps.setBackgroundResource(currentFood.getEatingStepsResId());		

			final Utils utils = new Utils();
			int eatingSizePx = (int)utils.getDefaultDensity() * 180;
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(eatingSizePx, eatingSizePx);
			viewParams.leftMargin = metrics.widthPixels / 2 - eatingSizePx / 2;
			viewParams.topMargin = metrics.heightPixels / 2 - eatingSizePx / 2;
			parent.addView(eatingView, viewParams);

			tmrEating = new CountDownTimer(6000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}
				public void onFinish() {
					unbindDrawables(eatingView);
					parent.removeView(eatingView);		
					
					// The rate prompt takes priority, so when it shows, the reward feedback for
					// that feed is skipped.
					if (currentXp > MyApp.getConstants().RATE_PROMPT_XP_MIN &&
							currentRatePromptCount <= MyApp.getConstants().RATE_PROMPT_COUNT_MAX) {
						showRatePrompt();
					} else if (showParticles) {
						touchBaby(false);
						// The "+award" text flies only when the food icon is on screen, starting
						// half its height above its top centre.
						if (currentFood != null && imgViewFood != null && imgViewFood.isShown()) {
							int xPos = utils.getRelativeLeft(imgViewFood) + (imgViewFood.getWidth() / 2);
							int yPos = utils.getRelativeTop(imgViewFood) - (imgViewFood.getHeight() / 2);
							showFlyingTextView("+" + Integer.toString(currentFood.getAward()), ParticleDirection.Disperse, xPos, yPos);
						}
					} else {
						int xPos = utils.getRelativeLeft(btnMenu);
						// The hand sits two button heights above the menu button's top edge.
						int yPos = utils.getRelativeTop(btnMenu) - (btnMenu.getHeight() * 2);	
						showHandMenu(currentBaby, xPos, yPos);
					}
				}
			}.start();

			startEatingAnimation();

		} catch (Exception e) {
			Log.e(TAG, "Exception in showEatingView", e);
		}
	}

	private Runnable eatingAnimationRunnable = new Runnable() {
		public void run() {
			AnimationDrawable frameAnimation = (AnimationDrawable) imgViewEatingSteps.getBackground();
			frameAnimation.start();
		}
	};

	private void startEatingAnimation() {
		// The 100 ms delay lets the frame animation start after the overlay has been added to the
		// layout.
		new Handler().postDelayed(eatingAnimationRunnable, 100);
	}

	/**
	 * Replaces any existing hand with a left-pointing finger at the right screen edge, one third
	 * down, and removes it after 6 s. The finger drawing has a second variant for babies whose
	 * type has the BabyType.Black bit; a null baby gets the default.
	 */
	private void showScrollHand(Baby baby) {
		final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);

		if (imgViewHand != null) {
			parent.removeView(imgViewHand);
			imgViewHand = null;
		}

		Resources res = MyApp.getContext().getResources();
		imgViewHand = new ImageView(getApplicationContext());

		Drawable d;
		if (baby != null) {
			int blackMask = BabyType.Black.getValue();
			if ((baby.getType() & blackMask) > 0) {
				d = res.getDrawable(R.drawable.finger_left2);
			} else {
				d = res.getDrawable(R.drawable.finger_left1);	
			}
		} else {
			d = res.getDrawable(R.drawable.finger_left1);	
		}

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		imgViewHand.setImageDrawable(d);

		Utils utils = new Utils();
		float density = utils.getDefaultDensity();

		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(width, height);

		// The right margin is 6 times the truncated density: for a 1080 px screen, a 120 px
		// drawable and density 3, the left margin is 1080-120-18 = 942.
		viewParams.leftMargin = metrics.widthPixels - width - (int)density * 6;				
		viewParams.topMargin = metrics.heightPixels / 3;
		parent.addView(imgViewHand, viewParams);

		tmrHand = new CountDownTimer(6000, 1000) {
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				parent.removeView(imgViewHand);
			}
		}.start(); 

		startHandMoveAnimation();
	}

	private Runnable startHandMoveAnimationRunnable = new Runnable() {
		public void run() {
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.vert1);
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());
			imgViewHand.startAnimation(anim);
		}
	};

	private void startHandMoveAnimation() {
		// The 300 ms delay gives the new hand view time to be laid out before it starts moving.
		new Handler().postDelayed(startHandMoveAnimationRunnable, 300);
	}

	/**
	 * Same as showScrollHand but with a downward-pointing finger placed at the given position,
	 * scaling in place and removed after 4 s.
	 */
	public void showHandMenu(Baby baby, int xPos, int yPos) {
		final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);

		if (imgViewHand != null) {
			parent.removeView(imgViewHand);
			imgViewHand = null;
		}

		Resources res = MyApp.getContext().getResources();
		imgViewHand = new ImageView(getApplicationContext());

		Drawable d;
		if (baby != null) {
			int blackMask = BabyType.Black.getValue();
			if ((baby.getType() & blackMask) > 0) {
				d = res.getDrawable(R.drawable.finger_top2);
			} else {
				d = res.getDrawable(R.drawable.finger_top1);	
			}
		} else {
			d = res.getDrawable(R.drawable.finger_top1);	
		}

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		imgViewHand.setImageDrawable(d);

		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(width, height);

		viewParams.leftMargin = xPos;				
		viewParams.topMargin = yPos ;
		parent.addView(imgViewHand, viewParams);	

		tmrHand = new CountDownTimer(4000, 1000) {
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				parent.removeView(imgViewHand);
			}
		}.start(); 

		startHandScaleAnimation();
	}

	private Runnable startHandScaleAnimationRunnable = new Runnable() {
		public void run() {
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
			imgViewHand.startAnimation(anim);
		}
	};

	private void startHandScaleAnimation() {
		new Handler().postDelayed(startHandScaleAnimationRunnable, 300);
	}

	/**
	 * Adds three copies of the image, 24 density units square, stacked at the start point and
	 * animated for 1.2 s. The timer removes them when the animation ends. Disperse flies them up
	 * and sideways, and Vertical drops them, as used for tears.
	 */
	private void showParticlesView(int imgId, ParticleDirection direction, int startPosX, int startPosY) {

		final ImageView imgViewParticle1 = new ImageView(getApplicationContext());
		final ImageView imgViewParticle2 = new ImageView(getApplicationContext());
		final ImageView imgViewParticle3 = new ImageView(getApplicationContext());

		imgViewParticle1.setImageResource(imgId);
		imgViewParticle2.setImageResource(imgId);
		imgViewParticle3.setImageResource(imgId);

		final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);
		Utils utils = new Utils();
		// The density is truncated first, so at density 2.75 particles are 48 px square.
		int particleSizePx = (int)utils.getDefaultDensity() * 24;

		FrameLayout.LayoutParams particleParams = new FrameLayout.LayoutParams(particleSizePx, particleSizePx);
		particleParams.leftMargin = startPosX;
		particleParams.topMargin = startPosY;

		parent.addView(imgViewParticle1, particleParams);
		parent.addView(imgViewParticle2, particleParams);
		parent.addView(imgViewParticle3, particleParams);

		tmrParticle = new CountDownTimer(1200, 300) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				parent.removeView(imgViewParticle1);
				parent.removeView(imgViewParticle2);
				parent.removeView(imgViewParticle3);
			}
		}.start();

		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

		if (direction == ParticleDirection.Disperse) {
			Random rnd = new Random();
			int rndChoice = rnd.nextInt(2);
			// The sign becomes -1 or 1, sending all three particles the same way: sideways by 2, 4
			// and 5 of their own widths while rising 5, 4 and 2 heights.
			if (rndChoice == 0) rndChoice = -1;
			TranslateAnimation animTranslate1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,2*rndChoice,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-5);

			TranslateAnimation animTranslate2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,4*rndChoice,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-4);

			TranslateAnimation animTranslate3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,5*rndChoice,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-2);

			animTranslate1.setDuration(1200);
			animTranslate1.setRepeatCount(0);
			animTranslate1.setInterpolator(decelerateInterpolator);
			animTranslate1.setFillAfter(true);

			animTranslate2.setDuration(1200);
			animTranslate2.setRepeatCount(0);
			animTranslate2.setInterpolator(decelerateInterpolator);
			animTranslate2.setFillAfter(true);

			animTranslate3.setDuration(1200);
			animTranslate3.setRepeatCount(0);
			animTranslate3.setInterpolator(decelerateInterpolator);
			animTranslate3.setFillAfter(true);

			imgViewParticle1.startAnimation(animTranslate1);		
			imgViewParticle2.startAnimation(animTranslate2);
			imgViewParticle3.startAnimation(animTranslate3);

		} else if (direction == ParticleDirection.Vertical) {
			// The particles fall 1, 2 and 3 of their own heights straight down, spreading out into
			// a stream.
			TranslateAnimation animTranslate1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,1);

			TranslateAnimation animTranslate2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,2);

			TranslateAnimation animTranslate3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,3);

			animTranslate1.setDuration(1200);
			animTranslate1.setRepeatCount(0);
			animTranslate1.setInterpolator(decelerateInterpolator);
			animTranslate1.setFillAfter(true);

			animTranslate2.setDuration(1200);
			animTranslate2.setRepeatCount(0);
			animTranslate2.setInterpolator(decelerateInterpolator);
			animTranslate2.setFillAfter(true);

			animTranslate3.setDuration(1200);
			animTranslate3.setRepeatCount(0);
			animTranslate3.setInterpolator(decelerateInterpolator);
			animTranslate3.setFillAfter(true);

			imgViewParticle1.startAnimation(animTranslate1);		
			imgViewParticle2.startAnimation(animTranslate2);
			imgViewParticle3.startAnimation(animTranslate3);			
		}
	}

	/**
	 * Renders the text in the asset font at size 20 into a bitmap and flies three copies up and to
	 * the right, removed after 1.2 s. Only Disperse is animated; any other direction leaves the
	 * copies still until they are removed.
	 */
	private void showFlyingTextView(String text, ParticleDirection direction, int startPosX, int startPosY) {

		final ImageView imgViewParticle1 = new ImageView(getApplicationContext());
		final ImageView imgViewParticle2 = new ImageView(getApplicationContext());
		final ImageView imgViewParticle3 = new ImageView(getApplicationContext());

		Typeface tf = Typeface.createFromAsset(getAssets(), "fst_b.ttf");		 

		int textSize = 20;
		Utils utils = new Utils();
		Bitmap bitmap = utils.textAsBitmap(text, tf, textSize);

		imgViewParticle1.setImageBitmap(bitmap);
		imgViewParticle2.setImageBitmap(bitmap);
		imgViewParticle3.setImageBitmap(bitmap);

		final FrameLayout parent = (FrameLayout) findViewById(R.id.mainView);

		FrameLayout.LayoutParams particleParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		particleParams.leftMargin = startPosX;
		particleParams.topMargin = startPosY;

		parent.addView(imgViewParticle1, particleParams);
		parent.addView(imgViewParticle2, particleParams);
		parent.addView(imgViewParticle3, particleParams);

		tmrFlyingText = new CountDownTimer(1200, 300) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				parent.removeView(imgViewParticle1);
				parent.removeView(imgViewParticle2);
				parent.removeView(imgViewParticle3);
			}
		}.start();

		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

		if (direction == ParticleDirection.Disperse) {
			TranslateAnimation animTranslate1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,2,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-6);

			TranslateAnimation animTranslate2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,6,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-4);

			TranslateAnimation animTranslate3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,7,
					Animation.RELATIVE_TO_SELF,0, 
					Animation.RELATIVE_TO_SELF,-1);

			animTranslate1.setDuration(1200);
			animTranslate1.setRepeatCount(0);
			animTranslate1.setInterpolator(decelerateInterpolator);
			animTranslate1.setFillAfter(true);

			animTranslate2.setDuration(1200);
			animTranslate2.setRepeatCount(0);
			animTranslate2.setInterpolator(decelerateInterpolator);
			animTranslate2.setFillAfter(true);

			animTranslate3.setDuration(1200);
			animTranslate3.setRepeatCount(0);
			animTranslate3.setInterpolator(decelerateInterpolator);
			animTranslate3.setFillAfter(true);

			imgViewParticle1.startAnimation(animTranslate1);		
			imgViewParticle2.startAnimation(animTranslate2);
			imgViewParticle3.startAnimation(animTranslate3);

		}
	}

	/**
	 * Each sound gets its own new thread, so sounds can overlap, and the mp field ends up holding
	 * whichever player was created last.
	 */
	private void playSoundsAsync(int audioId) {
		SoundPlayer sp = new SoundPlayer(audioId);
		new Thread(sp).start();
	}

	private class SoundPlayer implements Runnable {	
		private int playingResId;

		public SoundPlayer(int playingResId) {
			this.playingResId = playingResId;
		}
		public void run() {
			playSounds(playingResId);
		}
	}

	/**
	 * Runs Utils.backupData on a separate thread so onPause does not wait for it.
	 */
	private void backupDataAsync() {
		BackupInitializer bi = new BackupInitializer();
		new Thread(bi).start();
	}

	private class BackupInitializer implements Runnable {	

		public BackupInitializer() {

		}
		public void run() {
			Utils utils = new Utils();
			utils.backupData(Main.this);
		}
	}

	/**
	 * Finishes this activity and starts a fresh Main by class name with a fade transition, so the
	 * next onCreate and onResume draw the newly saved state.
	 */
	private Runnable goToMainRunnable = new Runnable() {
		public void run() {
			try {
				finish();
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), getPackageName() + ".Main");
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} catch (Exception e) {
				Log.e(TAG, "Exception in goToMainRunnable.run", e);
			}
		}
	};

	private void goToMain() {
		// The one-second delay lets the adoption toast and sound begin before the screen restarts.
		new Handler().postDelayed(goToMainRunnable, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// TV devices get their own menu resource.
		if (!MyApp.isTV()) {
			inflater.inflate(R.menu.full, menu);
		} else {
			inflater.inflate(R.menu.full_tv, menu);
		}
		return true;
	}

	/**
	 * Maps each menu id to an activity started by class name inside this package. Home clears the
	 * activities above Main, and unknown ids go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		Intent intent = new Intent();

		switch (item.getItemId()) {	
		case android.R.id.home:
			intent.setClassName(packageName, packageName + ".Main");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;		
		case R.id.account:
			intent.setClassName(packageName, packageName + ".Settings");
			startActivity(intent);
			return true;							
		case R.id.about:			
			intent.setClassName(packageName, packageName + ".About");
			startActivity(intent);
			return true;
		case R.id.main:
			intent.setClassName(packageName, packageName + ".Main");
			startActivity(intent);
			return true;
		case R.id.careactions:
			intent.setClassName(packageName, packageName + ".CareActions");
			startActivity(intent);
			return true;	
		case R.id.clothesstore:
			intent.setClassName(packageName, packageName + ".ClothesStore");
			startActivity(intent);
			return true;
		case R.id.bedroom:
			intent.setClassName(packageName, packageName + ".Bedroom");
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
		case R.id.controlcenter:
			intent.setClassName(packageName, packageName + ".ControlCenter");
			startActivity(intent);
			return true;		
		case R.id.planetbase:
			intent.setClassName(packageName, packageName + ".PlanetBase");
			startActivity(intent);
			return true;		
		case R.id.lab:
			intent.setClassName(packageName, packageName + ".Lab");
			startActivity(intent);
			return true;
		case R.id.classroom:
			intent.setClassName(packageName, packageName + ".Classroom");
			startActivity(intent);
			return true;
		case R.id.tools:
			intent.setClassName(packageName, packageName + ".Tools");
			startActivity(intent);
			return true;		
		case R.id.match3:
			// The match-3 target comes from a constant class name rather than the
			// package-plus-suffix pattern used by the other entries.
			intent.setClassName(packageName, MyApp.getConstants().MATCH3_ACTIVITY_NAME);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Destroys the banner before the activity goes away, then detaches drawables from the whole
	 * view tree before requesting garbage collection.
	 */
	@Override
	protected void onDestroy() {
		if (admobAdView != null) admobAdView.destroy();
		super.onDestroy();
		View view = findViewById(R.id.mainView);
		unbindDrawables(view);
		System.gc();
	}

	/**
	 * Recursively clears each view's background callback and removes the children of every group
	 * except AdapterViews, whose removeAllViews throws UnsupportedOperationException. A null view
	 * or any other failure is only logged.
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
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}			
			}	
		} catch (Exception ex) {
			Log.e(TAG, "Exception in unbindDrawables", ex);
		}
	}
}
