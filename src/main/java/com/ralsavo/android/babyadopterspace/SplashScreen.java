package com.ralsavo.android.babyadopterspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Splash screen to show before actual app.
 */
public class SplashScreen extends Activity {	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		this.setContentView(R.layout.splash);

		// Waiting on a separate thread keeps the UI thread free while the splash is shown.
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int wait = 0;
					// 30 sleeps of 100 ms give roughly 3 seconds.
					while (wait < 3000) {
						sleep(100);
						wait+=100;
					}
				}
				catch(InterruptedException e) {
					// Interrupted: go on to Main right away.
				} finally {
					// The finally block means Main starts whether the wait ends normally or is
					// interrupted, unless the user has left the splash or it was rebuilt, for
					// example on rotation, whose new thread starts Main instead.
					if (!SplashScreen.this.isFinishing() && !SplashScreen.this.isDestroyed()) {
						SplashScreen.this.finish();
						Intent myIntent = new Intent();
						myIntent.setClassName(SplashScreen.this.getPackageName(), SplashScreen.this.getPackageName() + ".Main");
						startActivity(myIntent);
					}
				}
			}
		};
		splashThread.start();
	}
}
