package com.ralsavo.android.babyadopterspace;

import android.app.backup.BackupManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Date;

/**
 * Time, screen and drawing helpers shared by the screens.
 */
public class Utils {

    /**
     * Whole units ("day", "hour", "minute" or "second") elapsed since the given time in ms.
     */
    public int getAge(long time, String unit) {
        long seconds = (new Date().getTime() - time) / 1000;
        switch (unit) {
            case "day":
                return (int) (seconds / 86400);
            case "hour":
                return (int) (seconds / 3600);
            case "minute":
                return (int) (seconds / 60);
            default:
                return (int) seconds;
        }
    }

    /**
     * Floor of the logarithm of n to the given base, so custLog(8, 2) is 3 and custLog(9, 2) is 3.
     */
    public int custLog(int n, int base) {
        int result = 0;
        while (n >= base) {
            n /= base;
            result++;
        }
        return result;
    }

    /**
     * Left of the view in the coordinates of its root view.
     */
    public int getRelativeLeft(View view) {
        if (view.getParent() == view.getRootView() || !(view.getParent() instanceof View))
            return view.getLeft();
        return view.getLeft() + getRelativeLeft((View) view.getParent());
    }

    public int getRelativeTop(View view) {
        if (view.getParent() == view.getRootView() || !(view.getParent() instanceof View))
            return view.getTop();
        return view.getTop() + getRelativeTop((View) view.getParent());
    }

    /**
     * Screen width in dp.
     */
    public float getScreenRawWidth() {
        DisplayMetrics metrics = MyApp.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Screen width in px.
     */
    public int getScreenWidth() {
        return MyApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public float getDefaultDensity() {
        return MyApp.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the text in white with the typeface on a transparent bitmap just big enough for it.
     */
    public Bitmap textAsBitmap(String text, Typeface typeface, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize * getDefaultDensity());
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent();
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
        int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Asks Android's backup manager to back up the app's data.
     */
    public void backupData(Context context) {
        new BackupManager(context).dataChanged();
    }
}
