/*
 * Offers template completions loaded from plugin extensions when the caret token is not in a
 * name-completion position. The constructor reads the configuration elements of every extension
 * once into the templates list; completions then filters that list by the current token's text and
 * wraps each match in a proposal that replaces the token.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSResourceManager;
import com.gartaro.jseditor.widget.JSEditorTemplateProposal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.mozilla.javascript.parser.JSToken;

/**
 * Provides completions for the com.gartaro.jseditor.contentassistidea extension point.
 */
public class KeywordCompletions implements IJSContentAssistant {
  
  private static JSResourceManager resources  = JSResourceManager.getInstance();
  
  /**
   * Filled only in the constructor and reused by every completions call on this instance.
   */
  ArrayList templates = new ArrayList();
  
  public KeywordCompletions() {
    IExtension[] exts = Platform.getExtensionRegistry().getExtensionPoint("com.gartaro.jseditor.contentassistidea").getExtensions();
    for (int i =0; i < exts.length; i++) {
      IConfigurationElement[] configs = exts[i].getConfigurationElements();
      for (int j = 0; j < configs.length; j++) {
        IConfigurationElement config = configs[j];
        String name = config.getAttribute("name");
        String desc = config.getAttribute("description");
        String pattern = config.getAttribute("pattern");
        // Extension attributes hold line breaks as the two characters backslash and n, which
        // become real newlines so multi-line patterns insert as multiple lines.
        pattern = pattern.replace("\\n", "\n");
        // Registered under CONTEXT_ID with auto-insert enabled.
        templates.add(new Template(name, desc, JSContentAssistantHelper.CONTEXT_ID, pattern, true));
      }
    }
    
  }
  
  /* (non-Javadoc)
   * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#active(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
   */
  public boolean active(JSDocument doc, int documentOffset, JSToken token) {
    // Proposals are considered unless the document is in embedded mode and has no text.
    if (!(doc.get() == null || doc.get().equals("") ) || !doc.isUseEmbededMode()) {
      int tok = token.getToken();
      // These token codes rule out keyword proposals before the name check runs.
      if (tok == 9999 || tok == 1000 || tok == 1001 || tok == 1002) {
        return false;
      }
      if (!JSContentAssistantHelper.isNameCompletion (doc, documentOffset, token)) {
        return true;
      }
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.gartaro.jseditor.editor.contentassist.IJSContentAssistant#completions(com.gartaro.jseditor.JSDocument, int, org.mozilla.javascript.parser.JSToken)
   */
  public List completions(JSDocument doc, int documentOffset, JSToken token) {
    ArrayList ret = new ArrayList();
    // The replaced span starts token-length characters before the caret, clamped to 0; with offset
    // 2 and token length 5 the region is 0 to 5, and the context below uses the same start and
    // length.
    Region region = new Region(documentOffset-token.getLength() > 0 ? documentOffset-token.getLength() : 0, token.getLength());
    TemplateContext context = new DocumentTemplateContext(JSContentAssistantHelper.fContextType, doc, documentOffset-token.getLength() > 0 ? documentOffset-token.getLength() : 0, token.getLength());
    
    String typedText = doc.getProgram().getTokenString(token);
    
    Iterator i = templates.iterator();
    while (i.hasNext()) {
      Template t = (Template)i.next();
      // The match ignores case. Empty typed text matches every template.
      if (t.getName().toLowerCase().startsWith(typedText.toLowerCase())) {
        JSEditorTemplateProposal proposal = new JSEditorTemplateProposal(t, context, region, resources.getImage("/icons/jsobj16/js_idea.gif"));
        ret.add(proposal);
      }
    }
    
    return ret;
  }

}
