package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSResourceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedObject;

/**
 * <p>
 * Completions for cast contents (the type inside the casts)
 * </p>
 * <p>
 * <b>/*:B:&#42;/</b>
 * </p>
 * 
 */
public class CastContentCompletions implements IJSContentAssistant {

	/*
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument,
	 *      int, org.mozilla.javascript.parser.JSToken)
	 */
	public boolean active(JSDocument doc, int documentOffset, JSToken token) {
		if ((doc.get() == null || doc.get().equals(""))
				&& doc.isUseEmbededMode())
			return false;

		return (token.getToken() == 1002);
	}

	/*
	 * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#completions(com.gartaro.jseditor.JSDocument,
	 *      int, org.mozilla.javascript.parser.JSToken)
	 */
	public List completions(JSDocument doc, int documentOffset, JSToken token) {

		Vector ret = new Vector();

		String str = doc.getProgram().getTokenString(token);

		if (!str.startsWith("/*:"))
			return ret;

		str = str.substring(3);

		if (str.length() > 0)
			while (str.length() > 0 && str.charAt(0) == ' ') {
				str = str.substring(1);
			}

		StringBuffer sb = new StringBuffer();

		if (str.length() > 0) {
			char c = str.charAt(0);

			// Only ASCII letters count toward the prefix; the first digit, space or other
			// character ends it.
			while (str.length() > 0 && (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
				str = str.substring(1);
				sb.append(c);
				if (str.length()>0)
				 c = str.charAt(0);
			}
		}

		while (str.length() > 0 && str.charAt(0) == ' ') {
			str = str.substring(1);
		}

		int state = 0;

		if (str.length() > 0) {
			char c = str.charAt(0);

			boolean done = false;
			while (!done) {

				// This is a very very simple parser
				switch (c) {
				case ':':
					if (state == 0)
						state = -1;
					break;
				case '*':
					if (state == 0)
						state = 2;
					else if (state == -1)
						state = -2;
					else
						state = 0;
					break;
				case '/':
					if (state == -2 || state == 2)
						done = true;
					break;
				default:
					done = true;
				}

				str = str.substring(1);
				if (str.length() > 0)
					c = str.charAt(0);
				else
					done = true;
			}
		}

		String end = ":*/";
		if (state == 2)
			end = ":";
		else if (state == -2)
			end = "";

		str = sb.toString();

		List protos = doc.getObjectModel().getAllProtos();

		Iterator iter = protos.iterator();

		while (iter.hasNext()) {
			IDefinedObject dfo = (IDefinedObject) iter.next();

			if (!dfo.isObjectHidden()
					&& dfo.getName().toLowerCase().startsWith(
							str.toLowerCase())) {
				ret.add(createCastCompletionProposal(dfo, str, documentOffset, end));
			}
		}

		return ret;
	}

	private ICompletionProposal createCastCompletionProposal(IDefinedObject object,
			String str, int documentOffset, String end) {
		IContextInformation contextInfo = null;
		int alreadyTyped = 0;

		int extraMove;
		if (end.equals(""))
			extraMove = 4;
		else
			extraMove = 4 - end.length();

		if (!end.equals(""))
			end = " " + end;

		if (str != null)
			alreadyTyped = str.length();

		if (object.getDescription() != null)
			contextInfo = new ContextInformation(null, object.getDescription());

		return new CompletionProposal(object.getName() + end,
				documentOffset - alreadyTyped, alreadyTyped, object.getName()
						.length()
						+ end.length() + extraMove,
				JSResourceManager.getInstance().getImage(
						JSResourceManager.IMG_KNOWN_OBJ), object.getName(),
				contextInfo, object.getDescription());
	}

}
