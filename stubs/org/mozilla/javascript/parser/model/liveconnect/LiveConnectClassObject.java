/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.liveconnect;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.parser.model.IDefinedObject;

/**
 * A Java class reached from script, as java.util.HashMap.
 */
public class LiveConnectClassObject implements IDefinedObject {
	private Class javaClass;

	public LiveConnectClassObject(Class javaClass) {
		this.javaClass = javaClass;
	}

	public String getName() {
		return javaClass.getName();
	}

	public String getDescription() {
		return "Java class " + javaClass.getName();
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
