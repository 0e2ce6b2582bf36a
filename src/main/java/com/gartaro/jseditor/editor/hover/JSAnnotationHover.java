/*
 * Builds the ruler hover for one line by asking every contributed provider for annotation texts
 * within that line's offsets, then joining the texts into markup.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

public class JSAnnotationHover implements IAnnotationHover {

	public JSAnnotationHover() {}
	
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		if (!(sourceViewer.getDocument() instanceof JSDocument))
			return null;
		
		JSDocument doc = (JSDocument)sourceViewer.getDocument();
		try {
			// The range runs from the line's first offset to that offset plus the line length; a
			// line starting at 40 with length 12 gives 40 to 52.
			int startOffset = doc.getLineOffset(lineNumber);
			int endOffset = startOffset+doc.getLineLength(lineNumber);
			
			IJSHoverInformation[] hovers = JSHoverExtensionFactory.getJSHoverAssistants();
			List all = new ArrayList();
			for (int i = 0; i < hovers.length; i++) {
				IJSHoverInformation hover = hovers[i];
				if (hover.hasAnnotationHover(lineNumber, startOffset, endOffset, doc)) {
					all.addAll(hover.getAnnotationHover(lineNumber, startOffset, endOffset, doc));
	
				}
			}
			// When no provider matches, the list is empty and the result is an empty string, not
			// null.
			return JSHoverHelper.createHoverText(all);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
