/*
 * Preference page that edits the editor's stored settings through field editors placed in two
 * titled groups: a validation delay with a warnings toggle, and compliance levels for two checks.
 * The constructor binds the plugin's preference store, and every field editor added here loads its
 * value from that store and saves back to it.
 */
package com.gartaro.jseditor.preferences;

import com.gartaro.jseditor.JSEditorPlugin;
import com.gartaro.jseditor.Messages;
import org.eclipse.jface.preference.ComboFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JSPreferencePage extends FieldEditorPreferencePage 
								implements IWorkbenchPreferencePage {

	public JSPreferencePage() {
		super(GRID);
		setPreferenceStore(JSEditorPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		Composite composite = getFieldEditorParent();
		

		// Each group spans two columns of the page grid and holds an inner panel with two equal
		// columns, in which the field editors lay out their labels and controls.
		Group editorGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		GridLayout editorGroupLayout = new GridLayout();
		editorGroupLayout.marginHeight = 4;
		editorGroupLayout.marginWidth = 4;
		editorGroup.setLayout(editorGroupLayout);
		editorGroup.setText(Messages.JSPreferencePage_editorPreferences);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		editorGroup.setLayoutData(gridData);
		
		Composite editorPanel = new Composite(editorGroup, SWT.NONE);
		GridLayout editorPanelLayout = new GridLayout(2, true);
		editorPanel.setLayout(editorPanelLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		editorPanel.setLayoutData(gridData);

		// The delay scale, stored under P_WAIT_TIME, runs from 100 to 10000 in steps of 50 and
		// moves by 200 per page step.
		addField(new ScaleFieldEditor(JSPreferencesConstants.P_WAIT_TIME, Messages.JSPreferencePage_validationDelay, editorPanel, 100, 10000, 50, 200));
		addField(new BooleanFieldEditor(JSPreferencesConstants.P_SHOW_WARNINGS, Messages.JSPreferencePage_showWarnings, editorPanel));
		
		Group complianceGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		GridLayout complianceGroupLayout = new GridLayout();
		complianceGroupLayout.marginHeight = 4;
		complianceGroupLayout.marginWidth = 4;
		complianceGroup.setLayout(complianceGroupLayout);
		complianceGroup.setText(Messages.JSPreferencePage_complianceLevel);
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		complianceGroup.setLayoutData(gridData);
		
		Composite compliancePanel = new Composite(complianceGroup, SWT.NONE);
		GridLayout compliancePanelLayout = new GridLayout(2, true);
		compliancePanel.setLayout(compliancePanelLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		compliancePanel.setLayoutData(gridData);

		// Each row pairs a displayed label with the value stored under the key, so only "error",
		// "warning" or "ignore" is saved; this key string must match the one
		// JSPreferencesInitializer gives a default.
		addField(new ComboFieldEditor("assignment-in-condition-or-expression", Messages.JSPreferencePage_assignment, 
				new String[][]{
						{Messages.JSPreferencePage_error, "error"}, //$NON-NLS-1$
						{Messages.JSPreferencePage_warning, "warning"}, //$NON-NLS-1$
						{Messages.JSPreferencePage_ignore, "ignore"} //$NON-NLS-1$
				}, 
				compliancePanel));
		// Same choices as above. JSPreferencesInitializer makes "ignore" its default.
		addField(new ComboFieldEditor("use-undefined-variable", Messages.JSPreferencePage_undefined, 
				new String[][]{
						{Messages.JSPreferencePage_error, "error"},
						{Messages.JSPreferencePage_warning, "warning"},
						{Messages.JSPreferencePage_ignore, "ignore"}
				}, 
				compliancePanel));

		
		// Recomputes the layout of the page's children now that both groups and their editors
		// exist.
		composite.layout();
	}


	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
}
