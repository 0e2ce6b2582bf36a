/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.List;

/**
 * An object prototype: its static and instance members.
 */
public interface IDefinedObject {

	String getName();

	String getDescription();

	/** The IObjectMembers. */
	List getMembers();

	boolean isObjectHidden();

	boolean getObjectHasStatic();
}
