package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

public class JSContentFormatter implements IContentFormatter {

    
    /**
     * The cast requires a JSDocument; any other IDocument throws ClassCastException.
     */
    public void format(IDocument document, IRegion region) {
        JSDocument doc = (JSDocument) document;
    }

    
    public IFormattingStrategy getFormattingStrategy(String contentType) {
        return null;
    }

}
