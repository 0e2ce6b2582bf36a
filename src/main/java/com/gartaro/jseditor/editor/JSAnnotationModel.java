/*
 * Extends the JFace AnnotationModel, and every member it overrides does nothing but call the
 * superclass version, so it behaves the same as AnnotationModel. Its one addition is the
 * BLOCK_HIGHLIGHT type string. JSDocumentProvider creates one of these models for each opened
 * element and gives it to that element's JSDocument. JSEditor adds and removes a BLOCK_HIGHLIGHT
 * annotation in it whenever the outline selection changes, and its decoration support draws that
 * type as a box.
 */
package com.gartaro.jseditor.editor;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationMap;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;

public class JSAnnotationModel extends AnnotationModel {
	/**
	 * JSEditor uses this as the annotation type for the range selected in the outline. The same
	 * string is the text preference key, and adding "Color", "Overview" or "Style" to it gives the
	 * other preference keys.
	 */
	public final static String BLOCK_HIGHLIGHT = "block_highlight";

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#addAnnotation(org.eclipse.jface.text.source.Annotation, org.eclipse.jface.text.Position, boolean)
	 */
	protected void addAnnotation(Annotation annotation, Position position, boolean fireModelChanged) throws BadLocationException {
		// Throws BadLocationException when the position cannot be registered with the connected
		// document, so the annotation is not added.
		super.addAnnotation(annotation, position, fireModelChanged);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#addAnnotation(org.eclipse.jface.text.source.Annotation, org.eclipse.jface.text.Position)
	 */
	public void addAnnotation(Annotation annotation, Position position) {
		// Goes through the three-argument form with a model-changed event, so listeners are told
		// at once.
		super.addAnnotation(annotation, position);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#addAnnotationModel(java.lang.Object, org.eclipse.jface.text.source.IAnnotationModel)
	 */
	public void addAnnotationModel(Object key, IAnnotationModel attachment) {
		// An attached model's annotations are reported through this model's iterator, under the
		// given key.
		super.addAnnotationModel(key, attachment);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#addAnnotationModelListener(org.eclipse.jface.text.source.IAnnotationModelListener)
	 */
	public void addAnnotationModelListener(IAnnotationModelListener listener) {
		// Listeners added here are the ones that fireModelChanged notifies.
		super.addAnnotationModelListener(listener);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#removeAnnotationModelListener(org.eclipse.jface.text.source.IAnnotationModelListener)
	 */
	public void removeAnnotationModelListener(
			IAnnotationModelListener listener) {
		super.removeAnnotationModelListener(listener);
	}

	
	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#addPosition(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.Position)
	 */
	protected void addPosition(IDocument document, Position position)
			throws BadLocationException {
		// Registering the position with the document is what makes later edits move or delete it.
		super.addPosition(document, position);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#cleanup(boolean)
	 */
	protected void cleanup(boolean fireModelChanged) {
		// Removes annotations whose positions the document has marked deleted, and fires a change
		// only if asked.
		super.cleanup(fireModelChanged);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#connect(org.eclipse.jface.text.IDocument)
	 */
	public void connect(IDocument document) {
		// Positions are only tracked while the model is connected to a document.
		super.connect(document);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#connected()
	 */
	protected void connected() {
		// Hook that runs after the document is connected.
		super.connected();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#createAnnotationModelEvent()
	 */
	protected AnnotationModelEvent createAnnotationModelEvent() {
		return super.createAnnotationModelEvent();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#disconnect(org.eclipse.jface.text.IDocument)
	 */
	public void disconnect(IDocument document) {
		// The connection is dropped only by a disconnect that matches a connect.
		super.disconnect(document);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#disconnected()
	 */
	protected void disconnected() {
		// Hook that runs after the document has been disconnected.
		super.disconnected();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#fireModelChanged()
	 */
	protected void fireModelChanged() {
		super.fireModelChanged();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#fireModelChanged(org.eclipse.jface.text.source.AnnotationModelEvent)
	 */
	protected void fireModelChanged(AnnotationModelEvent event) {
		// The event lists what was added, removed or changed since the last notification.
		super.fireModelChanged(event);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#getAnnotationIterator()
	 */
	public Iterator getAnnotationIterator() {
		// Also walks the annotations of attached models.
		return super.getAnnotationIterator();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#getAnnotationIterator(boolean)
	 */
	protected Iterator getAnnotationIterator(boolean cleanup) {
		// With cleanup true, annotations with deleted positions are removed before the iteration.
		return super.getAnnotationIterator(cleanup);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#getAnnotationMap()
	 */
	protected IAnnotationMap getAnnotationMap() {
		return super.getAnnotationMap();
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#getAnnotationModel(java.lang.Object)
	 */
	public IAnnotationModel getAnnotationModel(Object key) {
		return super.getAnnotationModel(key);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#getPosition(org.eclipse.jface.text.source.Annotation)
	 */
	public Position getPosition(Annotation annotation) {
		// The position returned is the document-tracked one, so it already reflects later edits.
		return super.getPosition(annotation);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#modifyAnnotation(org.eclipse.jface.text.source.Annotation, boolean)
	 */
	protected void modifyAnnotation(Annotation annotation, boolean fireModelChanged) {
		super.modifyAnnotation(annotation, fireModelChanged);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#modifyAnnotationPosition(org.eclipse.jface.text.source.Annotation, org.eclipse.jface.text.Position, boolean)
	 */
	protected void modifyAnnotationPosition(Annotation annotation, Position position, boolean fireModelChanged) {
		super.modifyAnnotationPosition(annotation, position, fireModelChanged);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#modifyAnnotationPosition(org.eclipse.jface.text.source.Annotation, org.eclipse.jface.text.Position)
	 */
	public void modifyAnnotationPosition(Annotation annotation,
			Position position) {
		// Passing a null position removes the annotation instead of moving it.
		super.modifyAnnotationPosition(annotation, position);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#replaceAnnotations(org.eclipse.jface.text.source.Annotation[], java.util.Map, boolean)
	 */
	protected void replaceAnnotations(Annotation[] annotationsToRemove,
			Map annotationsToAdd, boolean fireModelChanged) throws BadLocationException {
		super.replaceAnnotations(annotationsToRemove, annotationsToAdd, fireModelChanged);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#replaceAnnotations(org.eclipse.jface.text.source.Annotation[], java.util.Map)
	 */
	public void replaceAnnotations(Annotation[] annotationsToRemove,
			Map annotationsToAdd) {
		// The removals and additions reach listeners as one change event.
		super.replaceAnnotations(annotationsToRemove, annotationsToAdd);
	}

	/** {@inheritDoc}
	 * @see org.eclipse.jface.text.source.AnnotationModel#setLockObject(java.lang.Object)
	 */
	public void setLockObject(Object lockObject) {
		// The lock object lets callers synchronise on the model while they iterate or change it.
		super.setLockObject(lockObject);
	}
	
}
