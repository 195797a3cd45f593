package com.ralsavo.android.eggformula;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

// Compile placeholder; the real class comes from the match3 branch.
public class GameView extends View {
    public boolean isInitiated, isAudioOn = true;
    public Bitmap bmpIce, bmpIce2, bmpCoin, bmpWall;
    public GameView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void startGame() {}
}
