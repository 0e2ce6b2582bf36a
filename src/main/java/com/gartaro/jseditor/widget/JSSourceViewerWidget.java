package com.gartaro.jseditor.widget;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.Messages;
import com.gartaro.jseditor.editor.JSAnnotationModel;
import com.gartaro.jseditor.editor.JSConfiguration;
import com.gartaro.jseditor.editor.JSPartitionScanner;
import com.gartaro.jseditor.editor.JSResourceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.CursorLinePainter;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerExtension;
import org.eclipse.jface.text.source.LineNumberChangeRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IReadOnlyDependent;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.mozilla.javascript.parser.JSProgramEvent;
import org.mozilla.javascript.parser.JSProgramListener;

public class JSSourceViewerWidget extends JSSourceViewer {

    /** The color used for errors */
    public static final RGB ERROR_RGB = new RGB(0xff, 0, 0);

    /** The composite parent */
    private final Composite parent;

    /** The verticall ruler composite */
    private static CompositeRuler ruler = null;

    /** This is the JSResourceManager */
    private JSResourceManager resourceManager = JSResourceManager.getInstance();

    /** The annotation model that describes the editor info for markers */
    private JSAnnotationModel annotationModel = new JSAnnotationModel();

    /** used to manage annotation hovering an such */
    protected SourceViewerDecorationSupport fSourceViewerDecorationSupport;

    /** this provider simply marks ranges of text */
    private static IAnnotationAccess fAnnotationAccess = new DefaultMarkerAnnotationAccess();

    /** The preference definition for showing annotations and coloring them */
    private MarkerAnnotationPreferences fAnnotationPreferences;

    /** The preference store used for managing preferences */
    private IPreferenceStore fPreferenceStore = EditorsPlugin.getDefault()
            .getPreferenceStore();

    /** Overview ruler */
    private IOverviewRuler overviewRuler = null;

    /** Standard view */
    private SourceViewer fSourceViewer = this;
    /**
     * Has no initializer. If createTextWidget assigns it while the superclass constructor runs, an
     * initializer here would reset it once that constructor returns.
     */
    protected StyledText st;

    /** The configuration that holds the highlighting configuration */
    protected JSConfiguration jsConfig;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // The following facilitate the override of an operation through the
    // activation key sequence

    /**
     * List of action activation codes. Elements are of type
     * <code>ActionActivationCode</code>. Not thread safe.
     */
    private List fActivationCodes = new ArrayList(2);

    /**
     * The verify key listener that translates activation codes to actions
     * 
     * @see ActivationCodeTrigger#install()
     * @see ActivationCodeTrigger#uninstall()
     */
    private ActivationCodeTrigger fActivationCodeTrigger = new ActivationCodeTrigger();

    /**
     * Internal data structure representing a mapping from command ids to
     * <code>IAction</code>s. The elements of the map are only initialized after
     * a call to <code>setAction</code> for a distinct id has occurred. Not thread
     * safe.
     * 
     * @see #setAction(String, IAction)
     */
    private Map fActions = new HashMap(10);

    /** The foreground color of the line number column */
    private static final Color FOREGROUND = new Color(null, 120, 120, 120);

    /** The background color of the line number column */
    private static final Color BACKGROUND = new Color(null, 242, 242, 242);

    /**
     * Trigger for a key stroke and mapping of this stroke to actions.
     */
    static class ActionActivationCode {
        public char fCharacter;
        public int fKeyCode = -1;
        public int fStateMask = -1;
        public String fActionId;

        public ActionActivationCode(String actionId) {
            fActionId = actionId;
        }

        /**
         * The character must always match. A keyCode or stateMask of -1 acts as a wildcard for
         * that field.
         */
        public boolean matches(VerifyEvent event) {
            return (event.character == fCharacter)
                    && ((fKeyCode == -1) || (event.keyCode == fKeyCode))
                    && ((fStateMask == -1) || (event.stateMask == fStateMask));
        }
    }

    /**
     * Listener used for editing actions.
     * <p>
     * Trigger mechanism that observes verify key events and translates them to
     * action executions. If an action triggers, any registered key strokes are
     * translated to an action and executed on the <code>SourceViewer</code>.
     * </p>
     */
    class ActivationCodeTrigger implements VerifyKeyListener {

        /** The installed key listener. */
        private boolean fIsInstalled = false;

        private IKeyBindingService fKeyBindingService;

        /*
         * @see VerifyKeyListener#verifyKey(VerifyEvent)
         */
        public void verifyKey(VerifyEvent event) {

            ActionActivationCode code = null;
            int size = fActivationCodes.size();
            for (int i = 0; i < size; i++) {
                code = (ActionActivationCode) fActivationCodes.get(i);
                if (code.matches(event)) {

                    IAction action = null;

                    if (action != null) {

                        if (action instanceof IUpdate) {
                            ((IUpdate) action).update();
                        }

                        if (!action.isEnabled()
                                && (action instanceof IReadOnlyDependent)) {
                            IReadOnlyDependent dependent = (IReadOnlyDependent) action;
                            boolean writable = dependent.isEnabled(true);
                            if (writable) {
                                event.doit = false;
                                return;
                            }
                            // fall thru
                        } else if (action.isEnabled()) {
                            event.doit = false;
                            action.run();
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Installs this trigger on the text widget of the managed viewer. After
         * installation, registered key strokes are consumed and the associtated
         * action is executed instead.
         */
        public void install() {

            // Repeated calls leave a single registration.
            if (fIsInstalled) {
                return;
            }

            if (fSourceViewer instanceof ITextViewerExtension) {
                ITextViewerExtension e = fSourceViewer;
                // Prepending lets this trigger see key events before the listeners the constructor
                // appends.
                e.prependVerifyKeyListener(this);
            } else {
                StyledText text = fSourceViewer.getTextWidget();
                text.addVerifyKeyListener(this);
            }

            // Actions are bound to their commands through the part that shows this viewer.
            fKeyBindingService = getActiveWorkbenchPart().getSite().getKeyBindingService();
            fIsInstalled = true;
        }

        /**
         * Removes this trigger from the text widget of the managed viewer. After
         * removal, registered key strokes are not consumed any more. This does not
         * release any resources of this trigger. Repeated calls are ignored.
         */
        public void uninstall() {

            if (fIsInstalled) {

                if (fSourceViewer instanceof ITextViewerExtension) {
                    ITextViewerExtension e = fSourceViewer;
                    e.removeVerifyKeyListener(this);
                } else if (fSourceViewer != null) {
                    StyledText text = fSourceViewer.getTextWidget();
                    // The widget may already be disposed when uninstall runs late in teardown.
                    if (text != null && !text.isDisposed())
                        text.removeVerifyKeyListener(fActivationCodeTrigger);
                }

                fIsInstalled = false;
                fKeyBindingService = null;
            }
        }

        /**
         * Registers an action for key activation. The action will be triggered as
         * soon as the action activation code is pressed and will be executed instead
         * forwarding the activation code to the text viewer.
         * 
         * @param action
         *            The action to be registered for key activation
         */
        public void registerActionForKeyActivation(IAction action) {

            if (action.getActionDefinitionId() != null) {
                install();
                fKeyBindingService.registerAction(action);
            }
        }

        /**
         * Unregisters an action for key activation.
         * 
         * @param action
         *            the action to be removed
         */
        public void unregisterActionFromKeyActivation(IAction action) {

            if (action.getActionDefinitionId() != null) {
                fKeyBindingService.unregisterAction(action);
            }
        }

        /**
         * The scopes to be used in the key binding service.
         * 
         * @param keyBindingScopes
         */
        public void setScopes(String[] keyBindingScopes) {

            // A null or empty scope array leaves the key binding scopes unchanged.
            if (keyBindingScopes != null && keyBindingScopes.length > 0) {
                fKeyBindingService.setScopes(keyBindingScopes);
            }
        }

    };

    /*
     * @see org.eclipse.jface.text.source.SourceViewer#addPainter(org.eclipse.jface.text.IPainter)
     */
    public void addPainter(IPainter painter) {
        // With SWT.SINGLE set, CursorLinePainter is rejected and every other painter passes
        // through. This is the same bit that drops the overview ruler and line number column in
        // the constructor.
        int styles = st.getStyle();
        // No cursor line painter for this style bit
        if ((styles & SWT.SINGLE) == SWT.SINGLE)
            if (painter instanceof CursorLinePainter)
                return;
        super.addPainter(painter);
    }

    // End section for overriding stuff
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This constructor creates a default style source viewer
     * 
     * @param parent
     */
    public JSSourceViewerWidget(Composite parent, int styles) {
        // Defaults to having a vertical ruler.
        this(parent, styles, true);
    }

    /**
     * This constructor allows you to have a possibly disabled vertical ruler
     * 
     * @param parent
     * @param hasVerticalRuler
     *            True will create the vertical ruler, false will
     *            not
     */
    public JSSourceViewerWidget(Composite parent, int styles,
                                boolean hasVerticalRuler) {
        // Only static members may appear in these arguments, so ruler is static and holds the
        // ruler of the most recently constructed instance. With SWT.SINGLE set, no overview ruler
        // is created.
        super(parent, hasVerticalRuler ? (ruler = new CompositeRuler()) : null,
                (styles & SWT.SINGLE) == SWT.SINGLE ? null
                        : new OverviewRuler(fAnnotationAccess,
                        12, EditorsPlugin
                        .getDefault().getSharedTextColors()), true,
                styles);
        this.parent = parent;

        try {
            // Reads the overview ruler that SourceViewer keeps in a private field. If the lookup
            // fails, the trace is printed and overviewRuler stays null, so the overview setup
            // below is skipped.
            Field f = SourceViewer.class.getDeclaredField("fOverviewRuler");
            f.setAccessible(true);
            overviewRuler = (IOverviewRuler) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Configure the editor with the *default* configuration
        this.configure(jsConfig = new JSConfiguration(resourceManager));
        // Runs after configure. setFont also attaches annotationModel to the vertical and overview
        // rulers.
        initializeViewerFont();

        // create annotation preferences
        fAnnotationPreferences = new MarkerAnnotationPreferences();

        // Get the display
        Display display = parent.getDisplay();

        // Bring up the rulers if we're showing them
        if (getVerticalRuler() instanceof CompositeRuler) {
            // Add any annotations
            AnnotationRulerColumn anrc = new AnnotationRulerColumn(
                    annotationModel, 12, fAnnotationAccess);
            // Decorator 0 places the annotation column before the line number column added at 1.
            ruler.addDecorator(0, anrc);
            // Add the revision columns if allowed to
            if ((styles & SWT.SINGLE) != SWT.SINGLE) {
                LineNumberChangeRulerColumn lnrc = new LineNumberChangeRulerColumn(
                        getSharedColors());
                lnrc.setForeground(FOREGROUND);
                lnrc.setBackground(BACKGROUND);
                ruler.addDecorator(1, lnrc);
            }

            // Only error and warning annotations are drawn in this column; the model is attached
            // after the types are added.
            anrc.addAnnotationType(JSDocument.ERROR_ANNOTATION);
            anrc.addAnnotationType(JSDocument.WARNING_ANNOTATION);
            anrc.setModel(annotationModel);

            // Merge it all together
            ruler.immediateUpdate();
        }

        // This is the overview ruler
        if (overviewRuler != null) {
            // Same two annotation types as the vertical ruler, so both rulers show the same
            // markers.
            overviewRuler.addAnnotationType(JSDocument.ERROR_ANNOTATION);
            overviewRuler.addAnnotationType(JSDocument.WARNING_ANNOTATION);
            overviewRuler.setModel(annotationModel);

        }

        // Initialize the viewer
        initViewer();

        // Install the decoration support
        getSourceViewerDecorationSupport(this);

        // These listeners are appended, so they run after the activation code trigger, which
        // install prepends.
        appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                // Ctrl+Shift+/ is tested before Ctrl+/. The Ctrl+/ branch needs a state mask of
                // exactly CTRL and the character '/', so it never catches the shifted combination.
                if (((Character.toUpperCase((char) event.keyCode) == '/')
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL && (event.stateMask & SWT.SHIFT) == SWT.SHIFT)) {
                    blockCommentOrUncommentSelectedText();
                    event.doit = false;
                } else if ((event.stateMask == (SWT.CTRL) && event.character == '/')) {
                    lineCommentOrUncommentSelectedText();
                    event.doit = false;
                } else if (event.keyCode == SWT.ARROW_UP
                        && (event.stateMask & SWT.ALT) == SWT.ALT
                        && (event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
                    // Alt+Shift+Up is swallowed with no action.
                    event.doit = false;
                } else if ((event.stateMask == (SWT.CTRL))
                        && event.character == ' ') {
                    // Ctrl+Space opens proposals only when the operation is available, but the key
                    // is consumed either way.
                    if (canDoOperation(CONTENTASSIST_PROPOSALS)) {
                        doOperation(CONTENTASSIST_PROPOSALS);
                    }
                    event.doit = false;
                } else if (Character.toUpperCase((char) event.keyCode) == 'Z'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL) {
                    // The state mask test only requires CTRL, so Ctrl+Shift+Z also undoes. The
                    // same holds for Ctrl+Y and redo.
                    doOperation(UNDO);
                    event.doit = false;
                } else if (Character.toUpperCase((char) event.keyCode) == 'Y'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL) {
                    doOperation(REDO);
                    event.doit = false;
                } else if (Character.toUpperCase((char) event.keyCode) == 'K'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL
                        && (event.stateMask & SWT.SHIFT) == SWT.SHIFT) {

                    // Show the parsed program state in a separate window
                    Shell s = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
                    s.setLayout(new FillLayout());
                    Text t = new Text(s, SWT.MULTI
                            | SWT.H_SCROLL | SWT.V_SCROLL);
                    // Assumes the document is a JSDocument, as createDocument sets; any other
                    // document type throws ClassCastException here.
                    String ss = "tokens="
                            + ((JSDocument) getDocument()).getProgram()
                            .getTokenList() + '\n';
                    ss += "problems="
                            + ((JSDocument) getDocument()).getProgram()
                            .getProblems() + '\n';
                    ss += "syntaxTree="
                            + ((JSDocument) getDocument()).getProgram()
                            .getSyntaxTree().getRoot().printVisit(0);

                    t.setText(ss);
                    s.setSize(400, 300);
                    s.open();
                }else if ((Character.toUpperCase((char) event.keyCode) == 'L'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL)) {
                    // Ctrl+L is swallowed with no action.
                    event.doit = false;
                } else if (event.keyCode == SWT.TAB) {
                    // Tab indents and Shift+Tab outdents; see insertTab.
                    insertTab((event.stateMask & SWT.SHIFT) == SWT.SHIFT);
                    event.doit = false;
                }
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Keyboard Action listeners
        // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
        appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                if (Character.toUpperCase((char) event.keyCode) == 'P'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL
                        && (event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
                    fSourceViewer.getTextWidget().getCaretOffset();
                    event.doit = false;
                }
            }
        });
        appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                // Appended before the Ctrl+F listener below, whose test does not exclude Shift and
                // so also matches Ctrl+Shift+F.
                if (Character.toUpperCase((char) event.keyCode) == 'F'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL
                        && (event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
                    doOperation(FORMAT);
                    event.doit = false;
                }
            }
        });
        appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                // Matches any Ctrl+F, including the shifted form handled by the format listener
                // above.
                if (Character.toUpperCase((char) event.keyCode) == 'F'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL) {
                    doFindReplace();
                    event.doit = false;
                }
            }
        });
        appendVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                if (Character.toUpperCase((char) event.keyCode) == 'A'
                        && (event.stateMask & SWT.CTRL) == SWT.CTRL) {
                    // Ctrl+A selects the whole document.
                    doOperation(SELECT_ALL);
                    event.doit = false;
                }
            }
        });
        // End Keyboard Action listeners
        // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Create and run the find/replace action
     */
    protected void doFindReplace() {
        // The empty prefix makes the action look up the bare keys "label", "tooltip",
        // "description" and "image" in MyResources.
        FindReplaceAction fandrAction = new FindReplaceAction(this.getPRB(), "",
                this.getControl().getShell(), fSourceViewer
                .getFindReplaceTarget());

        fandrAction.run();

    }

    /**
     * @return the IWorkbench instance
     */
    public static IWorkbench getWorkbench() {
        // Each workbench helper throws IllegalStateException instead of returning null, so callers
        // never see null from this chain.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            throw new IllegalStateException("No workbench available");
        }
        return workbench;
    }

    /**
     * @return the IWorkbenchWindow instance
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        final IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            throw new IllegalStateException("No active window available");
        }
        return window;
    }

    /**
     * @return the IWorkbenchPage instance
     */
    public static IWorkbenchPage getActiveWorkbenchPage() {
        final IWorkbenchPage page = getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            throw new IllegalStateException("No active page available");
        }
        return page;
    }

    /**
     * @return the IWorkbenchPart instance
     */
    public static IWorkbenchPart getActiveWorkbenchPart() {
        final IWorkbenchPart part = getActiveWorkbenchPage().getActivePart();
        if (part == null) {
            throw new IllegalStateException("No active part available");
        }
        return part;
    }

    /**
     * The resource bundle for the find/replace action
     * 
     * @return
     */
    protected ResourceBundle getPRB() {
        return new MyResources();
    }

    /**
     * Resource bundle supplying the find/replace action texts
     * 
     * @see ResourceBundle
     */
    public class MyResources extends ResourceBundle {
        /**
         * Supplies texts only for the keys the find/replace action asks for; "image" and any other
         * key return null.
         */
        public Object handleGetObject(String key) {
            if (key.equals("label")) //$NON-NLS-1$
                return Messages.JSSourceViewerWidget_label;
            if (key.equals("tooltip")) //$NON-NLS-1$
                return Messages.JSSourceViewerWidget_tooltip;
            if (key.equals("description")) //$NON-NLS-1$
                return Messages.JSSourceViewerWidget_description;
            if (key.equals("image")) //$NON-NLS-1$
                return null;
            return null;
        }

        public Enumeration<String> getKeys() {
            // ResourceBundle.containsKey, which the action asks first, reads the keys from here.
            return Collections.enumeration(Arrays.asList("label", "tooltip", "description")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Sets the enable status of the editor widget.
     */
    public void setEnabled(boolean enabled) {
        // Also toggles editability of the text widget, so a disabled viewer rejects input as well
        // as greying out.
        super.setEnabled(enabled);
        getTextWidget().setEditable(enabled); // not sure if this is really necessary
        getTextWidget().setEnabled(enabled); // not sure if this is really necessary
    }

    public JSDocument createDocument(String txt) {
        JSDocument doc = new JSDocument();
        // The text is set before the partitioner connects, so the first partitioning covers the
        // whole content.
        doc.set(txt);
        // Create the standard partitioner
        IDocumentPartitioner partitioner = new FastPartitioner(
                new JSPartitionScanner(), new String[]{});
        partitioner.connect(doc); // This has to happen connect this document to the partitioner
        doc.setDocumentPartitioner(partitioner);
        // The document and the viewer share the same annotationModel that the rulers display.
        doc.setAnnModel(annotationModel);

        addEcmaObjects(doc);

        setDocument(doc, annotationModel);

        showAnnotations(true);
        showAnnotationsOverview(true);

        // Now add an observer for the program
        doc.getProgram().addProgramListener(new JSProgramListener() {
            public void jsProgramEvent(JSProgramEvent event) {
                // Event 7 triggers the delayed syntax update
                if (event.getEvent() == 7) {
                    doSyntaxDelayedUpdate();
                }
            }
        });
        // Each call builds a new document and registers a new program listener on that document's
        // program.
        return doc;
    }

    /* Refresh the text widget and ruler for updating the ruler icons */
    public void refresh() {
        // Re-setting the same document with the model makes the rulers repaint their icons.
        setDocument(getDocument(), annotationModel);
    }

    /**
     * Uses the workbench text font, so the viewer follows the user's editor font setting.
     */
    private void initializeViewerFont() {
        Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);

        setFont(font);
    }

    /**
     * Sets the viewer's font and re-attaches the annotation model to the rulers.
     */
    private void setFont(Font font) {
        // Init a vertical ruler if we have one
        if (getVerticalRuler() instanceof IVerticalRulerExtension)  {
            // This first block runs even when no document is set yet, so the ruler font is right
            // from construction.
            IVerticalRulerExtension e = (IVerticalRulerExtension) getVerticalRuler();
            getVerticalRuler().setModel(annotationModel);
            e.setFont(font);
        }

        StyledText styledText = getTextWidget();
        styledText.setFont(font);

        // Be sure we have something
        if (getDocument() != null) {
            // Save parmetters for resizing of the parent component
            Point selection = getSelectedRange();
            // Changing the font reflows lines, so the selection and scroll position are saved here
            // and restored below.
            int topIndex = getTopIndex();

            // Get the owner
            Control o = styledText;
            if (this instanceof ITextViewerExtension) {
                ITextViewerExtension extension = (ITextViewerExtension) this;
                // Redraw is suspended on the viewer's outer control, which holds the rulers as
                // well as the text widget.
                o = extension.getControl();
            }

            // Turn redraw off
            o.setRedraw(false);

            // Initialize a vertical ruler if we have one
            if (getVerticalRuler() instanceof IVerticalRulerExtension) {
                IVerticalRulerExtension e = (IVerticalRulerExtension) getVerticalRuler();
                e.setFont(font);
                getVerticalRuler().setModel(annotationModel);
            }

            // An overview ruler?
            if (getOverviewRuler() != null) {
                getOverviewRuler().setModel(annotationModel);
            }

            // Set up the selection and topindex
            setSelectedRange(selection.x, selection.y);
            setTopIndex(topIndex);

            if (o instanceof Composite) {
                Composite composite = (Composite) o;
                // Relayout lets the rulers resize to the new line height before redraw resumes.
                composite.layout(true);
            }

            // Turn redraw back on
            o.setRedraw(true);
        }
    }

    /*
     * @see AbstractDecoratedTextEditor#getSharedColors()
     * 
     */
    protected ISharedTextColors getSharedColors() {
        return EditorsPlugin.getDefault()
                .getSharedTextColors();
    }

    /*
     * @see AbstractDecoratedTextEditor#createOverviewRuler(ISharedTextColors)
     */
    protected IOverviewRuler createOverviewRuler(ISharedTextColors sharedColors) {
        // Header annotation types come from the marker annotation preferences. A cached
        // overviewRuler is reused; otherwise the new ruler is cached.
        IOverviewRuler ruler = overviewRuler;
        if (overviewRuler == null)
            ruler = new OverviewRuler(getAnnotationAccess(),
                    12, sharedColors);

        Iterator e = fAnnotationPreferences.getAnnotationPreferences()
                .iterator();
        while (e.hasNext()) {
            AnnotationPreference preference = (AnnotationPreference) e.next();
            if (preference.contributesToHeader())
                ruler.addHeaderAnnotationType(preference.getAnnotationType());
        }

        overviewRuler = ruler;
        return ruler;
    }

    protected IOverviewRuler getOverviewRuler() {
        return overviewRuler;
    }

    /*
     * @see AbstractDecoratedTextEditor#getAnnotationAccess()
     */
    protected IAnnotationAccess getAnnotationAccess() {
        return fAnnotationAccess;
    }

    protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(
            ISourceViewer viewer) {

        // Created lazily once; later calls return the same instance whatever viewer is passed.
        if (fSourceViewerDecorationSupport == null) {
            fSourceViewerDecorationSupport = new SourceViewerDecorationSupport(
                    viewer, getOverviewRuler(), getAnnotationAccess(),
                    getSharedColors());
            configureSourceViewerDecorationSupport();

            // Matching brackets
            fPreferenceStore.setValue(
                    "matchingBrackets",
                    true);
            fPreferenceStore.setValue(
                    "matchingBracketsColor",
                    "64,64,255");

            // The matching-bracket color is stored as an "r,g,b" string.
            fSourceViewerDecorationSupport
                    .setMatchingCharacterPainterPreferenceKeys(
                            "matchingBrackets",
                            "matchingBracketsColor");

            // Installs against the shared editors preference store. The two bracket values above
            // were written into that store, not into a private copy.
            fSourceViewerDecorationSupport.install(fPreferenceStore);
        }
        return fSourceViewerDecorationSupport;
    }

    /*
     * @see AnnotationEditor#configureSourceViewerDecorationSupport(SourceViewerDecorationSupport)
     */
    protected void configureSourceViewerDecorationSupport() {
        // This configures all of the ruler decorations above
        // what happens here with tasks and such
        Iterator e = fAnnotationPreferences.getAnnotationPreferences()
                .iterator();
        // Every annotation type known to the marker preferences gets a painter preference.
        while (e.hasNext())
            fSourceViewerDecorationSupport
                    .setAnnotationPreference((AnnotationPreference) e.next());

        fSourceViewerDecorationSupport
                .setCharacterPairMatcher(new DefaultCharacterPairMatcher(
                        BRACKETS));

        fSourceViewerDecorationSupport
                .setAnnotationPainterPreferenceKeys(
                        fAnnotationAccess,
                        "othersIndicationColor",
                        "othersIndication",
                        "othersIndicationInOverviewRuler",
                        0);

        fSourceViewerDecorationSupport.setCursorLinePainterPreferenceKeys(
                "currentLine",
                "currentLineColor");

        fSourceViewerDecorationSupport
                .setMarginPainterPreferenceKeys(
                        "printMargin",
                        "printMarginColor",
                        "printMarginColumn");
    }

    public void setAction(String actionID, IAction action) {

        // A null id fails the assertion. A null action removes and unregisters any action mapped
        // to the id, and a non-null action replaces the mapping.
        Assert.isNotNull(actionID);

        if (action == null) {
            action = (IAction) fActions.remove(actionID);
            if (action != null) {
                fActivationCodeTrigger.unregisterActionFromKeyActivation(action);
            }
        } else {
            fActions.put(actionID, action);
            fActivationCodeTrigger.registerActionForKeyActivation(action);
        }

    }

//  Modify how the StyledTextWidget is created
    protected StyledText createTextWidget(Composite parent, int styles) {
        // Keeps a handle on the widget the viewer creates, so addPainter and the tab code can
        // reach it through st.
        st = new StyledText(parent, styles);

        return st;
    }

    public StyledText getStyledTextWidget() {
        return st;
    }

    /**
     * Position updater for one category that keeps edits at either boundary outside the tracked
     * range. Edits inside grow or shrink it, and edits covering it delete it.
     */
    private static class ExclusivePositionUpdater implements IPositionUpdater {

        /** The id under which the position category is registered with the document */
        private final String fCategory;

        /**
         * Creates a new updater for the given <code>category</code>.
         * 
         * @param category the new category.
         */
        public ExclusivePositionUpdater(String category) {
            fCategory = category;
        }

        /**
         * Moves, resizes or deletes every live position in the category so that it tracks the
         * edit. For example, take an edit at offset 12 that replaces 4 chars with 3 (delta -1). A
         * position at 20 shifts to 19. A position 10..15 holds the change and becomes length 5. A
         * position 8..14 is cut at 12 to length 4. A position 13..18 becomes offset 15, length 3.
         * A position 12..15 is deleted.
         */
        public void update(DocumentEvent event) {

            int eventOffset = event.getOffset();
            int eventOldLength = event.getLength();
            int eventNewLength = event.getText() == null ? 0 : event.getText()
                    .length();
            int deltaLength = eventNewLength - eventOldLength;

            try {
                // If the category is not registered with the document, the exception is swallowed
                // and no positions change.
                Position[] positions = event.getDocument().getPositions(
                        fCategory);

                for (int i = 0; i != positions.length; i++) {

                    Position position = positions[i];

                    if (position.isDeleted()) {
                        continue;
                    }

                    int offset = position.getOffset();
                    int length = position.getLength();
                    int end = offset + length;

                    // The >= makes insertion at a position's start shift it rather than grow it. A
                    // position whose end equals eventOffset fails the next test, so text typed
                    // right after it is not absorbed either; both boundaries are exclusive.
                    if (offset >= (eventOffset + eventOldLength)) {
                        // position comes
                        // after change - shift
                        position.setOffset(offset + deltaLength);
                    } else if (end > eventOffset) {
                        // position overlaps with change -
                        // resize
                        if (offset <= eventOffset
                                && end >= (eventOffset + eventOldLength)) {
                            // change contained in position - grow
                            position.setLength(length + deltaLength);
                        } else if (offset < eventOffset) {
                            // end of position is overlapped -
                            // cut end off
                            int newEnd = eventOffset;
                            position.setLength(newEnd - offset);
                        } else if (end > eventOffset + eventOldLength) {
                            // beginning of position overlapped
                            // - cut
                            // beginning
                            int newOffset = eventOffset + eventNewLength;
                            position.setOffset(newOffset);
                            position.setLength(end - newOffset);
                        } else {
                            // event contains position - delete
                            // it
                            position.delete();
                        }
                    }
                }
            } catch (BadPositionCategoryException e) {}
        }

        public String getCategory() {
            return fCategory;
        }
    };

    /**
     * Cases:
     * 1. Nothing is selected and we hit TAB: four spaces are inserted at the caret
     * 2. One or more lines are selected and we hit either SHIFT+TAB or TAB
     * 3. If SHIFT+TAB is struck, up to 4 leading spaces are removed from each line
     * @param reverse
     */
    protected void insertTab(boolean reverse) {
        ITextSelection textSelection = (ITextSelection) fSourceViewer
                .getSelection();
        // With no selection, four spaces go in at the caret and the caret moves past them;
        // Shift+Tab inserts them too.
        if (textSelection == null || textSelection.getLength() == 0) {
            try {
                int ioff = st.getCaretOffset();
                getDocument().replace(st.getCaretOffset(), 0, "    ");
                st.setCaretOffset(ioff + 4);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        } else {
            //  This is the block operation
            try {
                int start = textSelection.getStartLine();
                int end = textSelection.getEndLine();
                int selectionOffset = textSelection.getOffset();
                int selectionLength = textSelection.getLength();

                // Line regions are read again on each pass, because every replace shifts the lines
                // after it.
                for (int i = start; i <= end; i++) {
                    IRegion reg = getDocument().getLineInformation(i);
                    if (reverse) {
                        String line = getDocument().get(reg.getOffset(),
                                reg.getLength());
                        int spacesOnLine = calculateStartingSpaces(line);
                        // At most four leading spaces come off a line. A line with 6 loses 4, a
                        // line with 2 loses 2, and tabs are not counted.
                        spacesOnLine = spacesOnLine > 4 ? 4 : spacesOnLine;
                        // Only the first line can start before the selection offset, so only it
                        // moves the offset; the other lines change the length.
                        getDocument().replace(reg.getOffset(), spacesOnLine, "");
                        // Back up the offset or the length
                        if (selectionOffset > reg.getOffset())
                            selectionOffset -= spacesOnLine;
                        else
                            selectionLength -= spacesOnLine;
                    } else {
                        // For example, a selection starting at offset 10 inside a line starting at
                        // 5 and spanning three lines becomes offset 14 with length +8.
                        getDocument().replace(reg.getOffset(), 0, "    ");
                        // Increase the offset or just the length
                        if (selectionOffset > reg.getOffset())
                            selectionOffset += 4;
                        else
                            selectionLength += 4;
                    }
                }
                fSourceViewer.setSelectedRange(selectionOffset, selectionLength);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Counts only ' ' characters from column 0; an empty line or a line starting with a tab gives
     * 0.
     */
    private int calculateStartingSpaces(String line) {
        int l = 0;
        for (; l < line.length() && line.charAt(l) == ' '; l++)
            ;
        return l;
    }

    /**
     * This method toggles a line comment on each line in the selection
     * 
     */
    private void lineCommentOrUncommentSelectedText() {
        ISelection selectedLines = fSourceViewer.getSelection();
        ITextSelection textSelection = (ITextSelection) selectedLines;
        int start = textSelection.getStartLine();
        int end = textSelection.getEndLine();

        // Each replacement stays on its own line, so line numbers for the remaining lines stay
        // valid.
        for (int i = start; i <= end; i++) {
            try {

                String origLine = new String(fSourceViewer.getDocument().get(
                        fSourceViewer.getDocument().getLineOffset(i),
                        fSourceViewer.getDocument().getLineInformation(i)
                                .getLength()));
                String replacementLine = new String();
                // Only a "//" at column 0 is removed. An indented "//" line gets another prefix,
                // and a mixed selection toggles each line separately.
                if (origLine.startsWith("//")) {
                    replacementLine = origLine.substring(2);

                } else {
                    replacementLine = "//" + origLine;

                }
                fSourceViewer.getDocument()
                        .replace(
                                fSourceViewer.getDocument().getLineOffset(i),
                                fSourceViewer.getDocument()
                                        .getLineInformation(i).getLength(),
                                replacementLine);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method wraps the selection in a block comment
     * 
     */
    private void blockCommentOrUncommentSelectedText() {
        //  This is the block operation
        ISelection selectedLines = fSourceViewer.getSelection();
        // Assumes the viewer selection is an ITextSelection.
        ITextSelection textSelection = (ITextSelection) selectedLines;
        int start = textSelection.getStartLine();
        int end = textSelection.getEndLine();
        try {
            String startLine = fSourceViewer
                    .getDocument()
                    .get(fSourceViewer.getDocument().getLineOffset(start),
                            fSourceViewer.getDocument()
                                    .getLineInformation(start).getLength());
            String newStartLine = new String(startLine.substring(0,
                    textSelection.getOffset()
                            - fSourceViewer.getDocument()
                            .getLineOffset(start))
                    + "/*"
                    + startLine.substring(textSelection.getOffset()
                    - fSourceViewer.getDocument().getLineOffset(start)));
            fSourceViewer.getDocument()
                    .replace(
                            fSourceViewer.getDocument().getLineOffset(start),
                            fSourceViewer.getDocument()
                                    .getLineInformation(start).getLength(),
                            newStartLine);

            String endLine = fSourceViewer
                    .getDocument()
                    .get(fSourceViewer.getDocument().getLineOffset(end),
                            fSourceViewer.getDocument().getLineInformation(end)
                                    .getLength());
            int selEndPointInLine = textSelection.getOffset()
                    + textSelection.getLength()
                    - fSourceViewer.getDocument().getLineOffset(
                    end) + 2;
            String newEndLine = new String(endLine.substring(0,
                    selEndPointInLine)
                    + "*/" + endLine.substring(selEndPointInLine));
            fSourceViewer.getDocument()
                    .replace(
                            fSourceViewer.getDocument().getLineOffset(end),
                            fSourceViewer.getDocument().getLineInformation(end)
                                    .getLength(), newEndLine);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the parent
     */
    public Composite getParent() {
        return parent;
    }
}
