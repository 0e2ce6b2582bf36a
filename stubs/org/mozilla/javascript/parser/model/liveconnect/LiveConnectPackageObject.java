/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.liveconnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.parser.model.IDefinedObject;

/**
 * A Java package reached from script, as java.util or Packages.java.util.
 */
public class LiveConnectPackageObject implements IDefinedObject {
	private static final List ROOTS = Arrays.asList(new String[] { "Packages", "java", "javax", "org", "com", "net", "edu" });
	private String name;

	public LiveConnectPackageObject(String name) {
		this.name = name;
	}

	/**
	 * The package a top-level name stands for, or null when it is no package root.
	 */
	public static LiveConnectPackageObject forRoot(String name) {
		if (!ROOTS.contains(name))
			return null;
		return new LiveConnectPackageObject(name.equals("Packages") ? "" : name);
	}

	/**
	 * The class of that name in this package when one is found, else the sub-package.
	 */
	public IDefinedObject getChild(String child) {
		String full = name.length() == 0 ? child : name + "." + child;
		try {
			return new LiveConnectClassObject(Class.forName(full, false, getClass().getClassLoader()));
		} catch (Throwable e) {
			return new LiveConnectPackageObject(full);
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return "Java package " + name;
	}

	public List getMembers() {
		return new ArrayList();
	}

	public boolean isObjectHidden() {
		return false;
	}

	public boolean getObjectHasStatic() {
		return false;
	}
}
