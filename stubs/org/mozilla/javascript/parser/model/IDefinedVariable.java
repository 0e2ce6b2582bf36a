/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

public interface IDefinedVariable extends IObjectMember {

	/** The name of the variable's type. */
	String getType();

	String getDocumentation();
}
