/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree;

/**
 * The instructions of a program, under one root.
 */
public class JSSyntaxTree {
	private JSInstruction root;

	public JSSyntaxTree(JSInstruction root) {
		this.root = root;
	}

	public JSInstruction getRoot() {
		return root;
	}
}
