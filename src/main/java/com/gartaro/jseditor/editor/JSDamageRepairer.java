/*
 * Colours the JavaScript editor from the token array of the JSDocument's parsed program instead of
 * from the scanner's token stream. It takes the damaged region from JSDocument.documentDamanged.
 * It then walks the tokens from the region start, joining runs that share an attribute into single
 * style ranges. JSResourceManager picks each token's attribute. The embedded-mode flag is read
 * from the document at every repaint and changes what the manager is told.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.syntaxtree.JSTokenList;

public class JSDamageRepairer extends DefaultDamagerRepairer {

	public JSResourceManager manager;
	public TextAttribute string;
	public TextAttribute comment;
	/**
	 * Refreshed from the document at the start of every createPresentation.
	 */
	public boolean isEmbededMode = false;
	
	
	public JSDamageRepairer(ITokenScanner scanner,  JSResourceManager mgr) {
		super(scanner);
		manager = mgr;
		
		string = new TextAttribute(manager.getColor(JSColorConstants.STRING));
		comment = new TextAttribute(manager.getColor(JSColorConstants.JS_COMMENT));
		
	}
    @Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged){
        if ( e.getDocument() instanceof JSDocument ) {
            // The damage is a start/end pair, which becomes offset and length. For example, [10,
            // 25] gives the region at offset 10 with length 15.
            int[] damage =  ((JSDocument) e.getDocument()).documentDamanged(e);
            return new Region(damage[0],damage[1] -damage[0]);
        }
       // Any other document type fails here, because createPresentation also casts fDocument to
       // JSDocument.
       throw new RuntimeException("Document has to be a decendant of JSDocument");
	}
    
    
    
    @Override
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
        
        if ( fScanner == null ) {
            // Without a scanner the whole region gets the default attribute.
            addRange(presentation, region.getOffset(), region.getLength(), fDefaultTextAttribute);
            return;
        }

        
        TextAttribute lastAttribute ;
        
        // define boundaries
        int lastStart = region.getOffset();
        int lastStop = region.getOffset() + region.getLength();
        
        
        JSProgram prog = ( (JSDocument) fDocument ).getProgram();

        this.isEmbededMode = ( (JSDocument) fDocument ).isUseEmbededMode();
        
        
        JSTokenList tl = new JSTokenList( prog.getTokenArray() );
        // The token list is positioned at the region start, so colouring covers only the damaged
        // part.
        tl.moveToOffset(lastStart);
        JSToken token = tl.popToken();
        int tokenLength = 0;
        lastAttribute =  getTokenTextAttribute(token,( (JSDocument) fDocument ));
        // merge consecutive tokens sharing the same attribute into one range
        while ( token !=null && token.getOffset() < lastStop && !token.isEOF() ) {
            TextAttribute attribute = getTokenTextAttribute(token,( (JSDocument) fDocument ));
            // Runs with equal attributes are joined. For tokens at 10 (length 3), 13 (length 1)
            // and 14 (length 2) that share an attribute, the result is one range at 10 with length
            // 6.
            if ( lastAttribute != null && lastAttribute.equals(attribute) ) {
                tokenLength += token.getLength();
            } else {                
                // The finished run is written out before the new attribute starts its own run.
                addRange(presentation, lastStart, tokenLength, lastAttribute);
                lastAttribute = attribute;
                lastStart = token.getOffset();
                tokenLength = token.getLength();
            }
            token = tl.popToken();
        }
         // The last open run is written out after the loop, since the loop only writes a run when
         // the attribute changes.
         addRange(presentation, lastStart, tokenLength, lastAttribute);

        
    }
    
    protected TextAttribute getTokenTextAttribute(JSToken token,JSDocument doc){
        // In embedded mode every token except type 9999 is passed to the manager as outside.
        boolean outside = this.isEmbededMode && token.getToken() != 9999;
        return manager.getAttributeForToken(token,doc,outside);
    }
    
    
    
    @Override
    protected void addRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
        super.addRange(presentation, offset, length, attr);
    }
    
}
