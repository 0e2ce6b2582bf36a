/*
 * Builds, on first demand, the content assistants contributed to the
 * "com.gartaro.jseditor.contentassistant" extension point, and later calls reuse that array.
 */
package com.gartaro.jseditor.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * Factory for content assistants
 * 
 */

public class JSContentAssistantExtensionFactory {

	/**
	 * Null until init runs; getJSContentAssistants calls init whenever it finds null here.
	 */
	public static IJSContentAssistant[] contentAssistantExtensions = null;

	/** initialize for the first time */
	public static void init() {
		IExtension[] exts = Platform.getExtensionRegistry()
				.getExtensionPoint("com.gartaro.jseditor.contentassistant")
				.getExtensions();
		List ca = new ArrayList();

		for (int i = 0; i < exts.length; i++) {
			IConfigurationElement[] configs = exts[i]
					.getConfigurationElements();

			for (int j = 0; j < configs.length; j++) {

				try {
					// Each configuration element's "class" attribute names the assistant to
					// instantiate; an element that fails to load is printed and skipped, and the
					// others still load.
					Object obj = configs[j].createExecutableExtension("class");

					ca.add(obj);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}

		// The typed toArray throws ArrayStoreException if any contributed object is not an
		// IJSContentAssistant.
		contentAssistantExtensions = (IJSContentAssistant[]) ca
				.toArray(new IJSContentAssistant[ca.size()]);
	}

	/** Returns all of the content assistants */
	public static IJSContentAssistant[] getJSContentAssistants() {

		if (contentAssistantExtensions == null)
			init();

		return contentAssistantExtensions;
	}
}
