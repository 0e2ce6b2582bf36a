/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions.exprparts;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IObjectMember;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSExpressionPart;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSFunctionDeclaration;

/**
 * A part of a chain that is no name: a literal (its kind is the name of its type), new X(...), a
 * call (...), an index [...], a parenthesis, this or null.
 */
public class JSExpressionChain extends JSInstruction {
	private String kind;

	public JSExpressionChain(JSProgram program, String kind, JSToken firstToken) {
		super(program, kind, firstToken);
		this.kind = kind;
	}

	/** The object this part evaluates to, or null when unknown. */
	public IDefinedObject getChainObject() {
		if (kind.equals("new"))
			return getChildren().isEmpty() ? null : ((JSExpressionPart) getChildren().get(0)).getChainObject();
		if (kind.equals("call")) {
			JSInstruction prev = ((JSExpressionPart) getParent()).getPreviousInChain(this);
			IObjectMember m = prev instanceof JSNameChain ? ((JSNameChain) prev).getMember() : null;
			if (prev instanceof JSFunctionDeclaration)
				m = (IObjectMember) prev;
			return m instanceof IDefinedFunction
					? program.getObjectModel().getObjectPrototype(((IDefinedFunction) m).getReturnType())
					: null;
		}
		return program.getObjectModel().getObjectPrototype(kind);
	}
}
