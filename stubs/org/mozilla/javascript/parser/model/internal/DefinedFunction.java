/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model.internal;

import java.util.List;

import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedParameter;

public class DefinedFunction extends DefinedMember implements IDefinedFunction {
	private List parameters;

	public DefinedFunction(String name, String returnType, boolean isStatic, String deprecated, String documentation,
			List parameters) {
		super(name, returnType, isStatic, deprecated, documentation);
		this.parameters = parameters;
	}

	public String getReturnType() {
		return getType();
	}

	public int getParameterLength() {
		return parameters.size();
	}

	public IDefinedParameter getParameter(int index) {
		return (IDefinedParameter) parameters.get(index);
	}
}
