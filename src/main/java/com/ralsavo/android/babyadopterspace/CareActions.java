/*
 * Reuses the Toys screen to list care actions instead of items. loadFreshPrefs adds XP and the
 * last care time to what Toys loads. createAdapter builds rows from the action list and shows the
 * award only if the wait was over when the adapter was built. onRowClick checks the wait again,
 * then writes score, XP, time and action id in one edit, plays the sound, shows the steps
 * animation for three seconds and reloads the user.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.Item;

import java.util.Date;

/**
 * Care actions on the Toys screen: one action every CARE_DELAY_MINUTES since CARE_TIME pays its
 * award to score and XP.
 */
public class CareActions extends Toys {

	/**
	 * Set by loadFreshPrefs and 0 until that runs.
	 */
	int currentXp = 0;
	/**
	 * Epoch milliseconds of the last paid care action, as written by onRowClick.
	 */
	long careTime = 0;

	@Override
	boolean loadFreshPrefs() {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		boolean loaded = super.loadFreshPrefs();
		String xp = settings.getString("XP", "0");
		// XP falls back to the score when unset.
		currentXp = xp.equals("0") ? currentScore : Integer.parseInt(xp);
		// Stored as a string of epoch milliseconds, like the time that onRowClick saves.
		careTime = Long.parseLong(settings.getString("CARE_TIME", "0"));
		return loaded;
	}

	/**
	 * Minutes still to wait; 0 or less once an action can be done.
	 */
	private int minutesLeft() {
		// For example, a 60-minute delay with 45 minutes passed leaves 15; 70 minutes passed gives
		// -10, which counts as ready.
		return MyApp.getConstants().CARE_DELAY_MINUTES - new Utils().getAge(careTime, "minute");
	}

	@Override
	ListAdapter createAdapter() {
		Action[] actions = MyApp.getConstants().getCareActionList();
		Item[] items = new Item[actions.length];
		// Each action's award is carried in the Item price slot so that getView can read it back.
		for (int i = 0; i < actions.length; i++)
			items[i] = new Item(actions[i].getId(), actions[i].getName(), actions[i].getAward(), actions[i].getResId());
		// The format is chosen once, when the adapter is built; while waiting it is empty, so
		// every description is blank.
		String award = minutesLeft() > 0 ? "" : getString(R.string.plusxpoints);
		return new ItemListAdapter(items, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Clears the check image and fills the description from the award format and the
				// award held in the price slot.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.imgCheck)).setImageDrawable(null);
				((TextView) row.findViewById(R.id.lblItemDescription)).setText(String.format(award, items[position].getPrice()));
				return row;
			}
		};
	}

	@Override
	void onRowClick(int position) {
		// Reloads first so that the wait check and the sums use the stored score, XP and care
		// time.
		loadFreshPrefs();
		// The row position indexes the action list directly, in the same order createAdapter used.
		Action action = MyApp.getConstants().getCareActionList()[position];
		int minutesLeft = minutesLeft();
		if (minutesLeft > 0) {
			playSoundsAsync(R.raw.generic_failure);
			Toast.makeText(this, String.format(getString(R.string.carewaitxminutes), minutesLeft), Toast.LENGTH_SHORT).show();
			return;
		}
		// One apply stores all four values, so score and XP rise by the same award; score 10, XP
		// 12 and award 3 give 13 and 15.
		getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit()
				.putString("SCORE", Integer.toString(currentScore + action.getAward()))
				.putString("XP", Integer.toString(currentXp + action.getAward()))
				.putString("CARE_TIME", Long.toString(new Date().getTime()))
				.putString("LAST_ACTION_ID", Integer.toString(action.getId())).apply();
		playSoundsAsync(action.getSoundResId());

		// The steps animation covers the screen for a few seconds.
		ImageView imgViewSteps = new ImageView(this);
		// The steps resource must be an animation drawable, because the background is cast to
		// AnimationDrawable below.
		imgViewSteps.setBackgroundResource(action.getStepsResId());
		addContentView(imgViewSteps, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((AnimationDrawable) imgViewSteps.getBackground()).start();
		// Removed after 3000 ms from the parent that addContentView gave it.
		imgViewSteps.postDelayed(() -> ((ViewGroup) imgViewSteps.getParent()).removeView(imgViewSteps), 3000);

		Toast.makeText(this, action.getName() + " " + String.format(getString(R.string.plusxpoints), action.getAward()),
				Toast.LENGTH_SHORT).show();
		// Runs after the edit, so any reread of the preferences sees the new values.
		loadUser();
	}
}
