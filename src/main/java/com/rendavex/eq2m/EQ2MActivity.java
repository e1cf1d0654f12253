/*
 * Base activity for the app's screens. Each onCreate reloads the default shared preferences and
 * reads the analytics opt-in into a static flag that all activities share. Every Flurry call here,
 * including the static event and error helpers that other classes use, runs only while that flag
 * is true. A session starts only when LaunchActivity is created and ends only when MainActivity is
 * destroyed.
 */
package com.rendavex.eq2m;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.rendavex.eq2m.classes.SharedPref;

import org.joda.time.DateTime;

public class EQ2MActivity extends SherlockFragmentActivity {
	/**
	 * Overwritten with the local class name by each activity's onCreate, so it names the most
	 * recently created activity.
	 */
	public static String TAG = EQ2MActivity.class.getName();
	private static boolean flurryEnabled = true;
	private long durationStart = 0;

	public static boolean isFlurryEnabled() {
		return flurryEnabled;
	}
	public static void setFlurryEnabled(boolean en) {
		flurryEnabled = en;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be assigned before getSendAnnonData is read on the next line.
		SharedPref.sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    flurryEnabled = SharedPref.getSendAnnonData();

		TAG = this.getLocalClassName();

		if (this instanceof LaunchActivity) {
			if (flurryEnabled) {
			FlurryAgent.onStartSession(EQ2MActivity.this, "YOUR_FLURRY_API_KEY");
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			}
		}
	}
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
       super.onStop();
    }
    @Override
	protected void onPause() {
		super.onPause();
	}
    @Override
    protected void onResume() {
        super.onResume();
    	// Time of the most recent resume in epoch milliseconds; getStartTime returns 0 until the
    	// first resume.
    	durationStart = DateTime.now().getMillis();
        if (flurryEnabled) {
        FlurryAgent.onPageView();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this instanceof MainActivity) {
        	if (flurryEnabled) {
        	FlurryAgent.onEndSession(EQ2MActivity.this);
        	}
        }
        
    }
    
    public static void onFlurryEvent(String event) {
    	if (flurryEnabled) {
    	FlurryAgent.logEvent(event);
    	}
    }
    
    public static void onFlurryError(String className, String methodName, String errorMessage) {
    	if (flurryEnabled) {
    	FlurryAgent.onError(className, methodName, errorMessage);
    	}
    }
    
    public long getStartTime () {
    	return durationStart;
    }
	public void logConsole(String msg) {
	}
	
	

}
