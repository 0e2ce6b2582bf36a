/*
 * Text editor for JavaScript. It installs JSConfiguration and JSDocumentProvider and builds a
 * JSSourceViewer. It adds bracket matching and a BLOCK_HIGHLIGHT box annotation, with defaults in
 * the preference store. It offers a JSModelOutline as its outline page and listens to that
 * outline. On each selection change, the chosen JSInstruction's range is boxed and scrolled into
 * view, and any earlier box is removed.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.JSEditorPlugin;
import com.gartaro.jseditor.editor.outline.JSModelOutline;
import com.gartaro.jseditor.widget.JSSourceViewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;

public class JSEditor extends TextEditor implements ISelectionChangedListener {
    
    
    /**
     * One shared resource manager supplies the colours to the configuration.
     */
    private JSResourceManager colorManager = JSResourceManager.getInstance();
    
    private JSModelOutline modelOutline;

    /** The BLOCK_HIGHLIGHT annotation of the element selected in the outline */
    private Annotation blockHighlight;
    
    public JSEditor() {
        // The configuration and provider must be set here in the constructor, because TextEditor
        // reads them when it creates its controls.
        setSourceViewerConfiguration(new JSConfiguration(colorManager));
		setDocumentProvider(createDocumentProvider());
		showChangeInformation(true);
    }
    
    public JSSourceViewer getJSSourceViewer(){
        // The cast holds because createSourceViewer always builds a JSSourceViewer.
        return (JSSourceViewer )getSourceViewer();
    }

    public void dispose() {
        super.dispose();
    }
    
    protected IDocumentProvider createDocumentProvider() {
        return new JSDocumentProvider();
    }
    
    	
	protected void createActions() {
	    super.createActions();

	    // The "ContentAssistProposal." prefix picks the action's label texts from the plugin
	    // bundle. The operation opens the content assistant built by JSConfiguration.
	    IAction a = new TextOperationAction(JSEditorPlugin.getDefault().getResourceBundle(), "ContentAssistProposal.", this, ISourceViewer.CONTENTASSIST_PROPOSALS); //$NON-NLS-1$
		a.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", a); //$NON-NLS-1$
	    
	    
	}
    
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {

        // The annotation access and overview ruler are set before the viewer is built, because the
        // viewer constructor takes the ruler.
        this.fAnnotationAccess= createAnnotationAccess();
		this.fOverviewRuler= createOverviewRuler(getSharedColors());
		
		JSSourceViewer viewer= new JSSourceViewer(parent,ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		
        // ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);
				
		return viewer;
    }
    
    
    
    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
        super.configureSourceViewerDecorationSupport(support);

       // Highlights the partner of the bracket at the caret, using the pairs in
       // JSSourceViewer.BRACKETS.
       DefaultCharacterPairMatcher matcher = new DefaultCharacterPairMatcher(  JSSourceViewer.BRACKETS );         
       support.setCharacterPairMatcher(matcher);
       support.setMatchingCharacterPainterPreferenceKeys("matchingBrackets", "matchingBracketsColor");
       AnnotationPreference ap = new AnnotationPreference();
       ap.setAnnotationType(JSAnnotationModel.BLOCK_HIGHLIGHT);
       
       ap.setColorPreferenceKey(JSAnnotationModel.BLOCK_HIGHLIGHT + "Color");
       // Red is only the built-in value; setDefault below stores it as the default in the
       // preference store.
       ap.setColorPreferenceValue(new RGB(255,40,40));
       ap.setIncludeOnPreferencePage(false);
       ap.setOverviewRulerPreferenceKey(JSAnnotationModel.BLOCK_HIGHLIGHT + "Overview");
       ap.setOverviewRulerPreferenceValue(true);
       ap.setVerticalRulerPreferenceValue(true);
       // Layer 4 puts the box above annotations on lower presentation layers.
       ap.setPresentationLayer(4);
       ap.setTextPreferenceKey(JSAnnotationModel.BLOCK_HIGHLIGHT);
       ap.setTextPreferenceValue(true);
       ap.setTextStylePreferenceKey(JSAnnotationModel.BLOCK_HIGHLIGHT + "Style");
       // "BOX" draws an outline around the range instead of underlining or filling it.
       ap.setTextStyleValue("BOX");
       // The support reads the preference's values from the store under its keys.
       IPreferenceStore store = getPreferenceStore();
       // Bracket matching is on by default and drawn in blue.
       store.setDefault("matchingBrackets", true);
       PreferenceConverter.setDefault(store, "matchingBracketsColor", new RGB(0, 0, 255));
       PreferenceConverter.setDefault(store, ap.getColorPreferenceKey(), ap.getColorPreferenceValue());
       store.setDefault(ap.getOverviewRulerPreferenceKey(), ap.getOverviewRulerPreferenceValue());
       store.setDefault(ap.getTextPreferenceKey(), ap.getTextPreferenceValue());
       store.setDefault(ap.getTextStylePreferenceKey(), ap.getTextStyleValue());
       // Without this, the support would not know how to draw BLOCK_HIGHLIGHT annotations.
       support.setAnnotationPreference(ap);
    }
 
 
    
    public Object getAdapter(Class required) {
		// The outline is built on the first request and reused. The editor listens to it so that
		// selections in the outline highlight code.
		if (IContentOutlinePage.class.equals(required)) {
		    if (modelOutline == null) {
				IDocument document= getDocumentProvider().getDocument(getEditorInput());
                // The outline is tied to the document that was current at the first request.
                modelOutline =  new JSModelOutline( (JSDocument) document, this.getEditorSite());
                //this is necesary for the outline to pick and handle the highliting of the source document when the selection changes in the outline view.
                modelOutline.addSelectionChangedListener(this);
            }
			return modelOutline;
		}
		return super.getAdapter(required);
	}
    
    

    public void selectionChanged(SelectionChangedEvent event) {
        // The range of the selected outline element is marked, replacing the previous mark.
        IAnnotationModel model = getDocumentProvider().getAnnotationModel(getEditorInput());
        // Only one box exists at a time, so any earlier one is removed first.
        if (blockHighlight != null)
            model.removeAnnotation(blockHighlight);
        blockHighlight = null;
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        // An empty selection, or one that is not a JSInstruction, just clears the box.
        if (element instanceof JSInstruction) {
            JSInstruction instr = (JSInstruction) element;
            blockHighlight = new Annotation(JSAnnotationModel.BLOCK_HIGHLIGHT, false, null);
            // The position is taken from the instruction's offset and length at the time of
            // selection.
            model.addAnnotation(blockHighlight, new Position(instr.getOffset(), instr.getLength()));
            // Scrolls the viewer so that the boxed range is visible.
            getSourceViewer().revealRange(instr.getOffset(), instr.getLength());
        }
    }
    

    
    public void initializeScriptable(Scriptable exec){
        
    }

    
    public String getExecutionScript(){
        JSDocument doc = (JSDocument) getDocumentProvider().getDocument(getEditorInput());
        // Returns the whole current text of the editor's document, including edits that have not
        // been saved.
        return doc.get();
    }
    
    
}
