/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

/**
 * A member of an object or block: a variable or a function.
 */
public interface IObjectMember {

	String getName();

	boolean isStatic();

	/** The deprecation text, or null when the member is not deprecated. */
	String getDeprecated();
}
