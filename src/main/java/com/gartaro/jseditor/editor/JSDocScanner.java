/*
 * Adapts the parsed JSProgram tokens of a JSDocument to the JFace ITokenScanner interface.
 * setRange places the scanner at the token found at the offset, and each nextToken then moves to
 * the following token. A single wrapper object is reused for every token returned.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.mozilla.javascript.parser.JSToken;

public class JSDocScanner implements ITokenScanner {

	private JSDocument document;
	private PrivateITokenWrapper currentToken = new PrivateITokenWrapper();
	
	public JSDocScanner(){
		
	}
	
    
    public void setRange(IDocument document, int offset, int length) {
		this.document = (JSDocument) document;
		// The length argument is ignored. Scanning simply goes on token by token from the token
		// found at the offset.
		currentToken.jsToken = this.document.getProgram().getTokenAtOffset(offset);
	}
    
    
    public IToken nextToken() {
		// The move happens before the return, so the token found by setRange is never itself
		// returned.
		currentToken.jsToken = document.getProgram().getNextToken(currentToken.jsToken);
		// The same wrapper is returned each time, so a caller that keeps it sees it change on the
		// next call.
		return currentToken;
	}
    
   
    
    public int getTokenOffset() {
	    return currentToken.jsToken.getOffset();
	}
   
    
	public int getTokenLength() {
	    return currentToken.jsToken.getLength();
	}
	
	
	private class PrivateITokenWrapper implements IToken {
	    
	    public JSToken jsToken;
	    
	    public JSToken getJSToken(){
	        return jsToken;
	    }
	    

        
        public boolean isUndefined() {
            return jsToken.isUndefined();
        }

        
        public boolean isWhitespace() {
            return jsToken.isWhitespace();
        }

        
        public boolean isEOF() {
            // A token type of 0 is what ends the scan.
            return jsToken.getToken() == 0;
        }

        
        public boolean isOther() {
            return jsToken.isOther();
        }

        
        public Object getData() {
           // Lets callers get the underlying JSToken back from the IToken.
           return jsToken;
        }
	}
  
}
