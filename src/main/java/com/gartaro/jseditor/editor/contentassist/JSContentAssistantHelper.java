/*
 * Turns parsed JavaScript model entries into Eclipse completion proposals and tests whether a
 * caret token is in a name-completion position. Every builder replaces the span that starts
 * alreadyTyped characters before documentOffset and is alreadyTyped long, so the typed prefix is
 * overwritten; an offset of 10 with 3 typed characters gives the span 7 to 10. Function entries
 * become templates with editable parameters, while variables and static objects become plain text
 * insertions.
 */
package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSResourceManager;
import com.gartaro.jseditor.widget.JSEditorTemplateProposal;

import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.IDefinedFunction;
import org.mozilla.javascript.parser.model.IDefinedObject;
import org.mozilla.javascript.parser.model.IDefinedParameter;
import org.mozilla.javascript.parser.model.IDefinedVariable;
import org.mozilla.javascript.parser.model.JSObjectModel;

public class JSContentAssistantHelper {

  private static JSResourceManager resources = JSResourceManager.getInstance();

  public static final String CONTEXT_ID = "TW JS Templates";
  /**
   * Shared with KeywordCompletions, whose templates are registered under the same CONTEXT_ID, so
   * both kinds of template evaluate against one context type.
   */
  public final static TemplateContextType fContextType = new TemplateContextType(CONTEXT_ID, CONTEXT_ID);

  /**
   * Determines if the token, or the non-whitespace token before it, is of type 104.
   */
  public static boolean isNameCompletion(JSDocument doc, int documentOffset, JSToken token) {
    int tok = token.getToken();
    JSToken t = doc.getProgram().getPrevTokenNoWhitespace(token);
    // Either the caret token or the nearest non-whitespace token before it carrying code 104 makes
    // this a name completion.
    if (tok == 104 || t.getToken() == 104)
      return true;
    return false;
  }

  public static ICompletionProposal createFunctionCompletionProposal(IDefinedFunction function, int alreadyTyped, int documentOffset,
      JSDocument doc) {
    // The label lists each parameter with its type, using ANY when untyped, so foo(String a, b)
    // returning Number reads "foo(String a, ANY b) - Number".
    StringBuffer desc = new StringBuffer();
    desc.append(function.getName());
    desc.append("(");
    for (int i = 0; i < function.getParameterLength(); i++) {
      IDefinedParameter param = function.getParameter(i);
      desc.append(param.getType() == null ? "ANY" : param.getType());
      desc.append(" ");
      desc.append(param.getName());
      if (i < function.getParameterLength() - 1)
        desc.append(", ");
    }
    IDefinedObject returnObj = doc.getProgram().getObjectModel().getObjectPrototype(function.getType());
    // The return suffix is dropped when the prototype of the function's type is hidden, or when
    // the return type equals the void object's name.
    if (returnObj != null && returnObj.isObjectHidden()) {
      desc.append(")");
    }
    else
      desc.append(")" + (function.getReturnType().equals(JSObjectModel.OBJECT_VOID.getName()) ? "" : " - " + function.getReturnType()));

    // Only required parameters become ${name} template variables; with a required and b optional
    // the pattern is "foo(${a})", and with none it is "foo()".
    String pattern = function.getName() + "(";
    boolean shownOne = false;
    for (int i = 0; i < function.getParameterLength(); i++) {
      IDefinedParameter param = function.getParameter(i);
      if (param.isRequired()) {
        if (shownOne)
          pattern += ", ";
        pattern += "${" + param.getName() + "}";
        shownOne = true;
      }
    }

    // The context covers the same typed span as the proposal region, so applying the template
    // replaces the prefix.
    TemplateContext context = new DocumentTemplateContext(fContextType, doc, documentOffset - alreadyTyped, alreadyTyped);

    Template t = new Template(desc.toString(), function.getDocumentation() != null ? function.getDocumentation() : "", "functions", pattern
        + ")", false);
    return new JSEditorTemplateProposal(t, context, new Region(documentOffset - alreadyTyped, alreadyTyped),
        resources.getImage("/icons/jsobj16/js_method.gif"));

  }

  public static ICompletionProposal createStaticObjectCompletionProposal(IDefinedObject object, int alreadyTyped, int documentOffset) {
    IContextInformation contextInfo = null;
    if (object.getDescription() != null) {
      contextInfo = new ContextInformation(null, object.getDescription());
    }

    // The caret lands at the end of the inserted name, and the description doubles as context
    // information and additional info, both null when absent.
    return new CompletionProposal(object.getName(), documentOffset - alreadyTyped, alreadyTyped, object.getName().length(),
        resources.getImage("icons/jsobj16/js_class.gif"), object.getName() + " - Static Object", contextInfo, object.getDescription());
  }

  public static ICompletionProposal createVariableCompletionProposal(IDefinedVariable variable, int alreadyTyped, int documentOffset,
      JSDocument doc) {
    IContextInformation contextInfo = null;
    if (variable.getDocumentation() != null) {
      contextInfo = new ContextInformation(null, variable.getDocumentation());
    }

    // A nameless variable yields null, so callers must check the result.
    if (variable != null && variable.getName() != null) {
      String completionLabel = variable.getName();
      IDefinedObject returnObj = doc.getProgram().getObjectModel().getObjectPrototype(variable.getType());
      // The type suffix shows unless a prototype for that type exists and is hidden, so unknown
      // types still show; a Number variable n reads "n - Number".
      if (returnObj == null || !returnObj.isObjectHidden()) {
        completionLabel += " - " + variable.getType();
      }

      return new CompletionProposal(variable.getName(), documentOffset - alreadyTyped, alreadyTyped, variable.getName()
          .length(), resources.getImage("/icons/jsobj16/js_variable.gif"), completionLabel, contextInfo, variable.getDocumentation());
    }
    return null;
  }

}
