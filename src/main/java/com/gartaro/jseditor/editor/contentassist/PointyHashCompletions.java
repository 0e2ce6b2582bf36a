package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.mozilla.javascript.parser.JSToken;

/**
 * Provides completions for 'pointy-hash' &lt;# #&gt; and &lt;#= #&gt; blocks
 */
public class PointyHashCompletions implements IJSContentAssistant {
  
  /* (non-Javadoc)
   * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
   */
  public boolean active(JSDocument doc, int documentOffset, JSToken token) {
    // In an empty embedded-mode document this assistant is always active. Otherwise it is active
    // only on token 9999.
    if (!(doc.get() == null || doc.get().equals("") ) || !doc.isUseEmbededMode()) {
      return token.getToken () == 9999;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#completions(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
   */
  public List completions(JSDocument doc, int documentOffset, JSToken token) {
    ArrayList proposals = new ArrayList();
    int typed = 0;
    String docstr = doc.get();
    // typed ends up 0 or 1: a '<' just before the caret is replaced. The offset check keeps charAt
    // in range when the caret is at the start of the text.
    if (documentOffset > 0 && docstr.charAt(documentOffset - 1) == '<') {
      typed = typed + 1;
    }
    IContextInformation contextInfo = new ContextInformation (null, "<p>Inserts a &lt;#= #&gt; string to insert JavaScript expressions into the text.</p><p>The result of the expression is put into the text itself.</p>");
    // Cursor position 4 sits just after "<#= ", between the two inner spaces.
    proposals.add (new CompletionProposal("<#=  #>" , documentOffset - typed, typed, 4, null, "<#= #> - Insert 'pointy-hash' Expression", contextInfo, contextInfo.getInformationDisplayString()));
    contextInfo = new ContextInformation ("", "<p>Inserts a &lt;#= #&gt; string to insert actual JavaScript into the text.</p><p><b>NOTE:</b> The result of this expression will not be put into the text. Use this for creating for() or while() loops around text.</p>");
    // Cursor position 3 sits just after "<# ", between the two inner spaces.
    proposals.add (new CompletionProposal("<#  #>" , documentOffset-typed,typed, 3, null, "<# #> - Insert 'pointy-hash' JavaScript", contextInfo, contextInfo.getInformationDisplayString()));
    
    return proposals;
  }

}
