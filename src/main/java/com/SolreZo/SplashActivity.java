/*
 * Decides the first screen at launch: when the saved preferences hold both a name and a password
 * key it opens the profile screen at once, and otherwise it shows the splash layout for one second
 * before opening the home screen. It also clears the pending notification text on each launch.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {
	SharedPreferences sharedpreferences;
	/**
	 * Created with the activity on the main thread, so the delayed runnable runs there and
	 * onDestroy can clear it.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_layout);
        
        NotifyApp.setPendingNotificationsText("");
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        
		if (sharedpreferences.contains("nameKey") && sharedpreferences.contains("passwordKey")) {
				Intent i = new Intent(this, ProfileActivity.class);
				// finish only marks the activity to close, so the startActivity call below still
				// opens the profile screen.
				finish();
				startActivity(i);
		}else{
		    
		    handler.postDelayed(new Runnable(){
		        public void run() {
		            /* Open the home screen after the splash delay. */
		            Intent i = new Intent(SplashActivity.this,HomeScreenActivity.class);
		            SplashActivity.this.startActivity(i);
		            SplashActivity.this.finish();
		        }
		    }, 1000);
		}
		 
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash screen before the delay opens nothing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
