/*
 * Checks the plugin's preference defaults, image registry and message strings. It also checks that
 * the preference page writes its problem settings to the store, so that a document created
 * afterwards reports and annotates problems accordingly. The three preference keys a test can
 * change are reset to their defaults after each test.
 */
package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.JSEditorPlugin;
import com.gartaro.jseditor.Messages;
import com.gartaro.jseditor.preferences.JSPreferencePage;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

public class PluginTest {

	private IPreferenceStore store = JSEditorPlugin.getDefault().getPreferenceStore();

	@After
	public void restoreDefaults() {
		store.setToDefault("showWarnings");
		store.setToDefault("assignment-in-condition-or-expression");
		store.setToDefault("use-undefined-variable");
	}

	@Test
	public void pluginStartsWithDefaultsImagesAndMessages() throws Exception {
		assertNotNull(JSEditorPlugin.getDefault());
		assertEquals(700, store.getDefaultInt("waitTime"));
		assertTrue(store.getDefaultBoolean("showWarnings"));
		assertEquals("warning", store.getDefaultString("assignment-in-condition-or-expression"));
		assertNotNull(JSEditorPlugin.getDefault().getImageRegistry().get("MM"));
		Field[] fields = Messages.class.getFields();
		// NLS gives any message with no loaded text a missing-message placeholder, so this loop
		// proves every public field of Messages was loaded.
		for (int i = 0; i < fields.length; i++)
			assertFalse(fields[i].getName(), ((String) fields[i].get(null)).startsWith("NLS missing message"));
	}

	@Test
	public void preferencePageStoresItsFieldsForDocumentsOpenedAfter() {
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		JSPreferencePage page = new JSPreferencePage();
		page.init(PlatformUI.getWorkbench());
		page.createControl(shell);
		// The page has exactly two combos. The second sets the use-undefined-variable rule, as the
		// store check below shows.
		List combos = Util.find(page.getControl(), Combo.class, new java.util.ArrayList());
		assertEquals(2, combos.size());
		select((Combo) combos.get(1), Messages.JSPreferencePage_error);
		Iterator i = Util.find(page.getControl(), Button.class, new java.util.ArrayList()).iterator();
		while (i.hasNext()) {
			Button b = (Button) i.next();
			// Buttons are found by their label. A Selection event is sent because setSelection
			// alone notifies no listener.
			if (Messages.JSPreferencePage_showWarnings.equals(b.getText())) {
				b.setSelection(false);
				b.notifyListeners(SWT.Selection, null);
			}
		}
		// performOk writes the field values into the store; the shell is disposed only after that.
		assertTrue(page.performOk());
		shell.dispose();
		assertEquals("error", store.getString("use-undefined-variable"));
		assertFalse(store.getBoolean("showWarnings"));

		// The new widget's document reads the changed store. Both problems are still found, but
		// only the error becomes an annotation because warnings are hidden.
		JSSourceViewerWidget widget = Util.widget("if (a = 1) { undefinedName(); }");
		JSDocument doc = Util.doc(widget);
		assertEquals(2, doc.getProgram().getProblems().size());
		List errors = Util.annotations(widget.getAnnotationModel(), JSDocument.ERROR_ANNOTATION);
		assertEquals("[Use of undefined variable undefinedName]", errors.toString());
		assertTrue(Util.annotations(widget.getAnnotationModel(), JSDocument.WARNING_ANNOTATION).isEmpty());
		widget.getControl().getShell().dispose();
	}

	private static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, null);
	}
}
