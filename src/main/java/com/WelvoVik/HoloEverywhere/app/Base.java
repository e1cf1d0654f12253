package com.WelvoVik.HoloEverywhere.app;

import com.WelvoVik.HoloEverywhere.LayoutInflater;
import com.WelvoVik.HoloEverywhere.preference.SharedPreferences;

/**
 * getLayoutInflater returns HoloEverywhere's LayoutInflater and the preferences are
 * HoloEverywhere's SharedPreferences, not the android types.
 */
public interface Base {
    /**
     * @return Is force theme manager on
     */
    public boolean isForceThemeApply();

    /**
     * @return Is ABS Support enabled
     */
    public boolean isABSSupport();

    /**
     * This method returns a shared preferences object that can be used to
     * retrieve and modify values from the shared preferences.
     * 
     * @param name
     *            name of sharedpreferences
     * @param mode
     *            current mode
     * @return Shared preferences object
     */
    public SharedPreferences getSupportSharedPreferences(String name, int mode);
    
    /**
     * This method returns a layout inflater object support for HoloEverywhere.
     * 
     * @return Layout inflater object
     */
    public LayoutInflater getLayoutInflater();
}
