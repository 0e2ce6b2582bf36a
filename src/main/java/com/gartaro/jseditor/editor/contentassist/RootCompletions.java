/*
 * Collects completions for names at the start of an expression from three sources in turn: members
 * of the imported root block, variables visible at the token's instruction, and prototypes that
 * have static members. When the token may be a name, its text is a case-sensitive prefix filter
 * and its length is the span replaced; otherwise nothing is filtered and proposals insert at the
 * caret. Deprecated members and variables are left out, and results keep that source order.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IBlock;
import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IDefinedVariable;
import org.mozilla.javascript.parser.model.IObjectMember;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSExpressionPart;

/**
 * Provides completions for root-level names
 */
public class RootCompletions implements IJSContentAssistant {
 
	/* (non-Javadoc)
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
	 */
	public boolean active(JSDocument doc, int documentOffset, JSToken token) {
		// Same gating as KeywordCompletions: skipped for an empty document in embedded mode, and
		// only positions that are not name completions qualify.
		if (!(doc.get() == null || doc.get().equals("") ) || !doc.isUseEmbededMode()) {
			int tok = token.getToken();
			// make sure it's not a preprocessor or comment
			if (tok == 9999 || tok == 1000 || tok == 1001 || tok == 1002) {
				return false;
			}
			if (!JSContentAssistantHelper.isNameCompletion (doc, documentOffset, token)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#completions(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
	 */
	public List completions(JSDocument doc, int documentOffset, JSToken token) {
		
		Vector ret = new Vector();
		// If it's a name part of an expression, only give them completions if they are at the start
		if (token.getInstruction () != null && token.isPossibleName ()) {
			JSInstruction parent = token.getInstruction ().getParent ();
			if (parent instanceof JSExpressionPart) {
				// A name that is not the first child of its expression part gets an empty list, so
				// names after the first part of an expression receive no root proposals.
				int pos = ((JSExpressionPart) parent).getChildren ().indexOf (token.getInstruction ());
				if (pos != 0) {
					return ret;
				}
			}
		}
		
		int alreadyTyped = 0;
		String typedText = null;
		
		// For a token that cannot be a name, alreadyTyped stays 0 and typedText stays null, which
		// disables every prefix filter below.
		if (token.isPossibleName()) {
			alreadyTyped = token.getLength();
			typedText = doc.getProgram().getTokenString(token);
		}

		// Root level completions
		IBlock block = doc.getObjectModel().getImportedBlock();
		Iterator i = block.getMembers().iterator();
		while (i.hasNext()) {
			IObjectMember member = (IObjectMember)i.next();
			
			if (typedText != null && !member.getName().startsWith(typedText)) {
				continue;
			}
			
			// Don't show deprecated members
			if (member.getDeprecated() != null) {
				continue;
			}

			// Members that are not variables are cast to IDefinedFunction, so the block must hold
			// only these two kinds or a ClassCastException is thrown.
			if (member instanceof IDefinedVariable) {
				ICompletionProposal prop = JSContentAssistantHelper.createVariableCompletionProposal((IDefinedVariable) member, alreadyTyped, documentOffset, doc);
				if (prop != null) {
					ret.add(prop);
				}
				
			}
			else {
			    ret.add(JSContentAssistantHelper.createFunctionCompletionProposal((IDefinedFunction)member, alreadyTyped, documentOffset, doc));
			}
		}
		
		// Local variables etc.
		Map variables = doc.getProgram().getVariables(doc.getProgram().getTokenInstruction(token));
		Iterator variableIter = variables.values().iterator();
		while (variableIter.hasNext()) {
			IObjectMember member = (IObjectMember)variableIter.next();

			// Skip anonymous variables.  Those don't appear.
			if (member.getName() == null) {
				continue;
			}
			
			if (typedText != null && !member.getName().startsWith(typedText)) {
				continue;
			}
			
			// Don't show deprecated members
			if (member.getDeprecated() != null) {
				continue;
			}
			if (member instanceof IDefinedVariable) {
				ret.add(JSContentAssistantHelper.createVariableCompletionProposal((IDefinedVariable)member, alreadyTyped, documentOffset, doc));
			}
			else {
				ret.add(JSContentAssistantHelper.createFunctionCompletionProposal((IDefinedFunction)member, alreadyTyped, documentOffset, doc));
			}
		}
		
		// Static object completions (Math, etc)
		
		List protos = doc.getObjectModel().getAllProtos();
		Iterator protoIter = protos.iterator();
		while (protoIter.hasNext()) {
			IDefinedObject proto = (IDefinedObject)protoIter.next();
		
			if (typedText != null && !proto.getName().startsWith(typedText)) {
				continue;
			}
			// Only objects that have static members
			if (!proto.getObjectHasStatic()) {
				continue;
			}
			// Static objects skip the deprecation check that members and variables go through.
			ret.add(JSContentAssistantHelper.createStaticObjectCompletionProposal(proto, alreadyTyped, documentOffset));
		}
			
		return ret;
	}
	
}
