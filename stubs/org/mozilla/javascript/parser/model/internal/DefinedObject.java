/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IObjectMember;

public class DefinedObject implements IDefinedObject {
	private String name;
	private String description;
	private boolean hidden;
	private List members = new ArrayList();

	public DefinedObject(String name, String description, boolean hidden) {
		this.name = name;
		this.description = description;
		this.hidden = hidden;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List getMembers() {
		return members;
	}

	public boolean isObjectHidden() {
		return hidden;
	}

	public boolean getObjectHasStatic() {
		Iterator i = members.iterator();
		while (i.hasNext())
			if (((IObjectMember) i.next()).isStatic())
				return true;
		return false;
	}
}
