/*
 * Lazily loads and caches the hover providers contributed to one extension point; the ruler hover
 * and the text hover both read this shared array.
 */
package com.gartaro.jseditor.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

public class JSHoverExtensionFactory {

	public static IJSHoverInformation[] hoverExtensions = null;
	
	public static void init() {
		IExtension[] exts = Platform.getExtensionRegistry().getExtensionPoint("com.gartaro.jseditor.annotationhover").getExtensions();
		List ca = new ArrayList();
		for (int i = 0; i < exts.length; i++) {
			IConfigurationElement[] configs = exts[i].getConfigurationElements();
			for (int j = 0; j < configs.length; j++) {
				try {
					// An element whose class fails to load is printed and skipped, so the
					// remaining providers still load.
					Object newObj = configs[j].createExecutableExtension("class");
					ca.add(newObj);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		// Every contributed class must implement IJSHoverInformation, or this typed toArray throws
		// ArrayStoreException.
		hoverExtensions = (IJSHoverInformation[])ca.toArray(new IJSHoverInformation[ca.size()]);
	}
	
	public static IJSHoverInformation[] getJSHoverAssistants() {
		// An empty array also counts as loaded, so an empty registry is not scanned again.
		if (hoverExtensions == null)
			init();
		return hoverExtensions;
	}
}
