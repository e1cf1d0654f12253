/*
 * Inflates the splash layout with attachToRoot false, because the fragment manager adds the
 * returned view to the container itself.
 */
package com.rendavex.eq2m;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Launch screen content. Its accept button calls LaunchActivity.onAcceptEulaClick.
 */
public class SplashFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
}
