/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import org.mozilla.javascript.parser.model.IDefinedVariable;

public class InternalModelBuilder {

	public static IDefinedVariable createDefinedVariable(String name, String type) {
		return new DefinedVariable(name, type, false, null, null);
	}
}
