/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree.instructions.exprparts;

import java.util.Iterator;

import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IDefinedVariable;
import org.mozilla.javascript.parser.model.IObjectMember;
import org.mozilla.javascript.parser.model.JSObjectModel;
import org.mozilla.javascript.parser.model.liveconnect.LiveConnectPackageObject;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSExpressionPart;

/**
 * A name in a chain. The first name of a chain is a variable, an imported or global member, a
 * prototype (a static reference) or a Java package; a later one is a member of the object before it.
 */
public class JSNameChain extends JSInstruction {
	private String name;
	private boolean evaluated;
	private boolean resolved;
	private boolean staticReference;
	private IObjectMember member;
	private IDefinedObject chainObject;

	public JSNameChain(JSProgram program, JSToken token) {
		super(program, "name", token);
		name = program.getTokenString(token);
	}

	private void evaluate() {
		if (evaluated)
			return;
		evaluated = true;
		JSObjectModel model = program.getObjectModel();
		JSExpressionPart chain = (JSExpressionPart) getParent();
		JSInstruction prev = chain.getPreviousInChain(this);
		if (prev == null) {
			member = (IObjectMember) program.getVariables(this).get(name);
			if (member == null)
				member = model.findGlobal(name);
			if (member != null) {
				chainObject = model.getObjectPrototype(typeOf(member));
			} else if ((chainObject = model.getObjectPrototype(name)) != null && !chainObject.isObjectHidden()) {
				staticReference = true;
			} else {
				chainObject = LiveConnectPackageObject.forRoot(name);
			}
			resolved = member != null || chainObject != null;
			return;
		}
		IDefinedObject obj = chain.chainObjectOf(prev);
		if (obj instanceof LiveConnectPackageObject) {
			chainObject = ((LiveConnectPackageObject) obj).getChild(name);
		} else if (obj != null) {
			boolean statics = prev instanceof JSNameChain && ((JSNameChain) prev).isStaticObjectReference();
			Iterator i = obj.getMembers().iterator();
			while (i.hasNext() && member == null) {
				IObjectMember m = (IObjectMember) i.next();
				if (m.getName().equals(name) && m.isStatic() == statics)
					member = m;
			}
			if (member != null)
				chainObject = model.getObjectPrototype(typeOf(member));
		}
	}

	private static String typeOf(IObjectMember m) {
		return m instanceof IDefinedVariable ? ((IDefinedVariable) m).getType() : "Function";
	}

	/** The object this name evaluates to, or null when unknown. */
	public IDefinedObject getChainObject() {
		evaluate();
		return chainObject;
	}

	/** The member this name stands for, or null. */
	public IObjectMember getMember() {
		evaluate();
		return member;
	}

	/** Whether the name names a prototype itself, as Math. */
	public boolean isStaticObjectReference() {
		evaluate();
		return staticReference;
	}

	/** Whether the first name of a chain is known to the script or the model. */
	public boolean isResolved() {
		evaluate();
		return resolved;
	}

	public String getDeprecatedText() {
		return getMember() == null ? null : member.getDeprecated();
	}

	public boolean isStaticlyCalled() {
		return getMember() != null && member.isStatic();
	}

	protected String describe() {
		return "name " + name;
	}
}
