/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions.exprparts;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;

/**
 * A regular expression literal.
 */
public class JSRegExpChain extends JSExpressionChain {

	public JSRegExpChain(JSProgram program, JSToken token) {
		super(program, "RegExp", token);
	}
}
