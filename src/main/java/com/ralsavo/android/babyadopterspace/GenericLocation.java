package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.util.ParticleDirection;

// Compile placeholder; the real class comes from the rooms branch.
public abstract class GenericLocation extends Activity {
    protected Location[] locationArr;
    protected Location currentLocation;
    protected int currentScore, currentXp, currentAge;
    protected Button btnMenu;
    protected ImageView imgViewCoin, imgViewEgg;
    public void loadUser() {}
    public abstract void OnBtnMenuDpadDown();
    protected Location getLocationById(int id) { return null; }
    protected Baby getBabyById(int id) { return null; }
    protected void drawEgg() {}
    protected boolean isEggReadyForCrackOrHatch() { return false; }
    protected void setLocationImageWithUrl(String url) {}
    protected void playSoundsAsync(int id) {}
    protected void backupDataAsync() {}
    protected String getItemsNamesFromItemListBySceneId(Item[] items, int sceneId) { return ""; }
    protected void showHand(Baby baby, int x, int y) {}
    protected void setCoinVisibility(int v) {}
    protected void showParticlesView(int imgId, ParticleDirection d, int x, int y) {}
    protected void showNEPFeedback(String itemName) {}
}
