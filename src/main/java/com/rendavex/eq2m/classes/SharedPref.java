/*
 * Static getters and setters over one SharedPreferences hold the anonymous-data opt-in, the
 * current character id and two widget settings that TimerService reads. The static sharedPref must
 * be assigned before any call, or each method throws NullPointerException.
 */
package com.rendavex.eq2m.classes;

import android.content.SharedPreferences;

public class SharedPref {
    
    public static SharedPreferences sharedPref;

    public static boolean getSendAnnonData() {
    	return sharedPref.getBoolean("send_anon_data", true);
    }
    public static void setSendAnnonData(boolean value) {
    	// commit writes synchronously before returning; its success result is ignored.
    	sharedPref.edit().putBoolean("send_anon_data", value).commit();
    }
    
    public static String getCurrentCharacterID() {
    	return sharedPref.getString("currentCharacterID", "");
    }
    public static void setCurrentCharacterID(String value) {
    	sharedPref.edit().putString("currentCharacterID", value).commit();
    }
   
    public static String getWidgetSignatureURL() {
    	return sharedPref.getString("widgetSignatureURL", "");
    }
    public static void setWidgetSignatureURL(String value) {
    	sharedPref.edit().putString("widgetSignatureURL", value).commit();
    }
    
    public static boolean getWidgetUpdate() {
    	return sharedPref.getBoolean("widgetUpdate", false);
    }
    public static void setWidgetUpdate(boolean value) {
    	sharedPref.edit().putBoolean("widgetUpdate", value).commit();
    }
    
}
