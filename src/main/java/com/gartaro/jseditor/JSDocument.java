package com.gartaro.jseditor;

import com.gartaro.jseditor.preferences.JSPreferencesConstants;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.mozilla.javascript.parser.JSProblem;
import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSProgramEvent;
import org.mozilla.javascript.parser.JSProgramListener;
import org.mozilla.javascript.parser.model.JSObjectModel;

/**
 * Document whose parsing is delegated to a JSProgram. Problems reported by the
 * program are shown as annotations in the attached annotation model.
 */
public class JSDocument extends Document implements JSProgramListener {
    public static final String WARNING_ANNOTATION = "org.eclipse.ui.workbench.texteditor.warning"; //$NON-NLS-1$
    public static final String ERROR_ANNOTATION = "org.eclipse.ui.workbench.texteditor.error"; //$NON-NLS-1$

    private AnnotationModel annModel;
    /**
     * Set to true when the document has been touched.
     */
    public boolean textChangedSinceLastAnnotation = true;
    /**
     * Contains the last time the text was changed.
     */
    private long textChangedAt = System.currentTimeMillis();

    private boolean useEmbededMode = false;
    private boolean enabled = true;
    private JSProgram program = new JSProgram();
    private boolean forceUpdateSyntaxTree = false;
    /**
     * Maps each JSProblem to the annotation shown for it, so a later single-problem removal event
     * can find and delete it. Warnings hidden by the showWarnings preference are never entered.
     */
    private HashMap annotationMap = new HashMap();
    private boolean showWarnings;
    /**
     * Set on every fired document change and cleared by documentDamanged; it decides whether a
     * damage request gets the region that change altered.
     */
    private boolean documentIsChanged = false;
    /**
     * Start and end of the tokens that the last change altered.
     */
    private int[] damage;
    private boolean isReplace = false;

    public boolean isUseEmbededMode() {
        return useEmbededMode;
    }

    /**
     * Sets whether the document uses embedded mode and forces a syntax tree
     * update.
     */
    public void setUseEmbededMode(boolean useEmbededMode) {
        this.useEmbededMode = useEmbededMode;
        // The program must get the same mode, and the forced rebuild makes the next damage parse
        // reflect it.
        program.setEmbeded(this.useEmbededMode);
        doForceUpdateSyntaxTree();
    }

    /**
     * Requests that the syntax tree is rebuilt on the next damaged-document
     * parse.
     */
    public void doForceUpdateSyntaxTree() {
        forceUpdateSyntaxTree = true;
    }

    public boolean isDocumentIsChanged() {
        return documentIsChanged;
    }

    public void clearDocumentIsChanged() {
        documentIsChanged = false;
    }

    /**
     * Returns whether the document is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void doAllowReturns() {
    	program.allowReturns = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Constructs from the text of an existing document.
     */
    public JSDocument(IDocument document) {
        set(document.get());
        // set has already handed the text to the program before init registers this listener and
        // applies the compliance level.
        init();
    }

    public JSDocument() {
        init();
    }

    private void init() {
        IPreferenceStore store = JSEditorPlugin.getDefault()
                .getPreferenceStore();

        // Preferences are read once here; later changes do not reach an existing document.
        showWarnings = store.getBoolean(JSPreferencesConstants.P_SHOW_WARNINGS);
        readComplianceLevel(store, "assignment-in-condition-or-expression");
        readComplianceLevel(store, "use-undefined-variable");

        // Listen for problem events from the program.
        program.addProgramListener(this);
    }

    /**
     * Hands the stored level of a check to the program.
     */
    private void readComplianceLevel(IPreferenceStore store, String key) {
        String complianceLevel = store
                .getString(key);
        // 1 = error, 2 = warning, -1 = ignore
        if (complianceLevel.equals("error")) {
            program.setProblemComplianceLevel(
                    key,
                    1);
        } else if (complianceLevel.equals("warning")) {
            program.setProblemComplianceLevel(
                    key,
                    2);
        } else {
            // Any other value, including an unset preference, means ignore.
            program.setProblemComplianceLevel(
                    key,
                    -1);
        }
    }

    public void replace(int pos, int length, String text)
            throws BadLocationException {
        // The flag is raised only for the duration of super.replace, so listeners notified during
        // it can tell a replace from set through isReplaceOp.
        isReplace = true;
        super.replace(pos, length, text);
        isReplace = false;
    }

    public boolean isReplaceOp() {
        return isReplace;
    }

    public void set(String text) {
        // null is stored as empty text, and the program always gets the same string as the
        // document so their offsets agree.
        if (text == null)
            text = ""; //$NON-NLS-1$
        super.set(text);
        program.setDocument(text);
    }

    public int[] documentDamanged(DocumentEvent e) {
        // Hand out the damage only if a change was fired since the last call; clearing the flag
        // first sends a repeated call for the same change to the else branch.
        if (isDocumentIsChanged()) {
            clearDocumentIsChanged();
            int[] ret = damage;
            // A forced rebuild is consumed once, after the damaged parse.
            if (forceUpdateSyntaxTree) {
                program.getSyntaxTree();
                forceUpdateSyntaxTree = false;
            }
            return ret;
        } else {
            // Without a pending change the event's own range is returned unparsed, e.g. offset 10
            // and length 5 give {10, 15}.
            int[] ret = new int[2];
            ret[0] = e.fOffset;
            ret[1] = e.fOffset + e.fLength;
            return ret;
        }
    }

    protected void doFireDocumentChanged2(DocumentEvent event) {
        // Every change reaches the program here, also one that a viewer applies with its redraw
        // off and so never hands to the damager.
        textChangedSinceLastAnnotation = true;
        textChangedAt = System.currentTimeMillis();
        damage = program.parseDamagedDocument(event.fOffset, event.fLength,
                event.fText);
        // Track that the document has changed since the last damage request.
        documentIsChanged = true;
        // The flag is set before super notifies listeners, so it is already true while they run.
        super.doFireDocumentChanged2(event);
    }

    public JSProgram getProgram() {
        return program;
    }

    public JSObjectModel getObjectModel() {
        return program.getObjectModel();
    }

    public boolean hasChangedSinceLastAnnotation() {
        return textChangedSinceLastAnnotation;
    }

    public long getLastChangedAt() {
        return textChangedAt;
    }

    public void setAnnModel(AnnotationModel annModel) {
        this.annModel = annModel;
    }

    private void addAnnotation(Annotation ann, JSProblem p) {
        // Skip warnings when the user chose not to show them.
        if (p.getType() == 2 && !showWarnings)
            return;

        // The span runs from the start of the start token to the end of the end token. Example:
        // start at 10 with length 3, end at 20 with length 4 gives 3 + (20 - 13) + 4 = 14,
        // covering 10 to 24.
        int len = p.getStartToken().getLength();
        int offset = p.getStartToken().getOffset();

        if (p.getStartToken() != p.getEndToken()) {
            len += (p.getEndToken().getOffset() - (offset + p.getStartToken()
                    .getLength()))
                    + p.getEndToken().getLength();
        }
        // Clamp to a valid position.
        if (offset < 0)
            offset = 0;
        // A length of at least 1 keeps zero-length problems visible.
        if (len < 1)
            len = 1;
        // annModel must be set; this is reached only after jsProgramEvent has checked it for null.
        annModel.addAnnotation(ann, new Position(offset, len));
        annotationMap.put(p, ann);

    }

    private void createErrorAnnotation(JSProblem p) {
        Annotation ann = new Annotation(ERROR_ANNOTATION, false, p
                .getErrorMessage());
        ann.setText(p.getErrorMessage());
        addAnnotation(ann, p);
    }

    private void createWarningAnnotation(JSProblem p) {
        Annotation ann = new Annotation(WARNING_ANNOTATION, false, p
                .getErrorMessage());
        ann.setText(p.getErrorMessage());
        addAnnotation(ann, p);
    }

    public void jsProgramEvent(JSProgramEvent e) {
        JSProblem p;
        // Event codes other than 0, 1 and 6 are ignored.
        switch (e.getEvent()) {

        // remove all problem annotations
        case 0:
            // The map is reset even without a model, so old problems cannot be matched later.
            if (annModel != null)
                annModel.removeAllAnnotations();
            annotationMap = new HashMap();
            break;

        // add a problem annotation
        case 1:
            // Problems reported before setAnnModel are dropped and not replayed.
            if (annModel == null)
                return;

            p = (JSProblem) e.getData();
            // Type 2 is a warning; every other type becomes an error annotation.
            if (p.getType() == 2) {
                createWarningAnnotation(p);
            } else {
                createErrorAnnotation(p);
            }
            break;

        // remove a single problem annotation
        case 6:
            if (annModel == null)
                return;
            p = (JSProblem) e.getData();
            Annotation ann = (Annotation) annotationMap.get(p);
            if (ann != null) {
                annModel.removeAnnotation(ann);
                annotationMap.remove(p);
            }
            break;

        }
    }

}
