/*
 * Proposes the members of the object to the left of the cursor in a dotted expression. completions
 * finds the syntax-tree instruction before the name being typed, walks back along its expression
 * chain to the nearest part that resolves to an object, and lists that object's members filtered
 * by static-ness, typed prefix and deprecation. Each member becomes a proposal through
 * JSContentAssistantHelper, and active leaves the whole decision to
 * JSContentAssistantHelper.isNameCompletion.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IDefinedVariable;
import org.mozilla.javascript.parser.model.IObjectMember;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSExpressionPart;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSExpressionChain;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSNameChain;

/**
 * This processes the known core objects and any user defined objects in the
 * object model. This is basically just the set of 'something.something'
 * completions.
 */
public class CoreObjectCompletions implements IJSContentAssistant {

	/*
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument,
	 *      int, org.mozilla.javascript.parser.JSToken)
	 */
	public boolean active(JSDocument doc, int documentOffset, JSToken token) {
		if ((doc.get() == null || doc.get().equals(""))
				&& doc.isUseEmbededMode())
			return false;

		return JSContentAssistantHelper.isNameCompletion(doc, documentOffset,
				token);
	}

	/** Creates the completions for objects */
	public List completions(JSDocument doc, int documentOffset,
			JSToken token) {

		String typedText = null;
		int typed = 0;

		JSInstruction instr;

		// For codes 104, 38, 123 and 40 the token carries its own instruction: with 104 that
		// instruction is the starting point and nothing counts as typed, while for the other three
		// the token is the partial name, so the start moves to the previous part of the chain and
		// the token text becomes the prefix.
		if (token.getToken() == 104
				|| token.getToken() == 38
				|| token.getToken() == 123
				|| token.getToken() == 40) {
			instr = token.getInstruction();
			if (token.getToken() != 104) {
				instr = (instr == null || instr.getParent() == null) ? null
						: ((JSExpressionPart) instr.getParent())
								.getPreviousInChain(instr);
				typedText = doc.getProgram().getTokenString(token);
				// typed is how far the cursor sits inside the token and sets how much the helper's
				// proposals replace, while typedText is the whole token text used for filtering; a
				// token at offset 10 with the cursor at 13 gives typed 3.
				typed = documentOffset - token.getOffset();
			}
		} else {
			// Otherwise the instruction comes from the previous non-whitespace token, and the
			// current token supplies the prefix unless it is a non-JS token.
			JSToken t = doc.getProgram().getPrevTokenNoWhitespace(token);
			instr = t.getInstruction();

			if (!token.isNonJSToken()) {
				typedText = doc.getProgram().getTokenString(token);
				typed = documentOffset - token.getOffset();
			}
		}

		Vector ret = new Vector();

		// walk back along the chain to the nearest part that knows its object
		while (instr != null && !(instr instanceof JSNameChain)
				&& (!(instr instanceof JSExpressionChain) || ((JSExpressionChain) instr)
						.getChainObject() == null)) {
			// The loop stops at a JSNameChain, at a JSExpressionChain that has a chain object, or
			// when getPreviousInChain returns null.
			instr = ((JSExpressionPart) instr.getParent())
					.getPreviousInChain(instr);
		}

		if (instr instanceof JSNameChain || instr instanceof JSExpressionChain) {
			IDefinedObject obj = null;
			boolean staticFuns = false;

			if (instr instanceof JSNameChain) {
				JSNameChain nc = (JSNameChain) instr;

				// Only a name chain can mark a static reference; expression chains keep staticFuns
				// false and so list instance members only.
				staticFuns = nc.isStaticObjectReference();
				obj = nc.getChainObject();
			} else if (instr instanceof JSExpressionChain) {
				JSExpressionChain ec = (JSExpressionChain) instr;
				obj = ec.getChainObject();
			}

			// An object that did not resolve gives an empty list.
			if (obj==null)
				return new ArrayList();
			
			List l = obj.getMembers();

			Iterator iter = l.iterator();

			while (iter.hasNext()) {
				IObjectMember om = (IObjectMember) iter.next();
				// Static members appear only after a static object reference, and instance members
				// only after any other reference.
				if (om.isStatic() != staticFuns)
					continue;

				// The prefix match here is case-sensitive, unlike the cast completions, and
				// deprecated members are left out entirely.
				if (typedText != null && !om.getName().startsWith(typedText))
					continue;

				if (om.getDeprecated() != null)
					continue;

				if (om instanceof IDefinedFunction) {
					ret.add(JSContentAssistantHelper
							.createFunctionCompletionProposal(
									(IDefinedFunction) om, typed, documentOffset, doc));
				}
				if (om instanceof IDefinedVariable) {
					ICompletionProposal prop = JSContentAssistantHelper
							.createVariableCompletionProposal(
									(IDefinedVariable) om, typed, documentOffset, doc);
					// The variable helper may return null, and that variable is then skipped.
					if (prop != null)
						ret.add(prop);
				}
			}
		}

		return ret;
	}
}
