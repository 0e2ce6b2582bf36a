/*
 * Contract for contributed hover providers; callers call a get method only after its matching has
 * method returns true.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.List;

import org.mozilla.javascript.parser.JSToken;

public interface IJSHoverInformation {

	public boolean hasAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc);
	public List getAnnotationHover(int lineNo, int startOffset, int endOffset, JSDocument doc);
	
	public boolean hasTextHover(int offset, JSToken token, JSDocument doc);
	public String getTextHover(int offset, JSToken token, JSDocument doc);
}
