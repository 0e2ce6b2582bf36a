/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;

/**
 * A node of the syntax tree, covering the tokens from its first to its last one.
 */
public class JSInstruction {
	protected JSProgram program;
	private String kind;
	private JSInstruction parent;
	private List children = new ArrayList();
	private JSToken firstToken;
	private JSToken lastToken;

	public JSInstruction(JSProgram program, String kind, JSToken firstToken) {
		this.program = program;
		this.kind = kind;
		this.firstToken = firstToken;
		this.lastToken = firstToken;
	}

	public void add(JSInstruction child) {
		child.parent = this;
		children.add(child);
	}

	public void setLastToken(JSToken token) {
		if (token.getOffset() >= firstToken.getOffset())
			lastToken = token;
	}

	public JSInstruction getParent() {
		return parent;
	}

	public List getChildren() {
		return children;
	}

	public JSToken getFirstToken() {
		return firstToken;
	}

	public JSToken getLastToken() {
		return lastToken;
	}

	public int getOffset() {
		return firstToken.getOffset();
	}

	public int getLength() {
		return lastToken.getOffset() + lastToken.getLength() - firstToken.getOffset();
	}

	/** The model's deprecation text when the instruction names a deprecated member, else null. */
	public String getDeprecatedText() {
		return null;
	}

	/** Whether the instruction names a static member. */
	public boolean isStaticlyCalled() {
		return false;
	}

	protected String describe() {
		return kind;
	}

	/**
	 * An indented dump of this instruction and those under it.
	 */
	public String printVisit(int indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++)
			sb.append("  ");
		sb.append(describe()).append(" [").append(getOffset()).append(',').append(getOffset() + getLength()).append("]\n");
		for (int i = 0; i < children.size(); i++)
			sb.append(((JSInstruction) children.get(i)).printVisit(indent + 1));
		return sb.toString();
	}
}
