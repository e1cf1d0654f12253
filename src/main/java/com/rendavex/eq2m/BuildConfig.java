package com.rendavex.eq2m;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
