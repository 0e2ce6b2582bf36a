/*
 * Holds the translated user-interface strings for the editor's preference page, viewer widgets,
 * outline, hover and completions. When the class loads, its static block has NLS fill each public
 * static field from the messages bundle, matching field names to keys.
 */
package com.gartaro.jseditor;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.gartaro.jseditor.messages"; //$NON-NLS-1$

    private Messages() {
        // Do not instantiate
    }

    /**
     * Each field name must match a key in the bundle, since NLS pairs fields and keys by name.
     */
    public static String JSPreferencePage_editorPreferences;
    public static String JSPreferencePage_validationDelay;
    public static String JSPreferencePage_showWarnings;
    public static String JSPreferencePage_complianceLevel;
    public static String JSPreferencePage_error;
    public static String JSPreferencePage_warning;
    public static String JSPreferencePage_ignore;
    public static String JSPreferencePage_assignment;
    public static String JSPreferencePage_undefined;

    public static String JSSourceViewer_jobName;
    public static String JSSourceViewerWidget_label;
    public static String JSSourceViewerWidget_tooltip;
    public static String JSSourceViewerWidget_description;
    public static String JSModelOutline_text;
    public static String JSDeprecationHover_deprecated;
    public static String CastCompletions_contextMessage;
    public static String CastCompletions_displayMessage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
