package com.gartaro.jseditor;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleActivator;

/**
 * The main plugin class to be used in the desktop.
 */
public class JSEditorPlugin extends AbstractUIPlugin implements BundleActivator {

    /**
     * The constructor.
     */
    public JSEditorPlugin() {
        super();
        ctrInit();
    }

    private void ctrInit() {
        // Each construction replaces the shared instance; getDefault returns null until a plugin
        // has been constructed.
        plugin = this;
        try {

            resourceBundle = ResourceBundle
                    .getBundle("com.gartaro.jseditor.JSEditorPluginResources");

        } catch (MissingResourceException x) {
            // A missing bundle is tolerated; getResourceString then returns the key itself.
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static JSEditorPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = JSEditorPlugin.getDefault()
                .getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    protected void initializeImageRegistry(ImageRegistry reg) {
        try {
            URL installURL = this.getBundle().getEntry("/icons/jsobj16/mm.gif");
            ImageDescriptor descriptor = ImageDescriptor
                    .createFromURL(installURL);
            // Images are looked up from the registry under the key MM.
            reg.put("MM", descriptor);
        } catch (Exception e) {
            // Any failure while loading the icon is only printed, and the registry is left without
            // an MM entry.
            System.out.println("No soup for you!");
        }
    }

    //The shared instance.
    private static JSEditorPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;

}
