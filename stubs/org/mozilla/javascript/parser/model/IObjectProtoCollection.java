/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.List;

/**
 * The prototypes read from one API description.
 */
public interface IObjectProtoCollection {

	/** The IDefinedObjects. */
	List getObjectPrototypes();
}
