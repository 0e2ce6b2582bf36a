/*
 * Shows a bold deprecation notice when the hovered token's instruction carries deprecated text,
 * and contributes no annotation hovers.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.List;

import org.mozilla.javascript.parser.JSToken;

public class JSDeprecationHover implements IJSHoverInformation {

	public JSDeprecationHover() {}
	
	public boolean hasAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc) {
		return false;
	}

	public List getAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc) {
		return null;
	}

	public boolean hasTextHover(int offset, JSToken token, JSDocument doc) {
		if (token != null && token.getInstruction() != null) {
			return token.getInstruction().getDeprecatedText() != null;
		}
		return false;
	}

	/**
	 * Does no null checks of its own and relies on hasTextHover having confirmed the token, its
	 * instruction and the deprecated text.
	 */
	public String getTextHover(int offset, JSToken token, JSDocument doc) {
		return "<B>DEPRECATED:</B><BR/>"+token.getInstruction().getDeprecatedText();
	}

}
