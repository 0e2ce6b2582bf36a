/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions;

import java.util.List;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSExpressionChain;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSNameChain;

/**
 * A chain such as a.b(c)[d]: its children are the parts of the chain, in order.
 */
public class JSExpressionPart extends JSInstruction {

	public JSExpressionPart(JSProgram program, JSToken firstToken) {
		super(program, "chain", firstToken);
	}

	/**
	 * The part before the given one, or null for the first.
	 */
	public JSInstruction getPreviousInChain(JSInstruction part) {
		int i = getChildren().indexOf(part);
		return i > 0 ? (JSInstruction) getChildren().get(i - 1) : null;
	}

	/**
	 * The object the whole chain evaluates to, or null when unknown.
	 */
	public IDefinedObject getChainObject() {
		List parts = getChildren();
		return parts.isEmpty() ? null : chainObjectOf((JSInstruction) parts.get(parts.size() - 1));
	}

	public IDefinedObject chainObjectOf(JSInstruction part) {
		if (part instanceof JSNameChain)
			return ((JSNameChain) part).getChainObject();
		if (part instanceof JSExpressionChain)
			return ((JSExpressionChain) part).getChainObject();
		if (part instanceof JSFunctionDeclaration)
			return program.getObjectModel().getObjectPrototype("Function");
		return null;
	}
}
