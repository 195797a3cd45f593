/*
 * Runs one room screen of the station. onCreate wires the menu button, coin, egg and item views,
 * onResume calls loadUser, and loadUser reads the preferences to draw the score, background, store
 * item, egg and pointing hand. Room subclasses pass a location id, a preferences key, a URL prefix
 * and an item list; the empty constructor leaves roomKey null, so onResume and loadUser do nothing
 * here. Room progress is an int whose bits are item ids, and a purchase adds the bought item's id.
 * The egg state lives in EGG_ID, EGG_TIME, EGG_CRACKED and EGG_LOCATION_ID and passes through
 * drawEgg, isEggReadyForCrackOrHatch and touchEgg; every preference is stored as a string.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.BabyType;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;
import com.ralsavo.android.util.ParticleDirection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

/**
 * A room of the space station: header, background, the room's store of items and the egg.
 * Bedroom, Lab and PlanetBase give their room to the constructor and are drawn here; Classroom
 * and ControlCenter draw their own.
 */
public abstract class GenericLocation extends MenuActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "BASPACE - GenericLocation";

    /**
     * Filled by loadUser; getLocationById and touchEgg's next-room walk read it, so they need
     * loadUser to have run first.
     */
    protected Location[] locationArr;
    protected Location currentLocation;
    /**
     * Set by loadRoomPrefs; drawEgg compares currentXp with each character's minXp.
     */
    protected int currentScore, currentXp, currentAge;
    protected Button btnMenu;
    protected ImageView imgViewCoin, imgViewEgg;

    /**
     * The last player started by playSoundsAsync; it is assigned on a background thread and
     * released in onPause.
     */
    private MediaPlayer mp;
    private ImageView imgViewHand;
    /**
     * Set by drawEgg; null when no character qualifies, which hides the egg and makes it never
     * ready.
     */
    private TrophyCharacter currentEgg;

    // The rooms drawn here: their location, the key of their progress, background prefix and items.
    private int roomLocationId;
    private String roomKey, roomPrefix;
    private Item[] roomItems;
    /**
     * Room progress, the sum of the ids of the items bought, read under roomKey.
     */
    private int roomId;
    private TextView lblStatus, lblHelp1, lblHelp2, lblItem;
    private ImageView imgViewItem;
    /**
     * Used only to choose the hand image.
     */
    private Baby currentBaby;

    /**
     * Leaves roomKey null, so onResume and loadUser skip all the room drawing done here.
     */
    protected GenericLocation() {
    }

    /**
     * The background URL is prefix + progress + ".jpg", so prefix must be a full URL start.
     */
    protected GenericLocation(int locationId, String key, String prefix, Item[] items) {
        roomLocationId = locationId;
        roomKey = key;
        roomPrefix = prefix;
        roomItems = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);

        lblStatus = findViewById(R.id.lblStatus);
        lblHelp1 = findViewById(R.id.lblHelp1);
        lblHelp2 = findViewById(R.id.lblHelp2);
        lblItem = findViewById(R.id.lblItem);

        btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        // Only the key-down of D-pad down is consumed; any other key returns false and gets the
        // default handling.
        btnMenu.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    OnBtnMenuDpadDown();
                    return true;
                }
                return false;
            }
        });

        imgViewCoin = findViewById(R.id.imgViewCoin);
        imgViewCoin.setImageResource(R.drawable.coin);
        // Focusable so that D-pad navigation can reach the coin and click it.
        imgViewCoin.setFocusable(true);
        imgViewCoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(GenericLocation.this, IAPActivity.class));
            }
        });

        // A click also comes from the D-pad centre on a focused view.
        imgViewEgg = findViewById(R.id.imgViewEgg);
        imgViewEgg.setFocusable(true);
        imgViewEgg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                touchEgg();
            }
        });

        // Classroom and ControlCenter set their own listener on the item.
        imgViewItem = findViewById(R.id.imgViewItem);
        imgViewItem.setFocusable(true);
        imgViewItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchaseItem();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Classroom and ControlCenter load themselves.
        if (roomKey != null)
            loadUser();
    }

    @Override
    protected void onPause() {
        // mp is null until a sound has been played.
        if (mp != null)
            mp.release();
        super.onPause();
    }

    /**
     * Draws the room as Classroom does: its progress grows by the id of each item bought and picks
     * the background. Classroom and ControlCenter call this first, and it draws nothing for them.
     */
    public void loadUser() {
        // Returns at once for screens built with the empty constructor.
        if (roomKey == null)
            return;
        locationArr = MyApp.getConstants().getLocationList();
        // Looks up this room's own location among the locations just loaded.
        currentLocation = getLocationById(roomLocationId);
        String roomName = getString(currentLocation.getNameResId());
        lblHelp1.setText(String.format(getString(R.string.roomblurb), roomName));

        // With no BABY_ID saved, the screen shows only the no-baby text and background 0, with no
        // store, egg or hand.
        if (!getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).contains("BABY_ID")) {
            lblStatus.setText(getString(R.string.nobaby));
            // Background for progress 0.
            setLocationImageWithUrl(roomPrefix + 0 + ".jpg");
            Toast.makeText(this, getString(R.string.nobaby), Toast.LENGTH_SHORT).show();
        } else if (loadRoomPrefs()) {
            lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
            // Must come before the hand choice below, because isEggReadyForCrackOrHatch reads the
            // currentEgg that drawEgg sets.
            drawEgg();
            // The background number is the progress itself; bought items with ids 1 and 4 give
            // prefix + 5 + ".jpg".
            setLocationImageWithUrl(roomPrefix + roomId + ".jpg");

            // Empty while nothing is bought, which selects the no-items text.
            String listOfItems = getItemsNamesFromItemListBySceneId(roomItems, roomId);
            if (listOfItems.length() > 0)
                lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), roomName, listOfItems));
            else
                lblHelp2.setText(String.format(getString(R.string.roomnoitems), roomName));

            // The store stays open while progress is below the last item's id; with ids 1, 2, 4
            // and 8 all bought, progress is 15 and the store closes. This needs a non-empty
            // roomItems whose last id is the largest.
            if (roomId < roomItems[roomItems.length - 1].getId()) {
                // purchaseItem computes the same index, so the item shown is the item a click
                // buys.
                Item currentItem = roomItems[new Utils().custLog(roomId + 1, 2)];

                String itemDescription = currentItem.getName() + "\n" + getString(R.string.price) + ": " + currentItem.getPrice();
                lblItem.setText(itemDescription);
                imgViewItem.setImageResource(currentItem.getResId());
                imgViewItem.setContentDescription(itemDescription);
                imgViewItem.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_img_item));

                // An egg ready to crack or hatch wins the hand over an affordable item.
                if (isEggReadyForCrackOrHatch())
                    pointHandAt(imgViewEgg);
                else if (currentScore >= currentItem.getPrice())
                    pointHandAt(imgViewItem);
                // The coin opens the points store and is shown only while an item is for sale.
                setCoinVisibility(View.VISIBLE);
            } else {
                lblItem.setVisibility(View.GONE);
                imgViewItem.setVisibility(View.GONE);
                setCoinVisibility(View.GONE);
            }

            // A purchase or egg touch ends by calling loadUser, so the room sound follows their
            // own sound.
            playSoundsAsync(currentLocation.getSoundResId());
            // Focus starts on the menu button so that D-pad down can move on through
            // OnBtnMenuDpadDown.
            btnMenu.requestFocus();
        }
    }

    /**
     * Moves the focus from the menu button to the item, or to the egg once the store is closed.
     */
    public void OnBtnMenuDpadDown() {
        if (imgViewItem.getVisibility() == View.VISIBLE)
            imgViewItem.requestFocus();
        else if (imgViewEgg.getVisibility() == View.VISIBLE)
            imgViewEgg.requestFocus();
    }

    /**
     * Reads the saved score, karma and room progress; false while no baby is adopted.
     */
    private boolean loadRoomPrefs() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String babyId = settings.getString("BABY_ID", "0");
        // Both an adopted baby id and an adoption time are required.
        if (babyId.equals("0") || settings.getString("ADOPT_TIME", "0").equals("0"))
            return false;

        // Null when no baby has this id; showHand then uses the first hand image.
        currentBaby = getBabyById(Integer.parseInt(babyId));
        // As in Classroom, an unset score counts as 3 and an unset karma as the score.
        currentScore = Integer.parseInt(settings.getString("SCORE", "0"));
        if (currentScore == 0)
            currentScore = 3;
        currentXp = Integer.parseInt(settings.getString("XP", "0"));
        if (currentXp == 0)
            currentXp = currentScore;
        // 0 when nothing in this room is bought yet.
        roomId = Integer.parseInt(settings.getString(roomKey, "0"));
        return true;
    }

    private void purchaseItem() {
        // Rereads the preferences so the price check uses the stored score, not the one drawn.
        loadRoomPrefs();
        // The bounds check makes a click do nothing once the index runs past the item list.
        int custLogRes = new Utils().custLog(roomId + 1, 2);
        if (custLogRes < roomItems.length) {
            Item currentItem = roomItems[custLogRes];
            // Score 10 and price 7 leave 3 and buy the item; price 12 would give -2 and fail.
            int newScore = currentScore - currentItem.getPrice();
            if (newScore >= 0) {
                // Adding the id sets that item's bit in progress, and the score drops in the same
                // apply.
                getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit()
                        .putString(roomKey, Integer.toString(roomId + currentItem.getId()))
                        .putString("SCORE", Integer.toString(newScore)).apply();
                backupDataAsync();
                playSoundsAsync(R.raw.generic_success);
                Toast.makeText(this, currentItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
                showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
                // Redraws with the new progress, which offers the next item or closes the store.
                loadUser();
            } else {
                playSoundsAsync(R.raw.generic_failure);
                imgViewItem.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                // Counts this failure toward opening the points store.
                showNEPFeedback(currentItem.getName());
            }
        }
    }

    /**
     * The failure toast; every NEP_MAX_COUNT_IAP_TRIGGER-th failure opens the points store.
     */
    protected void showNEPFeedback(String itemName) {
        Toast.makeText(this, String.format(getString(R.string.notEnoughPointsToPurchaseX), itemName), Toast.LENGTH_SHORT).show();

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Kept as a string under NEP_COUNT_PARAM_NAME; with a trigger of 3, the third failure
        // opens the store and resets the count to 0.
        int nepCount = Integer.parseInt(settings.getString(MyApp.getConstants().NEP_COUNT_PARAM_NAME, "0")) + 1;
        if (nepCount >= MyApp.getConstants().NEP_MAX_COUNT_IAP_TRIGGER) {
            nepCount = 0;
            startActivity(new Intent(this, IAPActivity.class));
        }
        // Saved in both cases, so the reset to 0 is kept too.
        settings.edit().putString(MyApp.getConstants().NEP_COUNT_PARAM_NAME, Integer.toString(nepCount)).apply();
    }

    /**
     * Linear search over locationArr, which must already be loaded; returns null when no id
     * matches.
     */
    protected Location getLocationById(int id) {
        for (Location location : locationArr)
            if (location.getId() == id)
                return location;
        return null;
    }

    /**
     * Searches the full baby list on every call; returns null when no baby has the id.
     */
    protected Baby getBabyById(int id) {
        for (Baby baby : MyApp.getConstants().getBabyList())
            if (baby.getId() == id)
                return baby;
        return null;
    }

    /**
     * Names of the items whose id bit is set in sceneId, comma-separated.
     */
    protected String getItemsNamesFromItemListBySceneId(Item[] items, int sceneId) {
        // Follows array order; with sceneId 5 and ids 1, 2 and 4, the first and third names are
        // joined with ", ".
        StringBuilder names = new StringBuilder();
        for (Item item : items)
            if ((sceneId & item.getId()) != 0)
                names.append(names.length() > 0 ? ", " : "").append(item.getName());
        return names.toString();
    }

    /**
     * Downloads the background off the UI thread; on failure the room stays without one.
     */
    protected void setLocationImageWithUrl(final String url) {
        // Looked up on the UI thread before the download thread starts.
        final ImageView imgViewLocation = findViewById(R.id.imgViewLocation);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A stream that cannot be decoded gives a null bitmap, which clears the image;
                    // network exceptions go to the catch and are only logged.
                    final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();
                    // Posted because the view may be changed only on the UI thread.
                    imgViewLocation.post(new Runnable() {
                        public void run() {
                            imgViewLocation.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Exception loading " + url, e);
                }
            }
        }).start();
    }

    protected void setCoinVisibility(int visibility) {
        imgViewCoin.setVisibility(visibility);
    }

    private void pointHandAt(final View view) {
        // Posted so that the view is laid out and has its size.
        view.post(new Runnable() {
            public void run() {
                Utils utils = new Utils();
                // x is the view's horizontal centre and y is one view height above its top, so the
                // hand sits above its target.
                showHand(currentBaby, utils.getRelativeLeft(view) + view.getWidth() / 2, utils.getRelativeTop(view) - view.getHeight());
            }
        });
    }

    /**
     * The pointing hand at the given place for 4 s, as Main.showHandMenu.
     */
    protected void showHand(Baby baby, int x, int y) {
        // Keeps a single hand: the previous one is removed even if its timer has not fired yet.
        if (imgViewHand != null)
            ((FrameLayout) findViewById(R.id.locationView)).removeView(imgViewHand);
        // The Black bit picks the second image: type 2 or 3 gives finger_top2, while type 1 or no
        // baby gives finger_top1.
        Drawable d = ContextCompat.getDrawable(this, baby != null && (baby.getType() & BabyType.Black.getValue()) > 0
                ? R.drawable.finger_top2 : R.drawable.finger_top1);
        imgViewHand = new ImageView(this);
        imgViewHand.setImageDrawable(d);
        // Drawn at the drawable's own size and removed after 4000 ms.
        addToRoom(imgViewHand, d.getIntrinsicWidth(), d.getIntrinsicHeight(), x, y, 4000);
        imgViewHand.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hand));
    }

    /**
     * Three copies of the image flying off from the given place, as Main's.
     */
    protected void showParticlesView(int imgId, ParticleDirection direction, int x, int y) {
        // The cast applies to the density before the multiplication, so a density of 1.5 becomes 1
        // and gives 24 pixels.
        int size = (int) new Utils().getDefaultDensity() * 24;
        // A coin flip mirrors the disperse pattern to the left or right.
        int side = new Random().nextBoolean() ? 1 : -1;
        // Ends of the three copies, in multiples of their size.
        int[][] moves = direction == ParticleDirection.Disperse
                ? new int[][]{{2 * side, -5}, {4 * side, -4}, {5 * side, -2}}
                : new int[][]{{0, 1}, {0, 2}, {0, 3}};
        for (int[] move : moves) {
            ImageView particle = new ImageView(this);
            particle.setImageResource(imgId);
            addToRoom(particle, size, size, x, y, 1200);
            // Relative-to-self ends are multiples of the particle size; {4*side, -4} moves it four
            // sizes sideways and four up.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, move[0],
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, move[1]);
            anim.setDuration(1200);
            anim.setInterpolator(new DecelerateInterpolator());
            // Holds the particle at its end until addToRoom removes it at 1200 ms, the same length
            // as the animation.
            anim.setFillAfter(true);
            particle.startAnimation(anim);
        }
    }

    /**
     * Shows the view over the room at the given place for the given time.
     */
    private void addToRoom(final View view, int width, int height, int x, int y, int millis) {
        // x and y become margins from the top-left of the location frame.
        final FrameLayout parent = findViewById(R.id.locationView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        parent.addView(view, params);
        // Posted on the parent, so the removal runs on the UI thread after millis.
        parent.postDelayed(new Runnable() {
            public void run() {
                parent.removeView(view);
            }
        }, millis);
    }

    /**
     * Reads CONF_SOUNDS on every call; any value except OFF, including unset, plays the sound.
     */
    protected void playSoundsAsync(final int soundId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                    if (!settings.getString("CONF_SOUNDS", "ON").equals("OFF")) {
                        // create returns null on failure, which the catch logs.
                        mp = MediaPlayer.create(getBaseContext(), soundId);
                        // The activity releases the player itself once playback finishes.
                        mp.setOnCompletionListener(GenericLocation.this);
                        mp.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception playing sounds", e);
                }
            }
        }).start();
    }

    public void onCompletion(MediaPlayer player) {
        // Frees each player when its playback ends.
        player.reset();
        player.release();
    }

    /**
     * Runs Utils.backupData off the UI thread, with this activity as context.
     */
    protected void backupDataAsync() {
        new Thread(new Runnable() {
            public void run() {
                new Utils().backupData(GenericLocation.this);
            }
        }).start();
    }

    /**
     * An unset or "0" location means the egg lies in DEFAULT_LOCATION_ID.
     */
    static int getEggLocationId(SharedPreferences settings) {
        String eggLocationId = settings.getString("EGG_LOCATION_ID", "0");
        return eggLocationId.equals("0") ? MyApp.getConstants().DEFAULT_LOCATION_ID : Integer.parseInt(eggLocationId);
    }

    /**
     * Maps the container type to the drawable with the same name in lower case, so EggRed becomes
     * eggred; Locale.US keeps the result independent of the device language, and getIdentifier
     * returns 0 when no such drawable exists.
     */
    static int getEggResId(Context context, TrophyCharacterContainerType type) {
        return context.getResources().getIdentifier(type.name().toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /**
     * Lays an egg when none is laid: the first character not hatched whose minXp the karma
     * reaches. Shows the egg only in the room where it lies.
     */
    protected void drawEgg() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // An EGG_ID of 0 means no egg is laid.
        long eggId = Long.parseLong(settings.getString("EGG_ID", "0"));
        long trophyStatus = Long.parseLong(settings.getString("TROPHY_STATUS", "0"));
        currentEgg = null;
        for (TrophyCharacter character : MyApp.getConstants().getTrophyCharacterList()) {
            // With no egg, picks the first character in list order whose bit is clear in
            // TROPHY_STATUS and whose minXp is at most currentXp; with an egg, finds the character
            // with that id again.
            if (eggId == 0 ? (trophyStatus & character.getId()) == 0 && character.getMinXp() <= currentXp : character.getId() == eggId) {
                currentEgg = character;
                break;
            }
        }
        // A newly chosen egg is saved uncracked with the current time, which starts its crack
        // delay; its room is left as EGG_LOCATION_ID already says.
        if (eggId == 0 && currentEgg != null)
            settings.edit().putString("EGG_ID", Long.toString(currentEgg.getId()))
                    .putString("EGG_TIME", Long.toString(System.currentTimeMillis()))
                    .putString("EGG_CRACKED", "0").apply();

        // The egg shows only in its own room; everywhere else it is hidden, although it is still
        // laid.
        if (currentEgg != null && getEggLocationId(settings) == currentLocation.getId()) {
            // A cracked egg shows the shared cracked image instead of its container.
            imgViewEgg.setImageResource(settings.getString("EGG_CRACKED", "0").equals("1")
                    ? R.drawable.eggcracked : getEggResId(this, currentEgg.getContainerType()));
            imgViewEgg.setVisibility(View.VISIBLE);
        } else
            imgViewEgg.setVisibility(View.GONE);
    }

    /**
     * True when the egg lies here and EGG_CRACK_DELAY_SECONDS have passed since EGG_TIME.
     */
    protected boolean isEggReadyForCrackOrHatch() {
        // Needs currentEgg from drawEgg and currentLocation from loadUser; with a 3600-second
        // delay, an egg laid 3599 s ago is not ready.
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        return currentEgg != null && getEggLocationId(settings) == currentLocation.getId()
                && new Utils().getAge(Long.parseLong(settings.getString("EGG_TIME", "0")), "second") >= MyApp.getConstants().EGG_CRACK_DELAY_SECONDS;
    }

    /**
     * Not ready: shake and the minutes left. Ready: crack it, or once cracked hatch it and lay
     * the next egg in the next room.
     */
    private void touchEgg() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        if (!isEggReadyForCrackOrHatch()) {
            playSoundsAsync(R.raw.generic_failure);
            imgViewEgg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            // Whole minutes of the delay minus the minutes passed; a 3600 s delay after 20 minutes
            // shows 40.
            int minutesLeft = MyApp.getConstants().EGG_CRACK_DELAY_SECONDS / 60
                    - new Utils().getAge(Long.parseLong(settings.getString("EGG_TIME", "0")), "minute");
            Toast.makeText(this, String.format(getString(R.string.eggnotready), minutesLeft), Toast.LENGTH_SHORT).show();
            return;
        }

        Utils utils = new Utils();
        // Read before loadUser redraws the room; these are the start point for the particles and
        // the hatch animation.
        int x = utils.getRelativeLeft(imgViewEgg);
        int y = utils.getRelativeTop(imgViewEgg);
        SharedPreferences.Editor editor = settings.edit();
        int award;
        // The first ready touch cracks the egg and restarts EGG_TIME, so hatching waits a full
        // delay again.
        if (!settings.getString("EGG_CRACKED", "0").equals("1")) {
            award = MyApp.getConstants().EGG_CRACK_AWARD;
            editor.putString("EGG_CRACKED", "1").putString("EGG_TIME", Long.toString(System.currentTimeMillis()));
        } else {
            // The second ready touch hatches the egg and pays the character's own award instead of
            // EGG_CRACK_AWARD.
            award = currentEgg.getAward();
            // Stays 0 if this room is missing from the list, and getEggLocationId reads 0 as the
            // default room.
            int next = 0;
            // The room after this one in list order, wrapping around; with three rooms, the third
            // leads back to the first.
            for (int i = 0; i < locationArr.length; i++)
                if (locationArr[i].getId() == currentLocation.getId())
                    next = locationArr[(i + 1) % locationArr.length].getId();
            // The character's bit marks it hatched, and EGG_ID 0 lets drawEgg lay the next egg,
            // which appears in the next room.
            editor.putString("TROPHY_STATUS", Long.toString(Long.parseLong(settings.getString("TROPHY_STATUS", "0")) | currentEgg.getId()))
                    .putString("EGG_ID", "0")
                    .putString("EGG_LOCATION_ID", Integer.toString(next));
            // 0 and 1 mean the character has no animation.
            if (currentEgg.getStepsResId() > 1) {
                ImageView steps = new ImageView(this);
                steps.setBackgroundResource(currentEgg.getStepsResId());
                // The animation takes the egg's size and place and stays for 4000 ms.
                addToRoom(steps, imgViewEgg.getWidth(), imgViewEgg.getHeight(), x, y, 4000);
                ((AnimationDrawable) steps.getBackground()).start();
            }
        }
        // Crack and hatch both add the award to score and XP in the same apply as the egg changes;
        // score 20, XP 30 and award 5 give 25 and 35.
        editor.putString("SCORE", Integer.toString(currentScore + award))
                .putString("XP", Integer.toString(currentXp + award)).apply();
        backupDataAsync();
        playSoundsAsync(R.raw.generic_success);
        showParticlesView(R.drawable.star, ParticleDirection.Disperse, x, y);
        // Redraws the room; after a hatch, drawEgg may lay the next egg here.
        loadUser();
    }
}
