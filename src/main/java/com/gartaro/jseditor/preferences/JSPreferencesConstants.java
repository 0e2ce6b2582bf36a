/*
 * Preference keys shared by the preference page and its initializer.
 */
package com.gartaro.jseditor.preferences;

public abstract class JSPreferencesConstants {
	public static final String P_WAIT_TIME = "waitTime";
	public static final String P_SHOW_WARNINGS = "showWarnings";
}
