package com.WelvoVik.HoloEverywhere;

import android.content.Context;

/**
 * HoloEverywhere's layout inflater type, named by Base.
 */
public abstract class LayoutInflater extends android.view.LayoutInflater {

	protected LayoutInflater(Context context) {
		super(context);
	}
}
