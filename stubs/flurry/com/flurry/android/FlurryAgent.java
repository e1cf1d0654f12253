package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics library: only the calls the app makes. It records each call in
 * memory and sends nothing.
 */
public final class FlurryAgent {
	private static final List<String> records = new ArrayList<String>();

	private FlurryAgent() {
	}

	private static synchronized void record(String entry) {
		records.add(entry);
	}

	/**
	 * The apiKey is ignored here; the real library uses it to identify the app's analytics
	 * project.
	 */
	public static void onStartSession(Context context, String apiKey) {
		record("startSession");
	}

	public static void onEndSession(Context context) {
		record("endSession");
	}

	public static void setLogEnabled(boolean enabled) {
		record("logEnabled " + enabled);
	}

	public static void setLogEvents(boolean enabled) {
		record("logEvents " + enabled);
	}

	public static void setLogLevel(int level) {
		record("logLevel " + level);
	}

	public static void onPageView() {
		record("pageView");
	}

	public static void logEvent(String event) {
		record("event " + event);
	}

	public static void onError(String errorId, String message, String errorClass) {
		record("error " + errorId + " " + message + " " + errorClass);
	}
}
