/*
 * Holds the match-3 gem grid and draws it, reads touches and plays out moves on the level arrays
 * the activity owns. The first onDraw loads the bitmaps and asks the activity for its level, and
 * startGame fills the grid from those arrays. A swap is kept only when it makes a line. Lines are
 * then removed and columns refilled until none are left, after which the level is won, lost or
 * played on.
 */
package com.ralsavo.android.eggformula;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavo.android.babyadopterspace.R;

import java.util.Random;

/**
 * The match-3 board. Cells are indexed [column][row] like the activity's overlays. A gem is a
 * colour 0..numOfColors-1; -1 is no gem (no cell, a wall, a coin or an empty cell).
 */
public class GameView extends View
{
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.MAGENTA, Color.CYAN};
    /**
     * Marks a coin only inside fall's column scan. It lies below -1, so it never clashes with a
     * gem colour or an empty cell.
     */
    private static final int COIN = -2;

    boolean isInitiated = false;
    boolean isAudioOn = true;
    Bitmap bmpIce;
    Bitmap bmpIce2;
    Bitmap bmpCoin;
    Bitmap bmpWall;

    int[][] gem = new int[9][9];
    int movesLeft;
    int eggshells;
    int coinsDown;
    Random rnd = new Random();
    RectF btnSound = new RectF();
    RectF btnShare = new RectF();

    private final MainActivity a;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size, left, top, downX, downY;
    private int selX = -1, selY;

    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        a = (MainActivity) context;
    }

    // ---------------------------------------------------------------------------------------------

    // Fills the board from the activity's level arrays, with no line of three at the start
    public void startGame()
    {
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
            {
                gem[x][y] = -1;
                // Only open cells without a coin get a gem; every other cell stays -1.
                if (isOpen(x, y) && a.CoinArray[x][y] == 0)
                    do
                        gem[x][y] = rnd.nextInt(a.numOfColors);
                    // Cells are filled row by row, left to right, so the two cells to the left and
                    // the two above are already set. A colour is drawn again while it would
                    // complete three with either pair.
                    while ((x > 1 && gem[x - 1][y] == gem[x][y] && gem[x - 2][y] == gem[x][y])
                            || (y > 1 && gem[x][y - 1] == gem[x][y] && gem[x][y - 2] == gem[x][y]));
            }
        movesLeft = a.moves;
        eggshells = 0;
        coinsDown = 0;
        selX = -1;
        a.showAdvertisment_GameStart();
    }

    private boolean isOpen(int x, int y)
    {
        // TileArray is indexed [row][column], unlike WallArray and the other arrays. A cell is
        // open when it is on the board, has a tile and has no wall.
        return x >= 0 && x <= 8 && y >= 0 && y <= 8 && a.TileArray[y][x] != 0 && a.WallArray[x][y] == 0;
    }

    private boolean isMovable(int x, int y)
    {
        return gem[x][y] >= 0 || a.CoinArray[x][y] == 1;
    }

    private void exchange(int x1, int y1, int x2, int y2)
    {
        // The coin flag moves with the gem, so a swap carries coins too.
        int g = gem[x1][y1], c = a.CoinArray[x1][y1];
        gem[x1][y1] = gem[x2][y2];
        a.CoinArray[x1][y1] = a.CoinArray[x2][y2];
        gem[x2][y2] = g;
        a.CoinArray[x2][y2] = c;
    }

    // Swaps two neighbouring cells and plays out the move; a swap that makes no line is undone
    boolean swap(int x1, int y1, int x2, int y2)
    {
        // Only two open, orthogonally adjacent cells that each hold a gem or a coin can be
        // swapped. Anything else is refused with no sound and no move spent.
        if (Math.abs(x1 - x2) + Math.abs(y1 - y2) != 1 || !isOpen(x1, y1) || !isOpen(x2, y2)
                || !isMovable(x1, y1) || !isMovable(x2, y2))
            return false;
        exchange(x1, y1, x2, y2);
        boolean[][] m = findMatches();
        if (m == null)
        {
            exchange(x1, y1, x2, y2);
            a.playSound(2);
            return false;
        }
        movesLeft--;
        selX = -1;
        a.playSound(1);
        // Each pass removes every current line and refills the columns, then looks again. The
        // cascade sound rises with depth and stays at 3 + 9 = 12 from the tenth pass on.
        for (int depth = 0; m != null; depth++, m = findMatches())
        {
            a.playSound(3 + Math.min(depth, 9));
            remove(m);
            fall();
        }

        // The win is checked before the move count, so a last move that wins still counts as a
        // win.
        if (isWon())
        {
            a.playSound(20);
            // The index is advanced before initLevel so the next level is loaded; on a loss,
            // initLevel reloads the same level.
            a.levelIndex++;
            a.setNewHighestLevel();
            a.initLevel();
        }
        else if (movesLeft <= 0)
        {
            a.playSound(21);
            a.initLevel();
        }
        return true;
    }

    // Marks every gem in a run of 3 or more along a row or a column; null when there is none
    private boolean[][] findMatches()
    {
        boolean[][] m = new boolean[9][9];
        boolean found = false;
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 7; j++)
                for (int d = 0; d < 2; d++)
                {
                    // With d = 0 the loop scans row i rightwards from column j; with d = 1 it
                    // scans column i downwards from row j. j stops at 6 so j + 2 stays inside the
                    // 9 cells.
                    int x = d == 0 ? j : i, y = d == 0 ? i : j, dx = 1 - d, dy = d;
                    int c = gem[x][y];
                    // c >= 0 keeps empty cells and coins, which are both -1 in gem, from forming
                    // lines. Overlapping runs are each marked, so a run of five is marked from
                    // three starting cells.
                    if (c >= 0 && gem[x + dx][y + dy] == c && gem[x + 2 * dx][y + 2 * dy] == c)
                    {
                        m[x][y] = m[x + dx][y + dy] = m[x + 2 * dx][y + 2 * dy] = true;
                        found = true;
                    }
                }
        return found ? m : null;
    }

    private void remove(boolean[][] m)
    {
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
            {
                if (!m[x][y])
                    continue;
                gem[x][y] = -1;
                // Each removed gem adds one eggshell, one score point and one xp, and strips one
                // layer of ice from its cell.
                eggshells++;
                a.currentScore++;
                a.currentXp++;
                if (a.IceArray[x][y] > 0)
                    a.IceArray[x][y]--;
                // Walls beside a removed gem go
                for (int k = 0; k < 4; k++)
                {
                    int nx = x + (k == 0 ? 1 : k == 1 ? -1 : 0), ny = y + (k == 2 ? 1 : k == 3 ? -1 : 0);
                    if (nx >= 0 && nx < 9 && ny >= 0 && ny < 9 && a.WallArray[nx][ny] == 1)
                    {
                        a.WallArray[nx][ny] = 0;
                        a.playSound(23);
                    }
                }
            }
    }

    // Gems and coins fall past walls and missing cells, new gems come in at the top and coins
    // that reach the lowest cell of their column are taken
    private void fall()
    {
        for (int x = 0; x < 9; x++)
        {
            int[] ys = new int[9], items = new int[9];
            int n = 0, k = 0, taken = 0;
            // Scanning bottom up, ys lists the column's open cells and items lists their gems and
            // coins in the same order, skipping empty cells. items is thus the column's contents
            // packed downwards past walls and missing tiles.
            for (int y = 8; y >= 0; y--)
                if (isOpen(x, y))
                {
                    ys[n++] = y;
                    if (isMovable(x, y))
                        items[k++] = a.CoinArray[x][y] == 1 ? COIN : gem[x][y];
                }
            // Coins at the bottom of the packed column are collected. A coin that has a gem below
            // it stays in play.
            while (taken < k && items[taken] == COIN)
            {
                taken++;
                coinsDown++;
                a.playSound(19);
            }
            for (int i = 0; i < n; i++)
            {
                // For example, open rows 8, 7, 6 and 5, with row 8 emptied, a coin at 7 and gems 2
                // and 0 above, give items [coin, 2, 0]. The coin is taken, row 8 gets 2, row 7
                // gets 0, and rows 6 and 5 get new random colours.
                int c = i + taken < k ? items[i + taken] : rnd.nextInt(a.numOfColors);
                gem[x][ys[i]] = c == COIN ? -1 : c;
                a.CoinArray[x][ys[i]] = c == COIN ? 1 : 0;
            }
        }
    }

    private int iceLeft()
    {
        int n = 0;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                if (a.IceArray[x][y] > 0)
                    n++;
        return n;
    }

    private boolean isWon()
    {
        boolean shells = eggshells >= a.target;
        boolean noIce = iceLeft() == 0;
        // Mode 1 needs target eggshells, mode 2 no ice left, mode 3 both, and mode 4 numOfCoins
        // collected. Any other mode never wins.
        return a.mode == 1 ? shells : a.mode == 2 ? noIce : a.mode == 3 ? shells && noIce
                : a.mode == 4 && coinsDown >= a.numOfCoins;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (e.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = e.getX();
            downY = e.getY();
        }
        // Every event other than the lift is consumed without acting, so a gesture is judged by
        // its start and end points. The cell is the one where the finger went down.
        if (e.getAction() != MotionEvent.ACTION_UP)
            return true;

        if (btnSound.contains(downX, downY))
            isAudioOn = !isAudioOn;
        else if (btnShare.contains(downX, downY))
            a.shareScreenshot();
        int x = (int) Math.floor((downX - left) / size), y = (int) Math.floor((downY - top) / size);
        if (x < 0 || x > 8 || y < 0 || y > 8)
            return true;

        float dx = e.getX() - downX, dy = e.getY() - downY;
        // A move of more than half a cell counts as a swipe. For example, with 100 px cells, a 60
        // px drag to the right swaps the cell with its right neighbour.
        if (Math.max(Math.abs(dx), Math.abs(dy)) > size / 2)
        {
            // A swipe swaps with the neighbour in its main direction
            if (Math.abs(dx) > Math.abs(dy))
                swap(x, y, x + (int) Math.signum(dx), y);
            else
                swap(x, y, x, y + (int) Math.signum(dy));
        }
        else if (selX >= 0 && Math.abs(selX - x) + Math.abs(selY - y) == 1)
        {
            // A second tap on a neighbour swaps the two
            swap(selX, selY, x, y);
            // This is cleared here too, because a refused swap leaves the selection in place.
            selX = -1;
        }
        else
        {
            // A tap on a cell that is not next to the selection selects that cell instead.
            selX = x;
            selY = y;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The bitmaps are decoded and the first level started only on the first draw; isInitiated
        // keeps this from running again.
        if (!isInitiated)
        {
            bmpIce = BitmapFactory.decodeResource(getResources(), R.drawable.m3_ice);
            bmpIce2 = BitmapFactory.decodeResource(getResources(), R.drawable.m3_ice2);
            bmpCoin = BitmapFactory.decodeResource(getResources(), R.drawable.coin);
            bmpWall = BitmapFactory.decodeResource(getResources(), R.drawable.m3_wall);
            isInitiated = true;
            a.initLevel();
        }

        // Three lines of text, the 9x9 board, then the two buttons, in units of one cell
        size = Math.min(getWidth() / 9f, getHeight() / 13f);
        left = (getWidth() - 9 * size) / 2;
        top = 2.5f * size;

        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.55f);
        paint.setTextAlign(Paint.Align.LEFT);
        // Once every level is done there is no level, moves or goal to show
        if (a.levelIndex < ConstantsMatch3.LEVEL_COUNT)
        {
            String shells = a.getString(R.string.m3_eggshells, eggshells, a.target);
            String ice = a.getString(R.string.m3_ice, iceLeft());
            // The goal line follows the same modes as isWon, and any mode other than 1 to 3 shows
            // the coin count.
            String goal = a.mode == 1 ? shells : a.mode == 2 ? ice : a.mode == 3 ? shells + "   " + ice
                    : a.getString(R.string.m3_coins, coinsDown, a.numOfCoins);
            canvas.drawText(String.format(a.getString(R.string.levelx), a.levelIndex + 1) + "/"
                    + ConstantsMatch3.LEVEL_COUNT + "   " + a.getString(R.string.m3_moves, movesLeft),
                    left, size * 0.7f, paint);
            canvas.drawText(goal, left, size * 1.4f, paint);
        }
        canvas.drawText(a.getString(R.string.m3_score, a.currentScore) + "   "
                + a.getCurrentRankByLevel(a.levelIndex), left, size * 2.1f, paint);

        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
            {
                if (a.TileArray[y][x] == 0)
                    continue;
                RectF r = new RectF(left + x * size, top + y * size, left + (x + 1) * size,
                        top + (y + 1) * size);
                paint.setColor(x == selX && y == selY ? Color.GRAY : Color.DKGRAY);
                canvas.drawRect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1, paint);
                if (a.IceArray[x][y] > 0)
                    canvas.drawBitmap(a.IceArray[x][y] == 2 ? bmpIce2 : bmpIce, null, r, null);
                if (a.WallArray[x][y] == 1)
                    canvas.drawBitmap(bmpWall, null, r, null);
                else if (a.CoinArray[x][y] == 1)
                    canvas.drawBitmap(bmpCoin, null, r, null);
                else if (gem[x][y] >= 0)
                {
                    paint.setColor(COLORS[gem[x][y]]);
                    canvas.drawCircle(r.centerX(), r.centerY(), size * 0.33f, paint);
                }
            }

        // The button rectangles are recomputed on each draw, so onTouchEvent tests taps against
        // the current layout.
        btnSound.set(left, top + 9.3f * size, left + 4.4f * size, top + 10.3f * size);
        btnShare.set(left + 4.6f * size, btnSound.top, left + 9 * size, btnSound.bottom);
        drawButton(canvas, btnSound, a.getString(isAudioOn ? R.string.m3_sound_on : R.string.m3_sound_off));
        drawButton(canvas, btnShare, a.getString(R.string.m3_share));
    }

    private void drawButton(Canvas canvas, RectF r, String text)
    {
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(r, size / 4, size / 4, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, r.centerX(), r.centerY() + size / 5, paint);
    }
}
