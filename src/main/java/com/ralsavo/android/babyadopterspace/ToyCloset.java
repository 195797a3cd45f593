/*
 * Shows which toys are owned by reading the TOY_STATUS bit mask from preferences each time the
 * screen resumes, so purchases made elsewhere appear on return. It prints the count of owned toys
 * out of the whole toy list and shows the empty label when no bit is set. It then fills three
 * shelves from the three toy group lists.
 */
package com.ralsavo.android.babyadopterspace;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Item;

/**
 * The owned toys (TOY_STATUS bits), each on the shelf of its group.
 */
public class ToyCloset extends MenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toycloset);
		View btnMenu = findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(v -> openOptionsMenu());
		btnMenu.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TOY_STATUS is stored as a decimal string of a bit mask. Integer.bitCount then gives the
		// owned count; for example, a status of 5 (binary 101) counts as 2 toys.
		int toyStatus = Integer.parseInt(getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).getString("TOY_STATUS", "0"));
		((TextView) findViewById(R.id.lblStatus)).setText(String.format(getString(R.string.xofytoys),
				Integer.bitCount(toyStatus), MyApp.getConstants().getToyList().length));
		findViewById(R.id.lblNoToys).setVisibility(toyStatus == 0 ? View.VISIBLE : View.GONE);
		drawShelf(R.id.shelf1, MyApp.getConstants().getToyGroup1List(), toyStatus);
		drawShelf(R.id.shelf2, MyApp.getConstants().getToyGroup2List(), toyStatus);
		drawShelf(R.id.shelf3, MyApp.getConstants().getToyGroup3List(), toyStatus);
	}

	private void drawShelf(int shelfId, Item[] toys, int toyStatus) {
		ViewGroup shelf = (ViewGroup) findViewById(shelfId);
		// Clearing first keeps each resume from adding the same toys again.
		shelf.removeAllViews();
		for (Item toy : toys) {
			if ((toyStatus & toy.getId()) != 0) {
				TextView lblToy = new TextView(this);
				lblToy.setText(toy.getName());
				lblToy.setTextColor(ContextCompat.getColor(this, R.color.text));
				lblToy.setGravity(Gravity.CENTER);
				lblToy.setPadding(8, 8, 8, 8);
				lblToy.setCompoundDrawablesWithIntrinsicBounds(0, toy.getResId(), 0, 0);
				shelf.addView(lblToy);
			}
		}
	}
}
