/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

public interface IDefinedParameter {

	String getName();

	/** The name of the parameter's type, or null for any type. */
	String getType();

	boolean isRequired();
}
