/*
 * Reads a workspace file into a JSDocument and saves the text back. It uses the file's charset, or
 * the default encoding if the file has none. Each document gets a rule-free FastPartitioner and a
 * JSAnnotationModel. Documents are kept in a weak map by element, so that createAnnotationModel
 * can give the new model to the document made for the same element. Saving writes through the
 * workspace file API and creates missing parent folders for a new file.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.widget.JSSourceViewer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class JSDocumentProvider extends FileDocumentProvider {
    
   /**
    * Maps each element to its document. Weak keys let entries go once the element is no longer
    * held elsewhere.
    */
   WeakHashMap docs = new WeakHashMap();
    
    
    /**
     * Registers the ECMA built-in objects on the document through JSSourceViewer.
     */
    protected void setupDocument(JSDocument doc){
        JSSourceViewer.addEcmaObjects(doc);
    }
    
    
    /**
     * This creates document that will be used by the editor for a given file element
     * 
     */
    protected IDocument createDocument(Object element) throws CoreException {
        JSDocument document = new JSDocument();
        
        try {
            setupDocument(document);
        } catch (Throwable e) {
            //if for some reason the Rhino file is not on the build path or something is wrong let
            // this go we can still load the editor...
            e.printStackTrace();
        }
        
        if (element instanceof IFileEditorInput) {
            IFileEditorInput input = (IFileEditorInput)element;
            StringBuffer doc = new StringBuffer();
            // The file's own charset decodes the text, as doSaveDocument encodes it.
            String encoding= getEncoding(element);
            if (encoding == null)
                encoding= getDefaultEncoding();
            Reader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(input.getStorage().getContents(), encoding));
                // Reads one character at a time until read returns -1 at end of stream.
                int c = reader.read();
                while(c != -1){
                    doc.append((char)c);
                    c = reader.read();
                }
                    
            } catch (IOException e) {
               // A failed read fails the open, so no partial text can be saved over the file.
               String message= e.getMessage() != null ? e.getMessage() : ""; //$NON-NLS-1$
               throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.OK, message, e)); //$NON-NLS-1$
            } finally {
               try {
                   if (reader != null)
                       reader.close();
               } catch (IOException e) {
               }
            }
            // Only file inputs are read; any other input keeps an empty document.
            document.set(doc.toString());
        }
        
                // The partition scanner has no rules and no legal content types are given, so the
                // whole document is one default partition.
                IDocumentPartitioner partitioner = new FastPartitioner( new JSPartitionScanner(), new String [0] );
                partitioner.connect(document);
                document.setDocumentPartitioner(partitioner);
              
              
                // The document is stored so that createAnnotationModel can find it by the same
                // element.
                docs.put(element,document);
        return document;
    }
    
    /**
     * The document of a file that could not be read is a JSDocument too, as the editor expects.
     */
    protected IDocument createEmptyDocument() {
        return new JSDocument();
    }

    protected IAnnotationModel createAnnotationModel(Object element) throws CoreException  {
        AnnotationModel model = new JSAnnotationModel();
        // This only links the model if createDocument already ran for this element; otherwise the
        // model is returned without being set on a document.
        if (docs.get(element) != null) {
            ((JSDocument )docs.get(element)).setAnnModel(model);
        }
        
		return model;
	}
    
    
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
        if (element instanceof IFileEditorInput) {            
            IFileEditorInput input= (IFileEditorInput) element;            
            try {
                String encoding= getEncoding(input);
                if (encoding == null)
                    encoding= getDefaultEncoding();
                
                // The text is encoded with the file's charset, matching how createDocument decoded
                // it.
                InputStream stream= new ByteArrayInputStream(document.get().getBytes(encoding));
                IFile file= input.getFile();
                if (file.exists()) {
                    
                    // Listeners get "changing" before the write, and "failed" if the write throws,
                    // before the exception is rethrown.
                    fireElementStateChanging(element);
                    try {
                        file.setContents(stream, overwrite, true, monitor);
                    } catch (CoreException x) {
                        fireElementStateChangeFailed(element);
                        throw x;
                    } catch (RuntimeException x) {
                        fireElementStateChangeFailed(element);
                        throw x;
                    }
                    
                } else {
                    
                    try {
    
                        // A new file's parent folders are created first, and each step uses a
                        // 1000-tick share of the monitor.
                        ContainerGenerator generator= new ContainerGenerator(file.getParent().getFullPath());
                        generator.generateContainer(new SubProgressMonitor(monitor, 1000));
                        file.create(stream, false, new SubProgressMonitor(monitor, 1000));
                        
                    } finally {
                        // The monitor is finished even when creating the folders or the file
                        // fails.
                        monitor.done();
                    }
                    
                }
                
            } catch (IOException x) {
                // An unsupported encoding arrives here as an IOException and becomes a
                // CoreException.
                String message= x.getMessage() != null ? x.getMessage() : ""; //$NON-NLS-1$
                IStatus s= new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.OK, message, x); //$NON-NLS-1$
                throw new CoreException(s);
            }
            
        } else {
            // Inputs that are not files are saved by FileDocumentProvider's own logic.
            super.doSaveDocument(monitor, element, document, overwrite);
        }
    }
    
}
