/*
 * Text hover for the JavaScript editor: getHoverRegion finds the token under the mouse, then
 * getHoverInfo asks every contributed provider about that token and joins their answers into
 * markup. The reported region spans the whole token, while a private region subclass carries the
 * exact mouse offset from the first call to the second.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.helper.FormTextInformationControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.mozilla.javascript.parser.JSToken;

/**
 * This class will hold ALL hovers for our text editor.
 */
public class JSTextHover implements ITextHover, ITextHoverExtension {

	public JSTextHover() {
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		IDocument doc = textViewer.getDocument();
		if (doc instanceof SourceViewer) {
			doc = ((SourceViewer)doc).getDocument();
		}
		if (doc instanceof JSDocument) {
			JSDocument jsdoc = (JSDocument)textViewer.getDocument();
			// The region must come from getHoverRegion, because only a JSRegion carries the mouse
			// offset and any other region fails this cast.
			int offset = ((JSRegion)hoverRegion).getActualOffset();
			
			JSToken tok = jsdoc.getProgram().getTokenAtOffset(offset);
			
			List strings = new ArrayList();
			IJSHoverInformation[] hovers = JSHoverExtensionFactory.getJSHoverAssistants();
			for (int i = 0; i < hovers.length; i++) {
				IJSHoverInformation hover = hovers[i];
				// Providers are consulted in array order, so their paragraphs appear in that
				// order.
				if (hover.hasTextHover(offset, tok, jsdoc)) {
					strings.add(hover.getTextHover(offset, tok, jsdoc));
				}
			}
			return JSHoverHelper.createHoverText(strings);
		}
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument doc = textViewer.getDocument();
		if (doc instanceof SourceViewer) {
			doc = ((SourceViewer)doc).getDocument();
		}
		if (doc instanceof JSDocument) {
			JSDocument jsdoc = (JSDocument)textViewer.getDocument();
			
			JSToken tok = jsdoc.getProgram().getTokenAtOffset(offset);
			// For a token at offset 100 of length 8 hovered at 104, this yields offset 100, length
			// 8 and actual offset 104.
			return new JSRegion(tok.getOffset(), tok.getLength(), offset);
		}
		return null;
	}

	/**
	 * The joined markup is displayed in a FormTextInformationControl created on the given shell.
	 */
	public IInformationControlCreator getHoverControlCreator() {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(
					Shell parent) {

				return new FormTextInformationControl(parent);
			}
		};
	}
	private class JSRegion extends Region {
		int actualOffset;

		public JSRegion(int offset, int length, int actualOffset) {
			super(offset, length);
			this.actualOffset = actualOffset;
		}

		public int getActualOffset() {
			return actualOffset;
		}
	}
}
