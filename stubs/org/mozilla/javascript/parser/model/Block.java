/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.ArrayList;
import java.util.List;

public class Block implements IBlock {
	private IBlock parent;
	private List members = new ArrayList();

	public Block(IBlock parent) {
		this.parent = parent;
	}

	public void addMember(IObjectMember member) {
		members.add(member);
	}

	/**
	 * The members of this block followed by those of its parents.
	 */
	public List getMembers() {
		List ret = new ArrayList(members);
		if (parent != null)
			ret.addAll(parent.getMembers());
		return ret;
	}
}
