/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedParameter;
import org.mozilla.javascript.parser.model.internal.DefinedParameter;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;

/**
 * A function of the script, or the whole program when it has no parent. Its scope maps the names
 * declared in it to their members.
 */
public class JSFunctionDeclaration extends JSInstruction implements IDefinedFunction {
	private String name;
	private List parameters = new ArrayList();
	private String returnType;
	private Map scope = new LinkedHashMap();

	public JSFunctionDeclaration(JSProgram program, JSToken firstToken, String name) {
		super(program, "function", firstToken);
		this.name = name;
	}

	public Map getScope() {
		return scope;
	}

	public void addParameter(String parameter) {
		parameters.add(new DefinedParameter(parameter, null, true));
	}

	/** Sets the return type given by a cast comment. */
	public void setReturnType(String type) {
		returnType = type;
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
		return getReturnType();
	}

	public String getReturnType() {
		return returnType == null ? "Object" : returnType;
	}

	public String getDocumentation() {
		return null;
	}

	public int getParameterLength() {
		return parameters.size();
	}

	public IDefinedParameter getParameter(int index) {
		return (IDefinedParameter) parameters.get(index);
	}

	protected String describe() {
		if (getParent() == null)
			return "program";
		StringBuffer sb = new StringBuffer("function ").append(name == null ? "" : name).append('(');
		for (int i = 0; i < parameters.size(); i++)
			sb.append(i > 0 ? ", " : "").append(getParameter(i).getName());
		return sb.append(')').toString();
	}
}
