/*
 * Drives the classroom screen. On each resume it reads the adopted baby, score, XP, age and
 * classroom progress value from shared preferences, then draws the egg, a background chosen by
 * that value, the items already in the room and a store offer for the next item. A click or D-pad
 * centre on the item image starts a purchase: it reloads preferences, deducts the price, stores
 * the new classroom value and score, starts a backup and reruns loadUser to redraw everything. The
 * D-pad handlers move focus between the menu button, the item image, the coin and the egg.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.util.ParticleDirection;

public class Classroom extends GenericLocation {

    /**
     * Classroom progress value, persisted under CLASSROOM_ID. It selects the background image, the
     * items listed as present and the next item offered. It stays 0 until something is bought.
     */
    private int currentClassroomId = 0;
    private TextView lblItem;
    private ImageView imgViewItem;
    private TextView lblStatus;
    /**
     * Baby looked up from BABY_ID. It is handed to showHand whenever a hint hand is placed.
     */
    Baby currentBaby;

    private TextView lblHelp2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lblStatus = findViewById(R.id.lblStatus);
        TextView lblHelp1 = findViewById(R.id.lblHelp1);
        lblHelp2 = findViewById(R.id.lblHelp2);

        lblItem = findViewById(R.id.lblItem);

        imgViewItem = (com.ralsavo.android.util.ImageView) findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);

        lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strClassroom)));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up score or progress changes made on other screens.
        loadUser();
    }

    @Override
    public void loadUser() {
        super.loadUser();

        // locationArr has to be filled before getLocationById runs on the next line with this
        // screen's fixed location id.
        locationArr = MyApp.getConstants().getLocationList();

        currentLocation = getLocationById(159);

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        // With no BABY_ID key, nothing has been adopted. The screen shows only the no-baby status,
        // background image 0 and a toast, and draws no store.
        if (settings.contains("BABY_ID")) {
            String babyId = settings.getString("BABY_ID", "0");
            String adoptionTimeStr = settings.getString("ADOPT_TIME", "0");
            String currentScoreStr = settings.getString("SCORE", "0");
            String currentXpStr = settings.getString("XP", "0");
            String currentClassroomIdStr = settings.getString("CLASSROOM_ID", "0");

            // If BABY_ID or ADOPT_TIME still holds "0", no egg, room or store is drawn and no
            // sound plays.
            if (!babyId.equals("0") && !adoptionTimeStr.equals("0")) {
                currentBaby = getBabyById(Integer.parseInt(babyId));
                // The score falls back to 3 when the stored string is "0" or absent, so a stored
                // score of exactly "0" also reads as 3. XP in turn falls back to that score.
                currentScore = 3;
                if (!currentScoreStr.equals("0")) {
                    currentScore = Integer.parseInt(currentScoreStr);
                }
                currentXp = currentScore;
                if (!currentXpStr.equals("0")) {
                    currentXp = Integer.parseInt(currentXpStr);
                }
                long adoptionTime = Long.parseLong(adoptionTimeStr);
                lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
                Utils utils = new Utils();
                // Age comes from Utils.getAge, using the adoption timestamp and the "day" unit.
                currentAge = utils.getAge(adoptionTime, "day");

                currentClassroomId = Integer.parseInt(currentClassroomIdStr);

                // Drawing comes after every field is set, because drawLocationSection and
                // drawLocationStoreSection read currentClassroomId, currentScore and currentBaby.
                drawEgg();
                drawLocationSection();
                drawLocationStoreSection();

                playSoundsAsync(R.raw.bckg_spaceship_classroom_1);
                btnMenu.requestFocus();
            }
        } else {
            lblStatus.setText(getString(R.string.nobaby));
            setLocationImageWithUrl(MyApp.getConstants().PRFX_CLASSROOM_BCK + 0 + ".jpg");
            Toast.makeText(this, getString(R.string.nobaby), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does the same parsing as loadUser but touches no view, sound or focus. This lets
     * purchaseItem decide from the latest stored score and classroom value. Nothing changes when
     * the baby id or adoption time is "0".
     */
    private void loadFreshPrefs() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        String babyId = settings.getString("BABY_ID", "0");
        String adoptionTimeStr = settings.getString("ADOPT_TIME", "0");
        String currentScoreStr = settings.getString("SCORE", "0");
        String currentXpStr = settings.getString("XP", "0");
        String currentClassroomIdStr = settings.getString("CLASSROOM_ID", "0");

        if (!babyId.equals("0") && !adoptionTimeStr.equals("0")) {
            currentBaby = getBabyById(Integer.parseInt(babyId));
            currentScore = 3;
            if (!currentScoreStr.equals("0")) {
                currentScore = Integer.parseInt(currentScoreStr);
            }
            currentXp = currentScore;
            if (!currentXpStr.equals("0")) {
                currentXp = Integer.parseInt(currentXpStr);
            }
            long adoptionTime = Long.parseLong(adoptionTimeStr);
            Utils utils = new Utils();
            currentAge = utils.getAge(adoptionTime, "day");

            currentClassroomId = Integer.parseInt(currentClassroomIdStr);
        }

    }

    /**
     * A tap on the offered item's image starts a purchase.
     */
    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseItem();
        }
    };

    /**
     * Only ACTION_DOWN of D-pad centre, up, right and down is handled and consumed. Any other key
     * or action returns false, so default handling continues.
     */
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                purchaseItem();
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                btnMenu.requestFocus();
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                imgViewCoin.requestFocus();
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Down goes to the egg when it is visible, otherwise to the coin.
                if(imgViewEgg.getVisibility() == View.VISIBLE)
                    imgViewEgg.requestFocus();
                else
                    imgViewCoin.requestFocus();
                return true;
            } else
                return false;
        }
    };

    /**
     * Runs when D-pad down is pressed on the menu button. Focus goes to the item image if shown,
     * else to the egg, and stays where it is when both are hidden.
     */
    @Override
    public void OnBtnMenuDpadDown() {
        if (imgViewItem.getVisibility() == View.VISIBLE)
            imgViewItem.requestFocus();
        else if(imgViewEgg.getVisibility() == View.VISIBLE)
            imgViewEgg.requestFocus();
    }

    public void drawLocationSection() {
        // The image name is the classroom prefix plus the progress value. For example, value 5
        // loads prefix + "5.jpg".
        setLocationImageWithUrl(MyApp.getConstants().PRFX_CLASSROOM_BCK + currentClassroomId + ".jpg");

        String listOfItems = getItemsNamesFromItemListBySceneId(MyApp.getConstants().getClassroomItemList(), currentClassroomId);
        // An empty name list selects the no-items text instead of the contains-items text.
        if (listOfItems.length() > 0)
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strClassroom), listOfItems));
        else
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strClassroom)));
    }

    public void drawLocationStoreSection() {
        // The store is shown only while the progress value is below the id of the last entry in
        // the classroom item list. Otherwise the item label, the image and the coin are hidden.
        if (currentClassroomId < MyApp.getConstants().getClassroomItemList()[MyApp.getConstants().getClassroomItemList().length - 1].getId()) {
            int currentClassroomIdDelta = currentClassroomId + 1;
            Utils utils = new Utils();
            // The offered item is the list entry at the index Utils.custLog returns for value + 1
            // with argument 2. With value 3, the lookup uses 4.
            int custLogRes = utils.custLog(currentClassroomIdDelta, 2);

            Item currentItem = MyApp.getConstants().getClassroomItemList()[custLogRes];
            String itemDescription = currentItem.getName() + "\n" + getString(R.string.price) + ": " + currentItem.getPrice();
            lblItem.setText(itemDescription);

            Drawable image = ContextCompat.getDrawable(MyApp.getContext(), currentItem.getResId());
            imgViewItem.setImageDrawable(image);

            imgViewItem.setContentDescription(itemDescription);

            Animation imgEffect = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(imgEffect);

            // At most one hint hand is shown. The egg gets it when it is visible and ready to
            // crack or hatch, otherwise the item image gets it when the score covers the price.
            if (imgViewEgg.getVisibility() == View.VISIBLE && isEggReadyForCrackOrHatch())
                imgViewEgg.post(new Runnable() {
                    @Override
                    public void run() {
                        int x = utils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
                        int y = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentBaby, x, y);
                    }
                });
            else if (currentScore >= currentItem.getPrice())
                imgViewItem.post(new Runnable() {
                    @Override
                    public void run() {
                        int x = utils.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
                        int y = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                        showHand(currentBaby, x, y);
                    }
                });

            setCoinVisibility(View.VISIBLE);
        } else {
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);
            setCoinVisibility(View.GONE);
        }
    }

    private void purchaseItem() {
        // Reloads from preferences first, so the price check uses the stored score rather than
        // whatever was drawn earlier.
        loadFreshPrefs();
        int itemId = currentClassroomId + 1;
        Utils utils = new Utils();
        int custLogRes = utils.custLog(itemId, 2);
        // Guards the array access. An index at or past the end of the list makes the purchase do
        // nothing.
        if(custLogRes < MyApp.getConstants().getClassroomItemList().length) {
            Item currentItem = MyApp.getConstants().getClassroomItemList()[custLogRes];

            int price = currentItem.getPrice();
            // The new progress value is the old one plus the item's id. For example, value 3 and
            // an item with id 4 give 7.
            int newClassroomId = currentClassroomId + currentItem.getId();
            // For example, score 10 and price 4 leave 6, which is stored. Price 12 gives -2, which
            // takes the failure branch and writes nothing.
            int newScore = currentScore - price;

            if (newScore >= 0) {
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CLASSROOM_ID", Integer.toString(newClassroomId));
                editor.putString("SCORE", Integer.toString(newScore));
                //Commit to file.
                editor.apply();

                // The backup is started only after the new classroom value and score have been
                // handed to the editor.
                backupDataAsync();

                playSoundsAsync(R.raw.generic_success);

                Toast.makeText(this, currentItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

                showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);

                // Redraws the status, room, store offer and hint from the values just stored.
                loadUser();// Load the user's changes.
            } else {
                // On failure, plays the failure sound, shakes the item image and shows feedback
                // naming the item.
                playSoundsAsync(R.raw.generic_failure);

                Animation imgEffect = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(imgEffect);

                showNEPFeedback(currentItem.getName());
            }
        }
    }

}
