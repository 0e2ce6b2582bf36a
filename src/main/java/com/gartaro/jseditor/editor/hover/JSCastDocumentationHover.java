/*
 * Text hover for cast tokens: looks up the cast's type name in the program's object model and
 * shows that type's description.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.List;

import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedObject;

public class JSCastDocumentationHover implements IJSHoverInformation {

	public JSCastDocumentationHover() {}
	
	public boolean hasAnnotationHover(int lineNo, int startOffset,
			int endOffset, JSDocument doc) {
		return false;
	}

	public List getAnnotationHover(int lineNo, int startOffset, int endOffset,
			JSDocument doc) {
		return null;
	}

	// 1002 is the parser's cast token type
	public boolean hasTextHover(int offset, JSToken token, JSDocument doc) {
		return (token.getToken() == 1002);
	}

	/**
	 * Any other token type throws, so callers must check hasTextHover first; a cast naming a type
	 * with no prototype or no description falls back to "Object: " plus the name.
	 */
	public String getTextHover(int offset, JSToken token, JSDocument doc) {
		if (token.getToken() == 1002) {
			String klass = doc.getProgram().getCastTokenString(token);
			IDefinedObject obj = doc.getProgram().getObjectModel().getObjectPrototype(klass);
			if (obj == null || obj.getDescription() == null)
				return "Object: "+klass;
			return obj.getDescription();
		}
		else {
			throw new RuntimeException("Not implemented"); 
		}
	}

}
