/*
 * Text hover that shows the string form of any non-null token; it never offers annotation hovers.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.List;

import org.mozilla.javascript.parser.JSToken;

public class JSTokenHover implements IJSHoverInformation {

	public JSTokenHover() {}
	
	public boolean hasAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc) {
		return false;
	}

	/**
	 * hasAnnotationHover always answers false, so callers that check it first never reach this
	 * exception.
	 */
	public List getAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc) {
		throw new RuntimeException("Not implemented");
	}

	public boolean hasTextHover(int offset, JSToken token, JSDocument doc) {
		return token != null;
	}

	public String getTextHover(int offset, JSToken token, JSDocument doc) {
		return token.toString();
	}

}
