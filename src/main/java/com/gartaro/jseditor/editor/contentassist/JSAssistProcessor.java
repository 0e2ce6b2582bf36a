/*
 * Serves content assist for the JavaScript editor. On each request it finds the token just before
 * the cursor, asks every assistant supplied by JSContentAssistantExtensionFactory whether it is
 * active there, and gathers the completions of those that are. '.', '(' and '[' trigger the
 * request automatically.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;

import java.util.Vector;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mozilla.javascript.parser.JSToken;

/**
 * This is the interface into content assist for the JS editor.
 */
public class JSAssistProcessor implements IContentAssistProcessor {

	/**
	 * Computes the proposals for JS content assist. This just consults all of
	 * the arranged extensions for this purpose
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int documentOffset) {

		// The viewer's document is cast to JSDocument, so this processor only works on viewers
		// that hold that document type.
		JSDocument doc = (JSDocument) viewer.getDocument();

		Vector proposals = new Vector();

		doc.getProgram().getSyntaxTree();

		// Looks at the character before the cursor, so a cursor right after a name finds that
		// name's token; a cursor at 0 is clamped to 0.
		int off = documentOffset - 1;
		if (off < 0)
			off = 0;

		JSToken token = doc.getProgram().getTokenAtOffset(off);

		IJSContentAssistant[] props = JSContentAssistantExtensionFactory
				.getJSContentAssistants();
		for (int i = 0; i < props.length; i++) {
			IJSContentAssistant assistant = props[i];

			// Proposals keep the assistants' order, and lists from different assistants are joined
			// without removing duplicates.
			if (assistant.active(doc, documentOffset, token))
				proposals.addAll(assistant.completions(doc, documentOffset, token));
		}

		ICompletionProposal[] completionProposals = new ICompletionProposal[proposals
				.size()];
		completionProposals = (ICompletionProposal[]) proposals
				.toArray(completionProposals);

		return completionProposals;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int documentOffset) {

		// Returns the same single entry whatever the offset.
		IContextInformation[] informs = new IContextInformation[1];

		informs[0] = new ContextInformation("string to display",
				"String info display string");

		return informs;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '.', '(', '[' };
	}

	/**
	 * Returning null here and below means no context auto-activation characters, no error message
	 * and no validator.
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
