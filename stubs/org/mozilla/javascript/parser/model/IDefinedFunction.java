/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

public interface IDefinedFunction extends IObjectMember {

	/** The name of the return type, as getReturnType. */
	String getType();

	String getReturnType();

	String getDocumentation();

	int getParameterLength();

	IDefinedParameter getParameter(int index);
}
