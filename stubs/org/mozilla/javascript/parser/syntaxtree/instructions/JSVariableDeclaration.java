/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IDefinedVariable;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;

/**
 * A variable declared with var. Its type comes from a cast comment, else from its initializer.
 */
public class JSVariableDeclaration extends JSInstruction implements IDefinedVariable {
	private String name;
	private String castType;
	private JSExpressionPart initializer;
	private String type;

	public JSVariableDeclaration(JSProgram program, JSToken nameToken, String castType) {
		super(program, "var", nameToken);
		this.name = program.getTokenString(nameToken);
		this.castType = castType;
	}

	/** Sets the initializer when it is a single chain. */
	public void setInitializer(JSExpressionPart initializer) {
		this.initializer = initializer;
	}

	public String getName() {
		return name;
	}

	public boolean isStatic() {
		return false;
	}

	public String getDeprecated() {
		return null;
	}

	public String getType() {
		if (type == null) {
			// set first, so an initializer that refers to this variable ends the recursion
			type = castType != null ? castType : "Object";
			IDefinedObject obj = castType == null && initializer != null ? initializer.getChainObject() : null;
			if (obj != null)
				type = obj.getName();
		}
		return type;
	}

	public String getDocumentation() {
		return null;
	}

	protected String describe() {
		return "var " + name + " : " + getType();
	}
}
