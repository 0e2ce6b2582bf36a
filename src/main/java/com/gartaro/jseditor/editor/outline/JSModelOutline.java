/*
 * Builds the outline view's tree of named function declarations and variable declarations from the
 * document's syntax tree, walking instructions afresh on every request and stopping at function
 * bodies. The page registers with the document's program when it is constructed. Each event 0
 * posts a refresh to the UI thread, and that refresh runs only while the tree control exists and
 * is not disposed.
 */
package com.gartaro.jseditor.editor.outline;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.Messages;
import com.gartaro.jseditor.editor.JSResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.mozilla.javascript.parser.JSProgramEvent;
import org.mozilla.javascript.parser.JSProgramListener;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSFunctionDeclaration;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSVariableDeclaration;

/**
 * Outline of the script's named functions and its variables, a function holding its own. It is
 * refreshed after each full parse of the document.
 */
public class JSModelOutline extends ContentOutlinePage implements JSProgramListener {

	/**
	 * Kept so that each content request reads the program's current syntax tree.
	 */
	private JSDocument document;
	private IEditorSite site;

	/**
	 * Registering here means parse events can arrive before createControl has built the tree, and
	 * jsProgramEvent allows for that.
	 */
	public JSModelOutline(JSDocument document, IEditorSite site) {
		this.document = document;
		this.site = site;
		document.getProgram().addProgramListener(this);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input is ignored: the top-level entries always come from the root of the
				// latest syntax tree, so a plain refresh picks up a new parse.
				return getChildren(document.getProgram().getSyntaxTree().getRoot());
			}

			public Object[] getChildren(Object element) {
				List ret = new ArrayList();
				collect((JSInstruction) element, ret);
				return ret.toArray();
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				// Only functions can expand, and only when collect finds something inside them.
				// The children are built just to be counted.
				return element instanceof JSFunctionDeclaration && getChildren(element).length > 0;
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof JSFunctionDeclaration) {
					JSFunctionDeclaration f = (JSFunctionDeclaration) element;
					StringBuffer params = new StringBuffer();
					// Joins the parameter names with commas, so parameters a and b give "a, b".
					// The editor test expects f(a) for function f(a){}.
					for (int i = 0; i < f.getParameterLength(); i++)
						params.append(i > 0 ? ", " : "").append(f.getParameter(i).getName());
					return NLS.bind(Messages.JSModelOutline_text, f.getName(), params);
				}
				// Every element that is not a function is a variable declaration, because collect
				// adds no other kind.
				JSVariableDeclaration v = (JSVariableDeclaration) element;
				return v.getName() + " : " + v.getType();
			}

			public Image getImage(Object element) {
				return JSResourceManager.getInstance().getImage(element instanceof JSFunctionDeclaration
						? JSResourceManager.IMG_FUNCTION : JSResourceManager.IMG_VARIABLE);
			}
		});
		// The document only starts the viewer's content requests; getElements never reads it.
		viewer.setInput(document);
	}

	/**
	 * Adds the named functions and the variables declared under the instruction, without looking
	 * into functions.
	 */
	private void collect(JSInstruction instr, List ret) {
		// A function with a null name is neither added nor searched, so the variables inside it do
		// not show. Every other instruction that is not a declaration is searched, and its
		// declarations join the same level.
		for (int i = 0; i < instr.getChildren().size(); i++) {
			JSInstruction child = (JSInstruction) instr.getChildren().get(i);
			if (child instanceof JSVariableDeclaration
					|| child instanceof JSFunctionDeclaration && ((JSFunctionDeclaration) child).getName() != null)
				ret.add(child);
			else if (!(child instanceof JSFunctionDeclaration))
				collect(child, ret);
		}
	}

	/**
	 * Event 0 starts the report of a full parse.
	 */
	public void jsProgramEvent(JSProgramEvent e) {
		if (e.getEvent() != 0)
			return;
		// Parse events may arrive off the UI thread, so the refresh is posted to the display of
		// the editor site.
		site.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The page may have no control yet, or only a disposed one after it closes;
				// refreshing then would fail.
				Control c = getControl();
				if (c != null && !c.isDisposed())
					getTreeViewer().refresh();
			}
		});
	}
}
