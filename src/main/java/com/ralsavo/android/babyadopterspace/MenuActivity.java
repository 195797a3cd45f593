/*
 * Gives every screen that extends it the same options menu and maps each menu item to the screen
 * it opens. onCreateOptionsMenu picks the TV or the normal menu resource, and
 * onOptionsItemSelected builds an explicit intent by class name inside the app's own package and
 * starts it. Ids it does not handle go back to Activity.
 */
package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen with the full options menu, for the screens written after the first ones: the same
 * items and targets as the menu of Tools or Main.
 */
public abstract class MenuActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MyApp.isTV() reads the UI mode through the stored application context, so MyApp must
        // have been created before any menu is built.
        getMenuInflater().inflate(MyApp.isTV() ? R.menu.full_tv : R.menu.full, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String packageName = getPackageName();
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break here on purpose: the Up button adds these flags and then falls
                // into the Main case, so an existing Main comes back to the top of its task with
                // the screens above it closed, rather than a second Main being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            case R.id.main:
                intent.setClassName(packageName, packageName + ".Main");
                break;
            case R.id.account:
                intent.setClassName(packageName, packageName + ".Settings");
                break;
            case R.id.about:
                intent.setClassName(packageName, packageName + ".About");
                break;
            case R.id.careactions:
                intent.setClassName(packageName, packageName + ".CareActions");
                break;
            case R.id.clothesstore:
                intent.setClassName(packageName, packageName + ".ClothesStore");
                break;
            case R.id.bedroom:
                intent.setClassName(packageName, packageName + ".Bedroom");
                break;
            case R.id.toycloset:
                intent.setClassName(packageName, packageName + ".ToyCloset");
                break;
            case R.id.toys:
                intent.setClassName(packageName, packageName + ".Toys");
                break;
            case R.id.trophylist:
                intent.setClassName(packageName, packageName + ".TrophyList");
                break;
            case R.id.controlcenter:
                intent.setClassName(packageName, packageName + ".ControlCenter");
                break;
            case R.id.planetbase:
                intent.setClassName(packageName, packageName + ".PlanetBase");
                break;
            case R.id.lab:
                intent.setClassName(packageName, packageName + ".Lab");
                break;
            case R.id.classroom:
                intent.setClassName(packageName, packageName + ".Classroom");
                break;
            case R.id.tools:
                intent.setClassName(packageName, packageName + ".Tools");
                break;
            case R.id.match3:
                // This is the only target not built as packageName plus a simple class name; its
                // full class name comes from Constants.
                intent.setClassName(packageName, MyApp.getConstants().MATCH3_ACTIVITY_NAME);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only ids handled above get here, since the default case has already returned.
        startActivity(intent);
        return true;
    }
}
