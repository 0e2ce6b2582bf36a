package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.mozilla.javascript.parser.JSToken;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSEditor;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

/**
 * What the tests share: a workspace file opened in the IDE, and waiting while the UI works.
 */
class Util {

	interface Condition {
		boolean holds();
	}

	/** Turns the event loop until the condition holds or ten seconds pass. */
	static boolean waitFor(Condition c) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.yield();
		return c.holds();
	}

	/** Turns the event loop for the given time. */
	static void idle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IFile file(String path, String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tests");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(path);
		if (file.exists())
			file.delete(true, null);
		file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	/** Opens the text in a .js file of a workspace project and waits for its first parse. */
	static JSEditor open(String name, String text) throws Exception {
		JSEditor editor = (JSEditor) IDE.openEditor(page(), file(name, text));
		reparsed((JSDocument) editor.getDocumentProvider().getDocument(editor.getEditorInput()));
		return editor;
	}

	/** An editor widget in a shell of its own, as another plug-in puts it in a view. */
	static JSSourceViewerWidget widget(String text) {
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		JSSourceViewerWidget widget = new JSSourceViewerWidget(shell, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		shell.open();
		reparsed(widget.createDocument(text));
		return widget;
	}

	static JSDocument doc(JSSourceViewerWidget widget) {
		return (JSDocument) widget.getDocument();
	}

	/** Waits until the parse after an edit, or the first one, has reported its problems. */
	static void reparsed(final JSDocument doc) {
		waitFor(new Condition() {
			public boolean holds() {
				return !doc.hasChangedSinceLastAnnotation();
			}
		});
		idle(300);
	}

	/** The program's tokens end at the document's end, and the token at the text found is of the code. */
	static void assertProgramFollows(JSDocument doc, String found, int code) {
		JSToken[] tokens = doc.getProgram().getTokenArray();
		assertEquals(doc.getLength(), tokens[tokens.length - 1].getOffset());
		assertEquals(code, doc.getProgram().getTokenAtOffset(doc.get().indexOf(found)).getToken());
	}

	/** Sends a key to the text widget as the keyboard does. */
	static void key(StyledText text, int stateMask, int keyCode, char character) {
		Event e = new Event();
		e.stateMask = stateMask;
		e.keyCode = keyCode;
		e.character = character;
		e.doit = true;
		text.notifyListeners(ST.VerifyKey, e);
		idle(50);
	}

	/** The texts of the annotations of a type. */
	static List annotations(IAnnotationModel model, String type) {
		List ret = new ArrayList();
		Iterator i = model.getAnnotationIterator();
		while (i.hasNext()) {
			Annotation a = (Annotation) i.next();
			if (a.getType().equals(type))
				ret.add(a.getText());
		}
		return ret;
	}

	/** The controls of a class under a composite. */
	static List find(Control c, Class type, List found) {
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++)
				find(children[i], type, found);
		}
		return found;
	}
}
