/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import org.mozilla.javascript.parser.model.IDefinedVariable;

public class DefinedVariable extends DefinedMember implements IDefinedVariable {

	public DefinedVariable(String name, String type, boolean isStatic, String deprecated, String documentation) {
		super(name, type, isStatic, deprecated, documentation);
	}
}
