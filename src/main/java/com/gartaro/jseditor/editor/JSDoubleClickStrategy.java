package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;

import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.mozilla.javascript.parser.JSToken;

/**
 * A double-click selects the token under it, as the document's program reports it.
 */
public class JSDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer viewer) {
		JSToken token = ((JSDocument) viewer.getDocument()).getProgram().getTokenAtOffset(viewer.getSelectedRange().x);
		if (!token.isEOF())
			viewer.setSelectedRange(token.getOffset(), token.getLength());
	}
}
