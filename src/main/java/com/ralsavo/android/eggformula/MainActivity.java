/*
 * Runs one screen of a match-three game: it restores saved progress from shared preferences,
 * builds a sound pool, and drives a custom game view that is redrawn on a fixed timer. onResume
 * sets the layout, loads sounds and progress, and posts init one second later, which starts the
 * redraw loop. onPause cancels the loop and releases the sounds, so each resume rebuilds them. The
 * game view calls back into this activity to load levels from JSON assets into the 9x9 grids, play
 * numbered sounds, save progress, and show interstitial ads. It also shares screenshots of the
 * board and recycles the view's bitmaps on destroy.
 */
package com.ralsavo.android.eggformula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.ralsavo.android.babyadopterspace.MyApp;
import com.ralsavo.android.babyadopterspace.R;
import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.eggformula.entities.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class MainActivity extends Activity
{
    /**
     * Created in setupSoundEffects and released in onPause, so it is only usable between a resume
     * and the next pause.
     */
    SoundPool soundpool;
    /**
     * Each sound_* field holds the sample ID returned by SoundPool.load; playSound maps its
     * numeric codes onto these IDs.
     */
    int sound_swap;
    int sound_swap_invalid;
    int sound_swap_match;
    int sound_swap_match2;
    int sound_swap_match3;
    int sound_swap_match4;
    int sound_swap_match5;
    int sound_swap_match6;
    int sound_swap_match7;
    int sound_swap_match8;
    int sound_swap_match9;
    int sound_swap_match10;
    int sound_level_won;
    int sound_level_fail;
    int sound_magic_destroy;
    int sound_magic_create;
    int sound_4_match;
    int sound_coin;
    int sound_wall_grow;
    int sound_wall_remove;
    int sound_t_and_l_shape;
    int sound_special_create;
    int sound_earn_points;

    /**
     * Zero-based index of the furthest level reached, read from preferences in loadGame and
     * written back by setNewHighestLevel.
     */
    int highestLevelUnlocked;
    int currentScore;
    /**
     * Restored from its own preference key, or copied from currentScore when that key still reads
     * "0".
     */
    int currentXp;

    Handler frameHandler = new Handler();
    /**
     * Delay in milliseconds between redraws rather than frames per second: 25 ms gives about 40
     * redraws a second.
     */
    final int FRAME_RATE = 25;
    GameView gameVw;
    /**
     * Zero-based level index; dialogs show it plus one, and a value equal to LEVEL_COUNT means
     * every level is done.
     */
    int levelIndex = 0;
    int map = 0;
    int numOfColors = 0;
    int target = 0;
    int moves = 0;
    int numOfCoins = 0;
    /**
     * Level goal read from the level file: 1 collect eggshells, 2 break ice, 3 both, 4 bring down
     * coins.
     */
    int mode = 0;
    /**
     * Grids read by the game view. TileArray is replaced by the level's own tile array, while the
     * other three keep their 9x9 size and are filled by initLevel with row and column swapped.
     */
    int[][] TileArray = new int[9][9];
    int[][] IceArray = new int[9][9];
    int[][] CoinArray = new int[9][9];
    int[][] WallArray = new int[9][9];

    private final String TAG = "PLNTMTCH";

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the pending init and the redraw loop and frees the sound pool; onResume builds
        // them again.
        frameHandler.removeCallbacksAndMessages(null);
        if (soundpool != null)
            soundpool.release();
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    protected  void onResume()
    {
        super.onResume();

        try
        {
            // The layout is set again on every resume, so the GameView found afterwards is a fresh
            // instance each time.
            setContentView(R.layout.match3_activity_game);

            // The order matters: loadGame posts init, which uses the view found after
            // setContentView, and the sound pool must exist before the view can call playSound.
            setupSoundEffects();
            loadGame();

            setupAndLoadInterstitial();
        }
        catch (Exception ex)
        {
            // Any failure during setup is only logged; the activity stays open, possibly without
            // sounds, a game view, or an ad.
            Log.e(TAG, ex.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void setupSoundEffects()
    {
        // At most 10 samples play at once, on the music stream; the last argument is the
        // sample-rate quality value.
        soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_swap = soundpool.load(this, R.raw.swap_3, 1);
        sound_swap_invalid = soundpool.load(this, R.raw.swap_invalid, 1);
        sound_swap_match = soundpool.load(this, R.raw.swap_match_3, 1);
        // All ten match IDs load the same raw resource, so codes 3 to 12 in playSound sound alike
        // but use separate sample IDs.
        sound_swap_match2 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match3 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match4 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match5 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match6 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match7 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match8 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match9 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_swap_match10 = soundpool.load(this, R.raw.swap_match_3, 1);
        sound_level_won = soundpool.load(this, R.raw.level_won_1, 1);
        sound_level_fail = soundpool.load(this, R.raw.level_fail, 1);
        sound_coin = soundpool.load(this, R.raw.coin, 1);
        sound_magic_destroy = soundpool.load(this, R.raw.magic_destroy, 1);
        sound_magic_create = soundpool.load(this, R.raw.magic_create, 1);
        sound_4_match = soundpool.load(this, R.raw.four_match_2, 1);
        sound_t_and_l_shape = soundpool.load(this, R.raw.t_and_l_shape_2, 1);
        sound_special_create = soundpool.load(this, R.raw.special_create_2, 1);
        sound_wall_remove = soundpool.load(this, R.raw.wall_remove_2, 1);
        sound_wall_grow = soundpool.load(this, R.raw.wall_grow_2, 1);
        sound_earn_points = soundpool.load(this, R.raw.earnpoints1, 1);
    }

    // ---------------------------------------------------------------------------------------------

    private void loadGame()
    {
        // Load Preferences
        MyApp.loadConstants();

        SharedPreferences settings = getSharedPreferences(
                MyApp.getConstants().PREFS_NAME, 0);
        // Values are stored as strings; a missing key and a stored "0" are handled the same way
        // below.
        String strHighestLevel = settings.getString(MyApp.getConstants().PREFS_HIGHEST_LEVEL_UNLOCKED, "0");
        String strScore = settings.getString(MyApp.getConstants().PREFS_SCORE, "0");
        String strXp = settings.getString(MyApp.getConstants().PREFS_XP, "0");

        if(strHighestLevel.equals("0"))
            highestLevelUnlocked = 0;
        else
            highestLevelUnlocked = Integer.parseInt(strHighestLevel);

        // Play resumes at the furthest level reached, not at level zero.
        levelIndex = highestLevelUnlocked;

        // A stored or missing "0" score starts at 3. For example, with nothing saved yet,
        // currentScore becomes 3 and currentXp becomes 3 as well, because the XP key also reads
        // "0".
        if(strScore.equals("0"))
            currentScore = 3;
        else
            currentScore = Integer.parseInt(strScore);
        currentXp = currentScore;
        if(!strXp.equals("0"))
            currentXp = Integer.parseInt(strXp);

        gameVw = (GameView)findViewById(R.id.canvas);
        // Hardware layer so the frequent invalidate calls redraw from a GPU-backed layer.
        gameVw.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // init runs one second later on the main thread; onPause cancels it if the activity pauses
        // first.
        frameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000L);
    }

    // ---------------------------------------------------------------------------------------------

    public synchronized void init()
    {
        gameVw = (GameView)findViewById(R.id.canvas);

        // --------------------------------------------------------------------------------------------

        frameHandler.removeCallbacks(frameUpdate);
        frameHandler.postDelayed(frameUpdate, FRAME_RATE);
    }

    // ---------------------------------------------------------------------------------------------

    // Redraws the game view every FRAME_RATE milliseconds
    private final Runnable frameUpdate = new Runnable()
    {
        public synchronized void run()
        {
            // Each tick removes any other queued copy and posts itself again, so exactly one tick
            // stays pending until onPause clears the handler.
            frameHandler.removeCallbacks(frameUpdate);
            gameVw.invalidate();
            frameHandler.postDelayed(frameUpdate, FRAME_RATE);
        }
    };

    // ---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        // Restart (& close) the activity
        if (gameVw.isInitiated)
        {
            // Only once the game view reports it is initiated; before that the back press does
            // nothing, because super.onBackPressed is never called.
            String pkg = getPackageName();
            Intent i = new Intent();
            // Starts the activity named ".Main" within this package; CLEAR_TOP brings an existing
            // instance forward and clears the activities above it.
            i.setClassName(pkg, pkg + ".Main");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ADS HANDLING
    // ---------------------------------------------------------------------------------------------

    private InterstitialAd myIntersitialAd;

    private void setupAndLoadInterstitial()
    {
        // Make sure we are not doing it again (if already setup)
        if(myIntersitialAd != null)
            return;

        // Load INTERSTITIAL
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);
        String iapUser = settings.getString("IAP_USER", "0");
        // Ads are requested only when the IAP_USER preference is not "1".
        if(!iapUser.equals("1"))
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(MyApp.getContext(), MyApp.getConstants().ADMOB_EGG_MATCH_INTERST_AD_UNIT_ID, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The loaded ad is kept until it is shown or dismissed;
                            // showInterstitial uses it only while it is non-null.
                            myIntersitialAd = interstitialAd;

                            myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    myIntersitialAd = null;
                                    // Load next interstitial
                                    setupAndLoadInterstitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d(TAG, "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    myIntersitialAd = null;

                                    // Load next interstitial
                                    setupAndLoadInterstitial();
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // No retry is scheduled; the next attempt happens on the next resume
                            // or after an ad is shown.
                            myIntersitialAd = null;
                        }
                    });
        }

    }

    // Show an Interstitial Ad
    public synchronized void showInterstitial()
    {
        // When nothing is loaded, the call only logs and gameplay continues without an ad.
        if (myIntersitialAd != null) {
            myIntersitialAd.show(this);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    public synchronized void showAdvertisment_GameStart()
    {
        // Strictly greater: at levelIndex equal to MIN_LEVEL_SHOW_ADS no ad is shown.
        if(levelIndex > ConstantsMatch3.MIN_LEVEL_SHOW_ADS)
        {
            showInterstitial();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public String loadJSONFromAsset(int level)
    {
        String json = null;
        try
        {
            // Asset names are built from the zero-based index, for example level 0 reads
            // "level_0.json".
            InputStream is = MyApp.getContext().getAssets().open("level_" + level + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            // Reads the number of bytes reported by available() into one buffer and decodes it as
            // UTF-8.
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Returns null when the asset cannot be opened or read.
            return null;
        }

        return json;
    }

    // ---------------------------------------------------------------------------------------------

    public synchronized void initLevel()
    {
        // Clears all four grids first so cells the new level does not mark carry no ice, coin or
        // wall from the previous level.
        for (int i=0; i<9; i++)
            for (int j=0; j<9; j++)
            {
                IceArray[i][j] = 0;
                CoinArray[i][j] = 0;
                WallArray[i][j] = 0;
                TileArray[i][j] = 0;
            }

        if(levelIndex < ConstantsMatch3.LEVEL_COUNT)
        {
            String json = loadJSONFromAsset(levelIndex);
            Level l = new Gson().fromJson(json, Level.class);

            map = l.getMap();
            numOfColors = l.getNumOfColors();
            // Integer division: a level target of 23 becomes 4, and anything under 5 becomes 0.
            target = l.getTarget() / 5;
            moves = l.getMoves();
            numOfCoins = l.getNumOfCoins();
            mode = l.getMode();
            // TileArray now refers to the level's own array, so its size comes from the JSON
            // rather than the 9x9 allocation.
            TileArray = l.getTiles();

            for (int i=0; i<TileArray.length; i++)
            {
                for (int j=0; j<TileArray[i].length; j++)
                {
                    // Codes 9, 8, 4 and 2 mark coin, wall, strong ice and regular ice; any other
                    // code leaves the overlay grids at zero.
                    if(TileArray[i][j] == 9)
                    {
                        // Row i and column j of the tiles become index [j][i] here, so the overlay
                        // grids are the tile layout transposed.
                        CoinArray[j][i] = 1; // COIN
                    }
                    else if(TileArray[i][j] == 8)
                    {
                        WallArray[j][i] = 1; // WALL
                    }
                    else if(TileArray[i][j] == 4)
                    {
                        IceArray[j][i] = 2; // Strong ICE
                    }
                    else if(TileArray[i][j] == 2)
                    {
                        IceArray[j][i] = 1; // Regular ICE
                    }
                }
            }

            // The one-based number shown to the player; index 0 appears as "Level 1/COUNT" if the
            // levelx string formats it that way.
            int currentLevel = levelIndex + 1;

            String levelStartMsgTitle = String.format(getString(R.string.levelx), currentLevel) + "/" + ConstantsMatch3.LEVEL_COUNT;
            String levelStartMsg = "";
            // Modes other than 1 to 4 leave the message empty, so the dialog shows only the title.
            if(mode == 1)
            {
                levelStartMsg = String.format(getString(R.string.collectxeggshells), target);
            }
            else if(mode == 2)
            {
                levelStartMsg = getString(R.string.breakice);
            }
            else if(mode == 3)
            {
                String iceMessage = getString(R.string.breakice);
                String eggshellsMessage = String.format(getString(R.string.collectxeggshells), target);
                levelStartMsg = String.format("%s\n\n%s", iceMessage, eggshellsMessage);
            }
            else if(mode == 4)
            {
                levelStartMsg = getString(R.string.bringdowncoins);
            }

            showLevelInformation(levelStartMsgTitle, levelStartMsg);
            // AlertDialog.show does not block, so the game starts while the level dialog is still
            // on screen.
            gameVw.startGame();
        }
        else
        {
            // ALL LEVELS COMPLETED!
            showAlertAllLevelsCompleted();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void showAlertAllLevelsCompleted()
    {
        String strTitle = getString(R.string.strMatch3Title);
        String strMsg = getString(R.string.alllevelsdone);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(strMsg);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
          public void onClick(DialogInterface dialog, int id)
          {
              dialog.cancel();

              // Restart (& close) the activity
              String pkg = getPackageName();
              Intent i = new Intent();
              i.setClassName(pkg, pkg + ".Main");
              // Unlike the back-button path, this starts ".Main" without NEW_TASK or CLEAR_TOP
              // flags.
              startActivity(i);
          }
        });

        // Show the message only if the activity isn't closing
        if (!MainActivity.this.isFinishing())
        {
            builder.show();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void showLevelInformation(String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(msg);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Only dismisses the dialog; the game has already been started by initLevel.
                dialog.cancel();
            }
        });

        // Show the message only if the activity isn't closing
        if (!MainActivity.this.isFinishing())
        {
            builder.show();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public synchronized void setNewHighestLevel()
    {
        // Saves only when the index moves past the stored highest and is at most LEVEL_COUNT. For
        // example, with highest 4, index 5 is saved; index 4 writes nothing, and score and XP are
        // then not saved either.
        if ((levelIndex > highestLevelUnlocked) &&
                (levelIndex <= ConstantsMatch3.LEVEL_COUNT))
        {
            // Save the level to the preferences
            long currentTime = new Date().getTime();

            SharedPreferences settings = getSharedPreferences(
                    MyApp.getConstants().PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(
                    MyApp.getConstants().PREFS_HIGHEST_LEVEL_UNLOCKED, Integer.toString(levelIndex));
            editor.putString(
                    MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore));
            editor.putString(
                    MyApp.getConstants().PREFS_XP, Integer.toString(currentXp));
            editor.putString(
                    "LAST_UPDATE_TIME", Long.toString(currentTime));
            // apply writes in the background, so a read of the file straight after might not yet
            // see these values.
            editor.apply();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public synchronized void playSound(int sound)
    {
        // All sounds are skipped when the game view's audio flag is off.
        if (gameVw.isAudioOn)
        {
            // Getting the user sound settings
            AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = (float) audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales by the user's music volume, for example 7 of 15 gives about 0.47 for both
            // channels.
            final float volume = actualVolume / maxVolume;

            // Codes 1 to 24 select a sample; 13 and any unlisted code play nothing. Each play uses
            // priority 1, no loop and normal rate.
            if (sound == 1) {
                soundpool.play(sound_swap, volume, volume, 1, 0, 1f);
            }
            if (sound == 2) {
                soundpool.play(sound_swap_invalid, volume, volume, 1, 0, 1f);
            }
            if (sound == 3) {
                soundpool.play(sound_swap_match, volume, volume, 1, 0, 1f);
            }
            if (sound == 4) {
                soundpool.play(sound_swap_match2, volume, volume, 1, 0, 1f);
            }
            if (sound == 5) {
                soundpool.play(sound_swap_match3, volume, volume, 1, 0, 1f);
            }
            if (sound == 6) {
                soundpool.play(sound_swap_match4, volume, volume, 1, 0, 1f);
            }
            if (sound == 7) {
                soundpool.play(sound_swap_match5, volume, volume, 1, 0, 1f);
            }
            if (sound == 8) {
                soundpool.play(sound_swap_match6, volume, volume, 1, 0, 1f);
            }
            if (sound == 9) {
                soundpool.play(sound_swap_match7, volume, volume, 1, 0, 1f);
            }
            if (sound == 10) {
                soundpool.play(sound_swap_match8, volume, volume, 1, 0, 1f);
            }
            if (sound == 11) {
                soundpool.play(sound_swap_match9, volume, volume, 1, 0, 1f);
            }
            if (sound == 12) {
                soundpool.play(sound_swap_match10, volume, volume, 1, 0, 1f);
            }
            if (sound == 14) {
                soundpool.play(sound_magic_create, volume, volume, 1, 0, 1f);
            }
            if (sound == 15) {
                soundpool.play(sound_t_and_l_shape, volume, volume, 1, 0, 1f);
            }
            if (sound == 16) {
                soundpool.play(sound_special_create, volume, volume, 1, 0, 1f);
            }
            if (sound == 17) {
                soundpool.play(sound_magic_destroy, volume, volume, 1, 0, 1f);
            }
            if (sound == 18) {
                soundpool.play(sound_4_match, volume, volume, 1, 0, 1f);
            }
            if (sound == 19) {
                soundpool.play(sound_coin, volume, volume, 1, 0, 1f);
            }
            if (sound == 20) {
                soundpool.play(sound_level_won, volume, volume, 1, 0, 1f);
            }
            if (sound == 21) {
                soundpool.play(sound_level_fail, volume, volume, 1, 0, 1f);
            }
            if (sound == 22) {
                soundpool.play(sound_wall_grow, volume, volume, 1, 0, 1f);
            }
            if (sound == 23) {
                soundpool.play(sound_wall_remove, volume, volume, 1, 0, 1f);
            }
            if (sound == 24) {
                soundpool.play(sound_earn_points, volume, volume, 1, 0, 1f);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    //
    // ACHIEVEMENTS
    // ---------------------------------------------------------------------------------------------
    //

    private Achievement getLatestAchievementByLevel(int currentLevel)
    {
        // Walks the list from its end down to index 1 and takes the first achievement whose level
        // is at or below the given level; if none match, index 0 is returned without checking its
        // level. For example, with levels 0, 5 and 10 and currentLevel 7, the entry for 5 is
        // chosen.
        Achievement[] achievements = ConstantsMatch3.getAchievementList();
        Achievement a = achievements[0];
        for (int i = achievements.length - 1; i > 0; --i)
        {
            if(achievements[i].getLevel() <= currentLevel)
            {
                a = achievements[i];
                break;
            }
        }

        return a;
    }

    public String getCurrentRankByLevel(int currentLevel)
    {
        Achievement a = getLatestAchievementByLevel(currentLevel);
        // The achievement's ID is used as a string resource ID for the rank name.
        return getString(a.getId());
    }

    private void incrementAllAchievements(int lvlToIncrement)
    {
        Achievement[] achievements = ConstantsMatch3.getAchievementList();
        for (int i = achievements.length - 1; i > 0; --i)
        {
            if(achievements[i].getLevel() <= lvlToIncrement)
            {

            }
        }
    }

    // -------------------------------------------------------------------------
    //
    //   S H A R E   S C R E E N S
    //
    // -------------------------------------------------------------------------

    private Bitmap takeScreenShot(View view)
    {
        // The bitmap matches the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw, which shareScreenshot catches.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Draws the view into the bitmap instead of reading the screen, so only this view's
        // content is captured.
        view.draw(c);

        return bitmap;
    }

    // ---------------------------------------------------------------------------------------------

    protected void shareScreenshot()
    {
        try
        {
            Bitmap bmpScreenshot = takeScreenShot(gameVw);
            // The file name comes from the current time; "hh" is the 12-hour clock, so names from
            // morning and evening at the same clock time are the same.
            String filename = DateFormat.format("BAGLXY_PlanetMatch_yyyy-MM-dd_hh:mm:ss.png", new Date()).toString();

            // A write failure is logged inside the copy method and the share still goes ahead.
            copyFileCacheDir(bmpScreenshot, filename);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("image/png");

            // The content URI ends with the same file name just written to the cache directory,
            // and read permission is granted to the receiving app.
            Uri providerUri = Uri.parse("content://com.ralsavo.android.babyadopterspace.media/img/" + filename);
            share.putExtra(Intent.EXTRA_STREAM, providerUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName));
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    String.format("%s\n\nhttps://play.google.com/store/apps/details?id=%s",
                            getString(R.string.appName), this.getPackageName()));

            startActivity(Intent.createChooser(share, getString(R.string.howtoshare)));
        }
        catch (Exception e)
        {
            // Any failure while capturing or sharing is logged and the share is dropped.
            Log.e(TAG, "Exception shareImage", e);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void copyFileCacheDir(Bitmap bitmap, String fileName)
    {
        try
        {
            File f = new File(getCacheDir(), fileName);
            // The stream is closed only on the success path; on an exception it is left to garbage
            // collection.
            OutputStream outStream = new FileOutputStream(f.getAbsolutePath());

            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Exception in copyFileCacheDir", e);
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected  void onDestroy()
    {
        // Recycle Bitmaps
        if(gameVw != null)
        {
            // Each of the four view bitmaps is recycled and its reference cleared, so nothing can
            // draw from a recycled bitmap through these fields.
            if(gameVw.bmpIce != null)
            {
                gameVw.bmpIce.recycle();
                gameVw.bmpIce = null;
            }

            if(gameVw.bmpIce2 != null)
            {
                gameVw.bmpIce2.recycle();
                gameVw.bmpIce2 = null;
            }

            if(gameVw.bmpCoin != null)
            {
                gameVw.bmpCoin.recycle();
                gameVw.bmpCoin = null;
            }

            if(gameVw.bmpWall != null)
            {
                gameVw.bmpWall.recycle();
                gameVw.bmpWall = null;
            }
        }

        super.onDestroy();

        // Only asks the runtime for a collection after the bitmaps are released; it does not force
        // one.
        System.gc();
    }

}
