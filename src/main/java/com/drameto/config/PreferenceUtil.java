/*
 * Keeps two boolean flags in the app's default SharedPreferences under the keys push and isfirst,
 * storing each as the int 1 or 0. getInstance builds one shared object from the first Context it
 * receives. The public constructor can still create separate objects, and they read the same
 * store.
 */
package com.drameto.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	private final String ISFIRST = "isfirst";
	private final String PUSH = "push";
	public SharedPreferences preference;
	private static PreferenceUtil instance;

	public PreferenceUtil(Context context) {
		this.preference = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}
	
	public void setPush(boolean push) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putInt(PUSH, boolean2int(push));
		editor.commit();
	}

	public boolean getPush() {
		// A missing key defaults to 1, so both flags read as true until they are first set.
		return int2boolean(this.preference.getInt(PUSH, 1));
	}
	
	public void setFirst(boolean first) {
		SharedPreferences.Editor editor = this.preference.edit();
		editor.putInt(ISFIRST, boolean2int(first));
		editor.commit();
	}

	public boolean getFirst() {
		return int2boolean(this.preference.getInt(ISFIRST, 1));
	}

	private boolean int2boolean(int tag) {
		return tag != 0;
	}

	private int boolean2int(boolean tag) {
		return tag ? 1 : 0;
	}

}
