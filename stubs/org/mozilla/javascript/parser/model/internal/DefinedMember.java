/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import org.mozilla.javascript.parser.model.IObjectMember;

/**
 * What variables and functions of the model have in common.
 */
public abstract class DefinedMember implements IObjectMember {
	private String name;
	private String type;
	private boolean isStatic;
	private String deprecated;
	private String documentation;

	public DefinedMember(String name, String type, boolean isStatic, String deprecated, String documentation) {
		this.name = name;
		this.type = type;
		this.isStatic = isStatic;
		this.deprecated = deprecated;
		this.documentation = documentation;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public String getDeprecated() {
		return deprecated;
	}

	public String getDocumentation() {
		return documentation;
	}
}
