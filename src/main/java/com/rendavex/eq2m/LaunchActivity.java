package com.rendavex.eq2m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Shows the splash, then hands off to MainActivity.
 */
public class LaunchActivity extends EQ2MActivity {
    private Handler mHandler;
    private boolean mSplashDisplayed;

    public void onAcceptEulaClick(View v) {
        mHandler.removeCallbacksAndMessages(null);
        showMain();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_launch);
        
        mHandler = new Handler();
        // A non-null state means the activity was recreated, for example by a rotation. The
        // splash was displayed already, so MainActivity opens at once.
        mSplashDisplayed = state != null;
        
        try{
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        if (!mSplashDisplayed) {
	            ft.add(R.id.launch_fragments, new SplashFragment());
	            // After 3500 ms (3.5 s) MainActivity is opened.
	            mHandler.postDelayed(new Runnable() {
	                
					@Override
					public void run() {
	                    mSplashDisplayed = true;
	                    showMain();
	                }
	            }, 3500);
	        	ft.commit();
	        } else {
	            showMain();
	        }
        }catch(Exception e){
        	showMain();
        }
    }

    /**
     * The pending timer goes with the screen, so it opens nothing after Back or a rotation.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * finish() keeps this screen off the back stack.
     */
    private void showMain() {
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
}
