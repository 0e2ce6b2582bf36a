/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import org.mozilla.javascript.parser.model.IDefinedParameter;

public class DefinedParameter implements IDefinedParameter {
	private String name;
	private String type;
	private boolean required;

	public DefinedParameter(String name, String type, boolean required) {
		this.name = name;
		this.type = type;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}
}
