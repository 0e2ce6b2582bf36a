package com.gartaro.jseditor.preferences;

import com.gartaro.jseditor.JSEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class JSPreferencesInitializer extends AbstractPreferenceInitializer {

	/**
	 * Defaults must lie within the page's choices: 700 falls inside the 100 to 10000 scale, and
	 * "warning" and "ignore" are combo values.
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = JSEditorPlugin.getDefault().getPreferenceStore();
		store.setDefault(JSPreferencesConstants.P_WAIT_TIME, 700);
		store.setDefault(JSPreferencesConstants.P_SHOW_WARNINGS, true);
		store.setDefault("assignment-in-condition-or-expression", "warning");		
		store.setDefault("use-undefined-variable", "ignore");
	}
}
