package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app name and a short text.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
