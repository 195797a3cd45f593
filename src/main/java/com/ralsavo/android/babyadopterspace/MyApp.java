/*
 * Keeps process-wide state in static fields. onCreate stores the application context and builds
 * the Constants instance that every screen reads through getConstants(), and isTV() reads the UI
 * mode through that stored context. Background music is one shared MediaPlayer that
 * startPlayingMusic creates on demand and stopPlayingMusic releases.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The application: holds the app context, the one Constants instance and the background music.
 */
public class MyApp extends Application {
    private static final String TAG = "BASPACE - MyApp";
    private static Context context;
    private static Constants constants;
    /**
     * Null whenever no player is held: before the first start, after stopPlayingMusic and after a
     * failed start.
     */
    private static MediaPlayer musicPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        constants = new Constants();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The constants are built when the application starts; later calls keep that instance.
     */
    public static void loadConstants() {
        if (constants == null) {
            constants = new Constants();
        }
    }

    public static Constants getConstants() {
        return constants;
    }

    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Starts the looping background music unless it already plays.
     */
    public static void startPlayingMusic(Context ctx) {
        try {
            if (musicPlayer == null) {
                musicPlayer = MediaPlayer.create(ctx, R.raw.music);
                musicPlayer.setLooping(true);
            }
            if (!musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception e) {
            // Dropping the player here makes the next call create a fresh one instead of reusing
            // one in an unknown state.
            musicPlayer = null;
            Log.e(TAG, "Exception in startPlayingMusic", e);
        }
    }

    public static void stopPlayingMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            // Clearing the field after release means the next startPlayingMusic creates a new
            // player, since a released MediaPlayer cannot be started again.
            musicPlayer = null;
        }
    }
}
