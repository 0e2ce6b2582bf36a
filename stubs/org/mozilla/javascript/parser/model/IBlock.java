/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.List;

/**
 * A set of members that a script sees as its own names.
 */
public interface IBlock {

	void addMember(IObjectMember member);

	List getMembers();
}
