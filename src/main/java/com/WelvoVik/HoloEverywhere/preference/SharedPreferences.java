package com.WelvoVik.HoloEverywhere.preference;

/**
 * HoloEverywhere's shared preferences type, named by Base.
 */
public interface SharedPreferences extends android.content.SharedPreferences {
}
