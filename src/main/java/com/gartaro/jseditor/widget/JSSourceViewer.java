package com.gartaro.jseditor.widget;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.JSEditorPlugin;
import com.gartaro.jseditor.Messages;
import com.gartaro.jseditor.editor.JSDamageRepairer;
import com.gartaro.jseditor.preferences.JSPreferencesConstants;

import java.net.URL;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.mozilla.javascript.parser.model.IObjectProtoCollection;
import org.mozilla.javascript.parser.model.JSObjectModel;
import org.mozilla.javascript.parser.model.ProtoCache;

/**
 * Extends the SourceViewer to add in syntax validation on a separate
 * thread.
 */
@SuppressWarnings("restriction")
public class JSSourceViewer extends SourceViewer implements IPropertyChangeListener
{
   /** Bracket Matching Characters */
   public static final char[] BRACKETS = {'{', '}', '(', ')', '[', ']'};

   /** Time in MS to wait before running the syntax validator. */
   public static int WAIT_UPDATER = 500;

   // Operations
   public final static int CORRECTIONASSIST_PROPOSALS = 50;

   private Job updateSyntaxJob = null;

   private final Object MONITOR = new Object();

   private boolean enabled;

   /** The document that documentListener is registered with, and the listener */
   private IDocument listenedDocument;
   private IDocumentListener documentListener;

   /**
    * Construct
    *
    * @param parent the parent composite
    * @param ruler the vertical ruler to display next to the source text
    * @param styles the SWT style flags (SWT.SINGLE, ...)
    */
   public JSSourceViewer(Composite parent, IVerticalRuler ruler, int styles)
   {
      super(parent, ruler, styles);
      initViewer();
   }

   /**
    * Construct
    *
    * @param parent the parent composite
    * @param verticalRuler the vertical ruler to display next to the source text
    * @param overviewRuler the overview ruler to display next to the source text
    * @param showAnnotationsOverview whether annotations are to be shown in the overview ruler
    * @param styles the SWT style flags (SWT.SINGLE, ...)
    */
   public JSSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles)
   {
      super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
      initViewer();
   }

   /**
    * Returns the StyledText object.
    */
   public StyledText getStyledText()
   {
      return getTextWidget();
   }

   /**
    * get presentation reconcile
    */
   public JSDamageRepairer getPresentationReconciler()
   {
      return (JSDamageRepairer) fPresentationReconciler;
   }

   /**
    * The job that is run.
    */
   public class UpdateSyntaxTreeJob extends Job
   {

      /**
       * Constructor for UpdateSyntaxTreeJob.
       */
      public UpdateSyntaxTreeJob()
      {
         super(Messages.JSSourceViewer_jobName);
         // A system job is kept out of the progress UI, so background parsing does not show up on
         // each keystroke.
         setSystem(true);
      }

      /*
       * (non-Javadoc)
       * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
       */
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
         doUpdateSyntaxTree();
         // Clear the field only if it still points to this job, so a newer job scheduled meanwhile
         // is not forgotten.
         synchronized (MONITOR)
         {
            if (updateSyntaxJob == this)
               updateSyntaxJob = null;
         }
         return Status.OK_STATUS;
      }

   }

   /**
    * Run the syntax tree update.
    */
   public void doUpdateSyntaxTree()
   {
      try
      {
         final JSDocument document = (JSDocument) getDocument();
         if (document == null || document.getProgram() == null)
            return;

         // The flag is cleared before parsing, so a change that sets it again during the parse
         // still triggers a later pass.
         if (document.textChangedSinceLastAnnotation)
         {
            document.textChangedSinceLastAnnotation = false;
            document.getProgram().parseDocument();
            document.getProgram().getSyntaxTree();
            if (fPresentationReconciler != null)
            {
               final DefaultDamagerRepairer r = (DefaultDamagerRepairer) fPresentationReconciler
                     .getRepairer(IDocument.DEFAULT_CONTENT_TYPE);
               // This runs on a job thread, and SWT widgets may only be touched on the UI thread,
               // so the recoloring is posted there.
               Display.getDefault().asyncExec(new Runnable()
               {
                  public void run()
                  {
                     TextPresentation presentation = new TextPresentation();
                     // The whole document is recolored as one region of the default partition
                     // type, not just the edited range.
                     r.createPresentation(presentation, new TypedRegion(0, document.getLength(),
                           IDocument.DEFAULT_CONTENT_TYPE));
                     changeTextPresentation(presentation, true);
                  }
               });
            }
         }
      } catch (Throwable t)
      {
         System.err.println("[JSSourceViewer] Exception updating syntax tree: " + t);
         t.printStackTrace();
      }
   }


   @Override
   public void doOperation(int operation)
   {
      switch (operation)
      {
         // Accepted here rather than passed to SourceViewer. canDoOperation reports it available
         // only while the viewer is editable.
         case CORRECTIONASSIST_PROPOSALS :
            break;
         default:
            super.doOperation(operation);
            break;
      }
   }

   @Override
   public boolean canDoOperation(int operation)
   {
      switch (operation)
      {
         case CORRECTIONASSIST_PROPOSALS :
            return isEditable();
         default:
            return super.canDoOperation(operation);
      }
   }

   /**
    * Enable and disable the viewer.
    */
   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
      ((JSDocument)getDocument()).setEnabled(enabled);
      refresh();
   }

   /**
    * Called when the document is set.
    */
   @Override
   public void setDocument(IDocument document)
   {
      super.setDocument(document);
      addDocumentListener(document);
   }

   /**
    * Add the document listener.
    *
    * @param document the document to listen to
    */
   private void addDocumentListener(final IDocument document)
   {
      if (document != null)
      {
         // The first parse and the listener registration are deferred to the UI thread, after the
         // current setDocument call has returned. The listener moves from the previous document.
         Display.getDefault().asyncExec(new Runnable()
         {
            public void run()
            {
               doUpdateSyntaxTree();
               if (listenedDocument != null)
                  listenedDocument.removeDocumentListener(documentListener);
               listenedDocument = document;
               document.addDocumentListener(documentListener = new IDocumentListener()
               {
                  public void documentAboutToBeChanged(DocumentEvent event)
                  {
                  }

                  public void documentChanged(DocumentEvent event)
                  {
                     // Every edit pushes the parse back by the delay, so it runs once typing
                     // pauses.
                     doSyntaxDelayedUpdate();
                  }

               });
            }
         });
      }
   }


   /**
    * Run the syntax tree update.
    */
   public void doSyntaxDelayedUpdate()
   {
      // Debounce: keystrokes 100 ms apart keep rescheduling, and the parse runs WAIT_UPDATER ms
      // after the last one. cancel() fails for a job that is already running: that job is left to
      // finish and a new one parses this change.
      synchronized (MONITOR)
      {
         if (updateSyntaxJob == null || !updateSyntaxJob.cancel())
            updateSyntaxJob = new UpdateSyntaxTreeJob();
         updateSyntaxJob.schedule(WAIT_UPDATER);
      }
   }

   /**
    * Set the document
    *
    * @param document the document
    * @param annotationModel the annotation model
    */
   @Override
   public void setDocument(IDocument document, IAnnotationModel annotationModel)
   {
      super.setDocument(document, annotationModel);
      addDocumentListener(document);
   }

   /**
    * Called when the document is set.
    *
    * @param doc the document
    * @param modelRangeOffset the model range offset
    * @param modelRangeLength the model range length
    */
   @Override
   public void setDocument(IDocument doc, int modelRangeOffset, int modelRangeLength)
   {
      super.setDocument(doc, modelRangeOffset, modelRangeLength);
      addDocumentListener(doc);
   }

   /**
    * Initialize the viewer.
    */
   protected void initViewer()
   {
      readWaitTime();
      // Unregister from the preference store and the document on dispose, so neither keeps a
      // reference to a dead viewer.
      getControl().addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            JSEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(JSSourceViewer.this);
            if (listenedDocument != null)
               listenedDocument.removeDocumentListener(documentListener);
         }
      });
      JSEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
   }

   /**
    * called when a property changes
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      // It takes effect at the next scheduling.
      readWaitTime();
   }

   /**
    * The preference is stored in a static field, so it sets the delay for every viewer. Values
    * below 200 ms are raised to 200.
    */
   private static void readWaitTime()
   {
      WAIT_UPDATER = JSEditorPlugin.getDefault().getPreferenceStore().getInt(JSPreferencesConstants.P_WAIT_TIME);
      if (WAIT_UPDATER < 200)
         WAIT_UPDATER = 200;
   }

   /**
    * The ECMA model is built once and shared through ProtoCache under "ecma262_basic". Class-level
    * synchronization stops two viewers from building it at the same time. After a failed load
    * nothing is cached, so the next call tries again.
    */
   public static synchronized void addEcmaObjects(JSDocument jsdoc)
   {
      IObjectProtoCollection coll = ProtoCache.getObjectProtoCollection("ecma262_basic");
      if (coll == null)
            try
            {
         URL docFile = JSEditorPlugin.getDefault().find(new Path("/resources/ecma262_basic.xml"));
         SAXBuilder builder = new SAXBuilder();
         Document doc = builder.build(docFile.openStream());
         ResourceBundle bundle = ResourceBundle.getBundle("com.gartaro.jseditor.ecma262_basicMessages");
         XmlI18NEnablement xmli18n = new XmlI18NEnablement(bundle);
         // Key text in the API XML is replaced with localized strings before the model is
         // generated from it.
         xmli18n.globalizeAPIDocXml(doc);
         coll = JSObjectModel.generateModel(doc, "ecma262_basic");
         ProtoCache.setObjectProtoCollection("ecma262_basic", coll);
            } catch (Exception e)
            {
               e.printStackTrace();
            }
      jsdoc.getProgram().getObjectModel().addObjectPrototypeCollection(coll);
   }

}
