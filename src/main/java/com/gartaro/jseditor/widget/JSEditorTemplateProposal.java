/*
 * Offers a template as a content-assist proposal that is labelled only by the template name and
 * uses the template description as its additional info. It declares itself auto-insertable.
 * validate keeps it in the list while the text typed from the replace offset to the caret is a
 * case-insensitive prefix of the name.
 */
package com.gartaro.jseditor.widget;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class JSEditorTemplateProposal extends TemplateProposal implements ICompletionProposalExtension4, ICompletionProposalExtension6 {

	public JSEditorTemplateProposal(Template template, TemplateContext context, IRegion region, Image image) {
		super(template, context, region, image);
	}

	public boolean isAutoInsertable() {
		return true;
	}

	public String getAdditionalProposalInfo() {
		return getTemplate().getDescription();
	}

	public String getDisplayString() {
		return getTemplate().getName();
	}

	/**
	 * An offset before the replace offset, or a range the document rejects, drops the proposal.
	 * Example: for the name "forEach", typing "FORe" lowercases to "fore", which is a prefix of
	 * "foreach", so the proposal stays; typing "fx" removes it.
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		try {
			int replaceOffset = getReplaceOffset();

            if (offset < replaceOffset)
               return false;

            String content = document.get(replaceOffset, offset - replaceOffset);
            return getTemplate().getName().toLowerCase().startsWith(content.toLowerCase());
         } catch (BadLocationException e) {
            return false;
         }
	}
	
	public StyledString getStyledDisplayString() {
		StyledString ss = new StyledString();
		ss.append(getTemplate().getName());
		return ss;
	}
}
