/*
 * Wires the JavaScript editor's viewer pieces together. These are colouring through
 * JSDamageRepairer over the JSDocScanner tokens, content assist through JSAssistProcessor,
 * formatting, double-click handling and hovers. The whole document is treated as the single
 * default content type. The scanner, the double-click strategy and the content assistant are each
 * created on first request and then reused. The formatter, the hovers and the reconciler are new
 * on every call.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.editor.contentassist.JSAssistProcessor;
import com.gartaro.jseditor.editor.helper.FormTextInformationControl;
import com.gartaro.jseditor.editor.hover.JSAnnotationHover;
import com.gartaro.jseditor.editor.hover.JSTextHover;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

public class JSConfiguration extends SourceViewerConfiguration {
	/**
	 * Lazily created by getDoubleClickStrategy, then returned for every content type.
	 */
	private JSDoubleClickStrategy doubleClickStrategy;
	private ITokenScanner scanner;
	private JSResourceManager colorManager;
	private ContentAssistant contentAssistant;

	/**
	 * The resource manager is stored so that getPresentationReconciler can give it to the
	 * damager-repairer for colours.
	 */
	public JSConfiguration(JSResourceManager colorManager) {
		this.colorManager = colorManager;
	}
	/**
	 * JSPartitionScanner has no rules, so the default content type is the only one that ever
	 * occurs.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE};
	}
	public ITextDoubleClickStrategy getDoubleClickStrategy(
		ISourceViewer sourceViewer,
		String contentType) {
		if (doubleClickStrategy == null)
			doubleClickStrategy = new JSDoubleClickStrategy();
		return doubleClickStrategy;
	}
	
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        // Built once; later calls return the same assistant, whatever viewer they pass.
        if ( contentAssistant == null ) {
        	contentAssistant = new ContentAssistant();
			contentAssistant.setDocumentPartitioning(IDocumentExtension3.DEFAULT_PARTITIONING);
			contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
			//javascript autocomplete..
			contentAssistant.setContentAssistProcessor(new JSAssistProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
			// A separate processor instance serves the "TW JS Templates" content type.
			contentAssistant.setContentAssistProcessor(new JSAssistProcessor(), "TW JS Templates");
			//control the autocomplete manager
			contentAssistant.setAutoActivationDelay(300);
			contentAssistant.enableAutoActivation(true);
			// With auto insert on, a single proposal is inserted without showing the list.
			contentAssistant.enableAutoInsert(true);
			contentAssistant.enablePrefixCompletion(true);
			// Invoking assist again while the list is open cycles the proposals instead of
			// reopening it.
			contentAssistant.setRepeatedInvocationMode(true);
			// Proposal details are shown in the FormTextInformationControl popup that this class
			// creates.
			contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		}
        return contentAssistant;
    }
	
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// A new creator is returned on each call, and each control it creates is a
		// FormTextInformationControl.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new FormTextInformationControl(parent);
			}
		};
	}
	
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// A new JSContentFormatter is returned on each call; it only accepts JSDocument documents.
		return new JSContentFormatter();
	}
	
	/**
	 * Created on first use and then shared by every reconciler this configuration builds.
	 */
	protected ITokenScanner getJSScanner() {
		if (scanner == null) {
			scanner = new JSDocScanner();
		}
		return scanner;
	}
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// A single JSDamageRepairer both computes the damaged region (taken from JSDocument) and
		// repaints it from the program's tokens.
		DefaultDamagerRepairer dr = new JSDamageRepairer(getJSScanner(),colorManager);
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}
	
	   public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer){
	        return new JSAnnotationHover();
	    }
	    
	    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType){
	        return new JSTextHover();
	    }
	
}
