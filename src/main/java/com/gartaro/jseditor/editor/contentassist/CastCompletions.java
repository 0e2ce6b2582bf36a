/*
 * Offers one proposal that inserts an empty cast comment, but only when the relevant token has one
 * of four token codes.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.mozilla.javascript.parser.JSToken;

/**
 * Completions for proposed casts (expressed as comments like /*: :&#42;/)
 *
 */
public class CastCompletions implements IJSContentAssistant {

	/*
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument,
	 *      int, org.mozilla.javascript.parser.JSToken)
	 */
	public boolean active(JSDocument doc, int documentOffset, JSToken token) {
		// An empty document in embedded mode gets no proposals.
		if ((doc.get() == null || doc.get().equals(""))
				&& doc.isUseEmbededMode())
			return false;

		// Token 1003 is stepped over, so the decision rests on the token before it.
		if (token.getToken() == 1003)
			token = doc.getProgram().getPrevToken(token);

		int tok = token.getToken();
		return tok == 118 || tok == 105
				|| tok == 83 || tok == 85;
	}

	/*
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#completions(com.gartaro.jseditor.JSDocument,
	 *      int, org.mozilla.javascript.parser.JSToken)
	 */
	public List completions(JSDocument doc, int documentOffset, JSToken token) {
		ArrayList l = new ArrayList();

		IContextInformation ci = new ContextInformation(null,
				"Inserts a cast comment (/*: :*/) at the current location");

		l
				.add(new CompletionProposal("/*:  :*/", documentOffset, 0, 4,
						JSResourceManager.getInstance().getImage(
								JSResourceManager.IMG_HINT),
						"Insert Cast Comment", ci, null));

		return l;
	}
}
