/*
 * Builds a demo view whose form has two columns: a label beside a multi-line JavaScript viewer, a
 * label beside a disabled text box, and a label beside a single-line viewer. For each viewer the
 * code creates a document, attaches an imported block to the document's object model, and defines
 * a variable named test of type String in that block. Both viewers are adapted to one form
 * toolkit, which is created in createPartControl and disposed with the view.
 */
package com.gartaro.jseditor;

import com.gartaro.jseditor.widget.JSSourceViewerSingleLineWidget;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.mozilla.javascript.parser.model.Block;
import org.mozilla.javascript.parser.model.IBlock;
import org.mozilla.javascript.parser.model.internal.InternalModelBuilder;

public class SampleSourceView extends ViewPart {

	/** Disposed with the view, which releases its colours */
	private FormToolkit toolkit;

	public SampleSourceView() {
	}

	public void createJSEditor(Composite parent, FormToolkit toolkit, String txt) {
		System.out.println(
				"src-plugin:com.gartaro.jseditor.SampleSourceView::createJSEditor - entering");
		JSSourceViewerWidget viewer = new JSSourceViewerWidget(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
						| SWT.FULL_SELECTION);
		viewer.getControl()
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
						true, 1, 1));

		// This runs before getDocument below, so the cast reads the document built from txt.
		viewer.createDocument(txt);

		IBlock bl = new Block(null);

		JSDocument doc = (JSDocument) viewer.getDocument();

		doc.getObjectModel().setImportedBlock(bl);

		// The member is added through bl, the same reference just passed to setImportedBlock.
		bl.addMember(InternalModelBuilder.createDefinedVariable("test",
				"String"));

		// Both flags false means the toolkit tracks neither focus nor keyboard on this control.
		toolkit.adapt(viewer.getControl(), false, false);
	}

	public void createJSSingleEditor(Composite parent, FormToolkit toolkit) {
		JSSourceViewerSingleLineWidget viewer = new JSSourceViewerSingleLineWidget(
				parent, SWT.BORDER);
		viewer.getControl()
				.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
						true, false, 1, 1));

		viewer.createDocument("tw.local.xxx = \"adsadas\";");

		IBlock bl = new Block(null);

		JSDocument doc = (JSDocument) viewer.getDocument();

		doc.getObjectModel().setImportedBlock(bl);

		bl.addMember(InternalModelBuilder.createDefinedVariable("test",
				"String"));

		toolkit.adapt(viewer.getControl(), false, false);
		// The cast needs the viewer's control to be a Composite, and paintBordersFor then draws
		// form borders around that composite's children.
		toolkit.paintBordersFor((Composite) viewer.getControl());
	}

	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		Form form = toolkit.createForm(parent);

		// The body has six children in order (label, editor, label, text, label, single-line
		// editor), which fill three rows of two.
		form.getBody().setLayout(new GridLayout(2, false));

		Label label = toolkit.createLabel(form.getBody(), "Source View: ");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false, 1, 1));

		createJSEditor(form.getBody(), toolkit,
				"/* javascript */\nvar x = 'asdasd;\ntw.local.x = 1;\nreturn x;\n");

		label = toolkit.createLabel(form.getBody(), "Another box:");
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false, 1, 1));
		Text text = toolkit.createText(form.getBody(), "", SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false, 1, 1));
		text.setEnabled(false);

		label = toolkit.createLabel(form.getBody(), "Single Line:");
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false,
				false, 1, 1));

		createJSSingleEditor(form.getBody(), toolkit);
	}

	public void setFocus() {

	}

	public void dispose() {
		// This assumes createPartControl ran first, because toolkit is only assigned there.
		toolkit.dispose();
		super.dispose();
	}
}
