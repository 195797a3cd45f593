/*
 * Robolectric tests that drive the match-3 MainActivity and its GameView through touches, direct
 * swaps, level loading, the redraw loop and saved progress. Most tests call start() first and then
 * plainBoard(), because plainBoard writes into the activity's arrays and the view's gem grid,
 * which exist only once the activity is set up. The fixed gem pattern has no line until
 * matchLine() swaps (2,7) with (2,8). Tests then read the fields directly, played sounds through
 * the SoundPool shadow, dialogs through ShadowAlertDialog, and progress through the shared
 * preferences the game saves to.
 */
package com.ralsavo.android.eggformula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralsavo.android.babyadopterspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Match3GameTest {

    /**
     * Set by start(); a test that calls start() again replaces both with a fresh activity and
     * view.
     */
    private MainActivity a;
    private GameView gv;

    /**
     * The game reads HIGHEST_LEVEL_UNLOCKED, SCORE and XP here as strings, so a test can seed it
     * before start() to choose the opening level.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("BASPACE_DATA", 0);

    /** Opens the game, lets its 1 s init run and draws the board once, which starts the level. */
    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gv = a.findViewById(R.id.canvas);
        gv.draw(new Canvas(Bitmap.createBitmap(gv.getWidth(), gv.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static AlertDialog dialog() {
        // Only the newest dialog is returned, so each check of a title or message must follow the
        // action that opened that dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Gems in a pattern without lines, with a line of three ready by swapping (2,7) and (2,8). */
    private void pattern() {
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                gv.gem[x][y] = (x + 2 * y) % 4;
        // This leaves (2,8)=2 beneath (2,7)=1, so swapping the two puts three 1s at x=0..2 of row
        // 8. The only other equal pair is (2,7) and (3,7), which are both 1 with (4,7)=2, so there
        // is still no line.
        gv.gem[0][8] = gv.gem[1][8] = gv.gem[2][7] = 1;
    }

    /** Every cell a plain one holding the pattern; plenty of moves and an eggshell goal far off. */
    private void plainBoard() {
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++) {
                // TileArray is indexed row first, unlike the other arrays; tile 1 makes an
                // ordinary cell that holds a gem.
                a.TileArray[y][x] = 1;
                a.IceArray[x][y] = a.WallArray[x][y] = a.CoinArray[x][y] = 0;
            }
        pattern();
        gv.movesLeft = 50;
        // Mode 1 with a target of 1000 keeps the level from being won by one match.
        a.mode = 1;
        a.target = 1000;
    }

    /** Swaps (2,7) and (2,8), making the pattern's line of three. */
    private void matchLine() {
        assertTrue(gv.swap(2, 7, 2, 8));
    }

    private boolean played(int res) {
        // The shadow remembers every play for the rest of the test, so a later assertFalse holds
        // only if that sound was never played earlier in it.
        return shadowOf(a.soundpool).wasResourcePlayed(res);
    }

    private boolean hasLine() {
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 7; j++)
                if (gv.gem[i][j] >= 0 && gv.gem[i][j + 1] == gv.gem[i][j] && gv.gem[i][j + 2] == gv.gem[i][j]
                        || gv.gem[j][i] >= 0 && gv.gem[j + 1][i] == gv.gem[j][i] && gv.gem[j + 2][i] == gv.gem[j][i])
                    return true;
        return false;
    }

    private void touch(float x0, float y0, float x1, float y1) {
        // Only a DOWN and an UP are sent, with no MOVE between them, so the view sees just the
        // swipe's two end points.
        gv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void playedByTouchWithSoundShareAndBack() throws Exception {
        start();
        assertEquals("Level 1/5", shadowOf(dialog()).getTitle());
        assertEquals("Collect 15 eggshells.", shadowOf(dialog()).getMessage());
        plainBoard();

        // A swipe down from cell (2,7) makes the line: a move spent, with sound
        float size = Math.min(gv.getWidth() / 9f, gv.getHeight() / 13f);
        // The board is 9 cells wide, centred across the view, and starts 2.5 cells from the top.
        // With a 1080 by 1920 view, size = min(120, 147.7) = 120, so cx = 0 + 300 = 300 (centre of
        // column 2) and cy = 300 + 900 = 1200 (centre of row 7).
        float cx = (gv.getWidth() - 9 * size) / 2 + 2.5f * size, cy = 2.5f * size + 7.5f * size;
        touch(cx, cy, cx, cy + size);
        assertEquals(49, gv.movesLeft);
        assertTrue(played(R.raw.swap_3));

        // A swipe right from the last column, off the board, takes no move and throws nothing
        touch(cx + 6 * size, cy, cx + 7 * size, cy);
        assertEquals(49, gv.movesLeft);

        // Sound off: a swap that swaps back is silent
        touch(gv.btnSound.centerX(), gv.btnSound.centerY(), gv.btnSound.centerX(), gv.btnSound.centerY());
        assertFalse(gv.isAudioOn);
        // The swipe above changed the board, so the pattern is put back; gems 0 and 1 at (0,0) and
        // (1,0) make no line.
        pattern();
        assertFalse(gv.swap(0, 0, 1, 0));
        assertFalse(played(R.raw.swap_invalid));

        // Share sends the board's picture through the provider
        touch(gv.btnShare.centerX(), gv.btnShare.centerY(), gv.btnShare.centerX(), gv.btnShare.centerY());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the send intent, which carries the picture's URI as its stream.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.ralsavo.android.babyadopterspace.media/img/"));
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            // Reading one byte shows the provider serves a file that is not empty.
            assertTrue(in.read() >= 0);
        }

        a.onBackPressed();
        assertEquals(a.getPackageName() + ".Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redrawLoopStopsOnPauseAndRunsAgainOnResume() {
        // setup() stops after resume, without the draw that start() does.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        a = game.get();
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the pause, no frame must still be queued, so the loop has stopped
        // posting itself.
        assertFalse(a.frameHandler.hasMessagesOrCallbacks());
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.frameHandler.hasMessagesOrCallbacks());
    }

    @Test
    public void levelsLoadFromTheirFilesIntoTheArraysAndABoardWithoutLines() {
        // The stored value is the index of the level to open: "3" gives "Level 4/5".
        prefs.edit().putString("HIGHEST_LEVEL_UNLOCKED", "3").commit();
        start();
        assertEquals("Level 4/5", shadowOf(dialog()).getTitle());
        assertEquals("Bring down all the coins.", shadowOf(dialog()).getMessage());
        // level_3.json row 0 is 0,9,1,1,9,...; row 3 col 3 ice; row 4 col 0 wall, col 4 strong ice
        assertEquals(0, a.TileArray[0][0]);
        // Tile 0 gives no gem.
        assertEquals(-1, gv.gem[0][0]);
        // Tile 9 at column 1 of row 0 becomes a coin, and that cell has no gem.
        assertEquals(1, a.CoinArray[1][0]);
        assertEquals(-1, gv.gem[1][0]);
        assertEquals(0, a.CoinArray[0][1]);
        assertEquals(1, a.WallArray[0][4]);
        assertEquals(-1, gv.gem[0][4]);
        assertEquals(1, a.IceArray[3][3]);
        assertEquals(2, a.IceArray[4][4]);
        assertEquals(3, a.numOfCoins);
        assertEquals(25, gv.movesLeft);

        for (int i = 0; i < ConstantsMatch3.LEVEL_COUNT; i++) {
            a.levelIndex = i;
            // Reloads each level over the same activity and checks that gems sit exactly on tiles
            // 1 to 7, with no line ready and the moves copied into movesLeft.
            a.initLevel();
            assertEquals("Level " + (i + 1) + "/5", shadowOf(dialog()).getTitle());
            for (int x = 0; x < 9; x++)
                for (int y = 0; y < 9; y++)
                    assertEquals(a.TileArray[y][x] > 0 && a.TileArray[y][x] < 8, gv.gem[x][y] >= 0);
            assertFalse(hasLine());
            assertEquals(a.moves, gv.movesLeft);
        }
    }

    @Test
    public void swapMatchesOrSwapsBackThenGemsFallAndRefill() {
        start();
        plainBoard();
        // Both totals rise by exactly the eggshells gathered, one point each.
        int score = a.currentScore, xp = a.currentXp;

        // A swap that makes no line is undone: gem 0 is back at (0,0) and no move is spent.
        assertFalse(gv.swap(0, 0, 1, 0));
        assertEquals(0, gv.gem[0][0]);
        assertEquals(50, gv.movesLeft);
        assertTrue(played(R.raw.swap_invalid));
        // (0,0) and (2,0) are not neighbours, so the swap is refused.
        assertFalse(gv.swap(0, 0, 2, 0));

        matchLine();
        assertEquals(49, gv.movesLeft);
        // The three gems of row 8 went and the ones above fell by a cell
        assertEquals(2, gv.gem[0][8]);
        assertEquals(3, gv.gem[1][8]);
        assertEquals(2, gv.gem[2][8]);
        assertEquals(2, gv.gem[2][7]);
        assertEquals(0, gv.gem[2][6]);
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                assertTrue(gv.gem[x][y] >= 0);
        assertFalse(hasLine());
        // At least the three matched gems count, and falls that make more lines can add further
        // eggshells.
        assertTrue(gv.eggshells >= 3);
        assertEquals(score + gv.eggshells, a.currentScore);
        assertEquals(xp + gv.eggshells, a.currentXp);
    }

    @Test
    public void iceBreaksInTwoStepsWallsBesideGoAndCoinsAreTakenAtTheBottom() {
        start();
        plainBoard();
        // (0,8) is one of the matched cells, so its ice of strength 2 loses one step.
        a.IceArray[0][8] = 2;
        // (3,8) touches (2,8), the end of the line, and the wall leaves it with no gem.
        a.WallArray[3][8] = 1;
        gv.gem[3][8] = -1;

        matchLine();
        assertEquals(1, a.IceArray[0][8]);
        assertEquals(0, a.WallArray[3][8]);
        // Once the wall is gone, (3,7)=(3+14)%4=1 falls into (3,8).
        assertEquals(1, gv.gem[3][8]);
        assertTrue(played(R.raw.wall_remove_2));

        // Only the gems are reset, so the ice keeps its strength of 1 and the second match clears
        // it.
        pattern();
        matchLine();
        assertEquals(0, a.IceArray[0][8]);

        // A coin falls with the gems and is taken at the bottom
        plainBoard();
        // The coin sits just above matched (0,8), so it falls into the bottom row and is taken
        // there.
        a.CoinArray[0][7] = 1;
        gv.gem[0][7] = -1;
        matchLine();
        assertEquals(1, gv.coinsDown);
        for (int y = 0; y < 9; y++)
            assertEquals(0, a.CoinArray[0][y]);
        assertTrue(played(R.raw.coin));
    }

    @Test
    public void eachModeWinsOnlyOnItsOwnGoal() {
        start();
        for (int mode = 1; mode <= 4; mode++)
            for (int win = 0; win < 2; win++) {
                // Read every round, because each win moves the level on by one.
                int level = a.levelIndex;
                plainBoard();
                a.mode = mode;
                a.numOfCoins = 1;
                // Every goal is met but the mode's own one, then every goal
                a.target = mode == 1 && win == 0 ? 1000 : 3;
                // (8,4) is far from the line, so this ice stays and the mode's ice goal is unmet
                // when win is 0.
                a.IceArray[8][4] = (mode == 2 || mode == 3) && win == 0 ? 1 : 0;
                // Outside mode 4, the coin is always placed, so the coin goal is met when another
                // mode's goal is being tested.
                if (mode != 4 || win == 1) {
                    a.CoinArray[0][7] = 1;
                    gv.gem[0][7] = -1;
                }
                matchLine();
                assertEquals("mode " + mode, level + win, a.levelIndex);
            }
        assertTrue(played(R.raw.level_won_1));
    }

    @Test
    public void outOfMovesRestartsTheLevel() {
        start();
        plainBoard();
        gv.movesLeft = 1;
        // The last move is spent without reaching the goal, so level 1 reloads with its own 15
        // moves.
        matchLine();
        assertEquals(0, a.levelIndex);
        assertEquals(15, gv.movesLeft);
        assertTrue(played(R.raw.level_fail));
        assertEquals("Level 1/5", shadowOf(dialog()).getTitle());
    }

    @Test
    public void wonLevelIsSavedAndResumedAndTheLastOneEndsTheGame() {
        start();
        plainBoard();
        // Three eggshells are enough, so one line wins level 1.
        a.target = 3;
        matchLine();
        assertEquals("Level 2/5", shadowOf(dialog()).getTitle());
        assertEquals("1", prefs.getString("HIGHEST_LEVEL_UNLOCKED", "0"));
        int score = a.currentScore;
        assertEquals(Integer.toString(score), prefs.getString("SCORE", "0"));
        assertEquals(Integer.toString(a.currentXp), prefs.getString("XP", "0"));

        // A fresh activity reads the saved index and score back from the preferences.
        start();
        assertEquals(1, a.levelIndex);
        assertEquals(score, a.currentScore);
        assertEquals("Level 2/5", shadowOf(dialog()).getTitle());

        // "4" opens the last of the five levels, so winning it leaves levelIndex equal to
        // LEVEL_COUNT.
        prefs.edit().putString("HIGHEST_LEVEL_UNLOCKED", "4").commit();
        start();
        plainBoard();
        a.target = 3;
        matchLine();
        assertEquals("5", prefs.getString("HIGHEST_LEVEL_UNLOCKED", "0"));
        assertEquals(a.getString(R.string.alllevelsdone), shadowOf(dialog()).getMessage());
        // The board of no level takes no move: a swipe that would make a line scores nothing
        score = a.currentScore;
        pattern();
        float size = Math.min(gv.getWidth() / 9f, gv.getHeight() / 13f);
        float cx = (gv.getWidth() - 9 * size) / 2 + 2.5f * size, cy = 2.5f * size + 7.5f * size;
        touch(cx, cy, cx, cy + size);
        assertEquals(score, a.currentScore);
        assertEquals(ConstantsMatch3.LEVEL_COUNT, a.levelIndex);
        // The positive button's click reaches the next activity only once the looper has run.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getPackageName() + ".Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
