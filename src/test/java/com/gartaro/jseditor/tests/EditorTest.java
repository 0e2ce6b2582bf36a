/*
 * Drives real editors opened through Util to check the editor mapping for .js files, charset
 * reading and read failure, bracket matching, colouring, and problem annotations with reparsing.
 * It also covers find and replace with undo, the outline, double click and saving. Results that
 * come from background parsing are awaited with Util.reparsed, Util.waitFor or Util.idle before
 * the assertions. After every test all editors are closed without saving.
 */
package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.parser.JSProgramEvent;
import org.mozilla.javascript.parser.JSProgramListener;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSAnnotationModel;
import com.gartaro.jseditor.editor.JSEditor;
import com.gartaro.jseditor.editor.JSResourceManager;

public class EditorTest {

	@After
	public void closeEditors() {
		// false skips saving, so unsaved edits made by a test are dropped.
		Util.page().closeAllEditors(false);
	}

	/**
	 * The cast assumes the provider's document is a JSDocument, which the program and object model
	 * calls below need.
	 */
	private static JSDocument doc(JSEditor editor) {
		return (JSDocument) editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	private static IAnnotationModel model(JSEditor editor) {
		return editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
	}

	private static String contents(IFile file) throws Exception {
		InputStream in = file.getContents();
		// Decodes with the file's own charset, so the save checks compare the text as it was
		// written.
		String s = new String(in.readAllBytes(), file.getCharset());
		in.close();
		return s;
	}

	@Test
	public void jsFileOpensInTheJavaScriptEditorWithTheObjectModel() throws Exception {
		assertEquals("com.gartaro.jseditor.editor.JSEditor",
				PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("x.js").getId());
		JSEditor editor = Util.open("open.js", "Math.abs(1);");
		assertEquals("Math.abs(1);", doc(editor).get());
		// The object model knows the built-in Math prototype as soon as the editor opens.
		assertNotNull(doc(editor).getObjectModel().getObjectPrototype("Math"));
	}

	@Test
	public void fileIsReadInItsCharsetAndAFailedReadOpensNoText() throws Exception {
		IFile file = Util.file("utf8.js", "var s = 'caf\u00e9';");
		// UTF-8 is set before opening, so the accented character must come back as one character.
		file.setCharset("UTF-8", null);
		assertEquals("var s = 'caf\u00e9';", doc((JSEditor) IDE.openEditor(Util.page(), file)).get());

		// The storage proxy answers false to every boolean method. Every other method gets a new
		// stream that yields var and then throws IOException on the next read.
		FileEditorInput failing = new FileEditorInput(Util.file("failing.js", "var a = 1;")) {
			public IStorage getStorage() {
				return (IStorage) Proxy.newProxyInstance(IStorage.class.getClassLoader(), new Class[] { IStorage.class },
						new InvocationHandler() {
							public Object invoke(Object proxy, Method m, Object[] args) {
								if (m.getReturnType() == boolean.class)
									return Boolean.FALSE;
								return new SequenceInputStream(new ByteArrayInputStream("var".getBytes()), new InputStream() {
									public int read() throws IOException {
										throw new IOException("disk error");
									}
								});
							}
						});
			}
		};
		JSEditor editor = (JSEditor) IDE.openEditor(Util.page(), failing, "com.gartaro.jseditor.editor.JSEditor");
		// Gives the editor time to open. The document must stay empty rather than hold the bytes
		// read before the error, and the provider's status must be an error.
		Util.idle(300);
		assertEquals("", editor.getDocumentProvider().getDocument(failing).get());
		assertEquals(IStatus.ERROR, ((IDocumentProviderExtension) editor.getDocumentProvider()).getStatus(failing).getSeverity());
	}

	@Test
	public void bracketsMatchInTheEditor() throws Exception {
		JSEditor editor = Util.open("brackets.js", "f(a[1]);");
		// No public accessor exposes the matching character painter, so reflection reads the
		// decoration support's private fields. A non-null painter means bracket matching was set
		// up.
		Field f = AbstractDecoratedTextEditor.class.getDeclaredField("fSourceViewerDecorationSupport");
		f.setAccessible(true);
		Object support = f.get(editor);
		f = SourceViewerDecorationSupport.class.getDeclaredField("fMatchingCharacterPainter");
		f.setAccessible(true);
		assertNotNull(f.get(support));
	}

	@Test
	public void colouringFollowsTheTokensAndTheModel() throws Exception {
		final String text = "var s = \"x\"; // c\nvar d = new Date().getYear();\nMath.abs(1);\nvar r = /a+/g;\nvar h = java.util.HashMap;\n";
		JSEditor editor = Util.open("colours.js", text);
		final StyledText st = editor.getJSSourceViewer().getTextWidget();
		// Waits for the strikeout on getYear, which comes from its deprecation in the model,
		// before reading the other style ranges.
		Util.waitFor(new Util.Condition() {
			public boolean holds() {
				StyleRange r = st.getStyleRangeAtOffset(text.indexOf("getYear"));
				return r != null && r.strikeout;
			}
		});
		JSResourceManager rm = JSResourceManager.getInstance();
		StyleRange var = st.getStyleRangeAtOffset(0);
		assertEquals(rm.getColor("com.gartaro.jseditor.keywordColor"), var.foreground);
		assertEquals(SWT.BOLD, var.fontStyle);
		assertEquals(rm.getColor("com.gartaro.jseditor.stringColor"), st.getStyleRangeAtOffset(text.indexOf("\"x\"")).foreground);
		assertEquals(rm.getColor("com.gartaro.jseditor.commentColor"), st.getStyleRangeAtOffset(text.indexOf("// c")).foreground);
		// abs, a member of Math, is drawn in italics.
		assertEquals(SWT.ITALIC, st.getStyleRangeAtOffset(text.indexOf("abs")).fontStyle);
		assertEquals(rm.getColor("com.gartaro.jseditor.regexpColor"), st.getStyleRangeAtOffset(text.indexOf("/a+/")).foreground);
		assertEquals(rm.getColor("com.gartaro.jseditor.liveConnectColor"), st.getStyleRangeAtOffset(text.indexOf("HashMap")).foreground);
	}

	@Test
	public void problemsBecomeAnnotationsAndGoWhenMended() throws Exception {
		JSEditor editor = Util.open("problems.js", "var s = 'abc;\nif (a = 1) {}\n");
		assertEquals("[unterminated string literal]", Util.annotations(model(editor), JSDocument.ERROR_ANNOTATION).toString());
		assertEquals("[Assignment in condition or expression]",
				Util.annotations(model(editor), JSDocument.WARNING_ANNOTATION).toString());
		// Replaces the five characters 'abc; at offset 8 with 'abc';, which closes the string. The
		// error must be gone once the reparse ends.
		doc(editor).replace(8, 5, "'abc';");
		Util.reparsed(doc(editor));
		assertTrue(Util.annotations(model(editor), JSDocument.ERROR_ANNOTATION).isEmpty());
	}

	@Test
	public void anEditWhileTheParseRunsIsParsedAfterIt() throws Exception {
		JSEditor editor = Util.open("running.js", "var a = 1;");
		// parsing opens when the background parse reports event 0. edited holds that parse until
		// the second edit has been made.
		final CountDownLatch parsing = new CountDownLatch(1), edited = new CountDownLatch(1);
		doc(editor).getProgram().addProgramListener(new JSProgramListener() {
			public void jsProgramEvent(JSProgramEvent e) {
				// Display.getCurrent() is null only off the UI thread, so only the background
				// parse is held, and only the first time.
				if (e.getEvent() == 0 && Display.getCurrent() == null && parsing.getCount() > 0) {
					parsing.countDown();
					try {
						// The wait is bounded at ten seconds, so a missed countdown cannot hang
						// the test.
						edited.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException x) {
					}
				}
			}
		});
		doc(editor).replace(0, 0, " ");
		Util.waitFor(new Util.Condition() {
			public boolean holds() {
				return parsing.getCount() == 0;
			}
		});
		// This edit is made while the first parse is held. Its warning can appear only if the
		// document is parsed again after that parse ends.
		doc(editor).replace(doc(editor).getLength(), 0, "\nif (a = 2) {}");
		edited.countDown();
		Util.reparsed(doc(editor));
		assertEquals("[Assignment in condition or expression]",
				Util.annotations(model(editor), JSDocument.WARNING_ANNOTATION).toString());
	}

	@Test
	public void replaceAllAndItsUndoAreFollowedByTheProgram() throws Exception {
		JSEditor editor = Util.open("replace.js", "var a = 1; if (a = 2) { a; }");
		IFindReplaceTarget target = (IFindReplaceTarget) editor.getAdapter(IFindReplaceTarget.class);
		((IFindReplaceTargetExtension) target).setReplaceAllMode(true);
		// Searches forward, case-sensitive and by whole word, so the a in var is skipped. After
		// each replacement the search resumes 2 past the match, the length of bb.
		for (int at = 0; (at = target.findAndSelect(at, "a", true, true, true)) != -1; at += 2)
			target.replaceSelection("bb");
		((IFindReplaceTargetExtension) target).setReplaceAllMode(false);
		assertEquals("var bb = 1; if (bb = 2) { bb; }", doc(editor).get());
		Util.assertProgramFollows(doc(editor), "if", 108);
		// One undo must restore all three replacements.
		editor.getJSSourceViewer().doOperation(ITextOperationTarget.UNDO);
		assertEquals("var a = 1; if (a = 2) { a; }", doc(editor).get());
		Util.assertProgramFollows(doc(editor), "if", 108);
	}

	@Test
	public void outlineListsFunctionsAndVariablesAndMarksTheSelectedOne() throws Exception {
		JSEditor editor = Util.open("outline.js", "function f(a){} var x;");
		// The outline view is shown and the editor activated so that the outline page exists.
		// Util.idle then gives the page's posted refresh time to run.
		Util.page().showView(IPageLayout.ID_OUTLINE);
		Util.page().activate(editor);
		IContentOutlinePage page = (IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
		Util.idle(300);
		TreeItem[] items = ((Tree) page.getControl()).getItems();
		assertEquals(2, items.length);
		assertEquals("f(a)", items[0].getText());
		assertEquals("x : Object", items[1].getText());
		// Selecting a function in the outline must mark its whole declaration with a block
		// highlight annotation in the editor's model.
		page.setSelection(new StructuredSelection(items[0].getData()));
		Iterator i = model(editor).getAnnotationIterator();
		Position marked = null;
		while (i.hasNext()) {
			Annotation a = (Annotation) i.next();
			if (a.getType().equals(JSAnnotationModel.BLOCK_HIGHLIGHT))
				marked = model(editor).getPosition(a);
		}
		// The marked range starts at 0 and spans function f(a){}, which is 15 characters.
		assertEquals(new Position(0, "function f(a){}".length()), marked);
	}

	@Test
	public void doubleClickSelectsTheTokenUnderTheMouse() throws Exception {
		JSEditor editor = Util.open("click.js", "var s = 'ab cd';");
		StyledText st = editor.getJSSourceViewer().getTextWidget();
		// Offset 9 is the a inside the string literal 'ab cd'.
		Point p = st.getLocationAtOffset(9);
		// Two down/up pairs with click counts 1 and 2 form a double click. The selection must then
		// cover the whole string token from 8 to 15, not just the word ab.
		for (int count = 1; count <= 2; count++) {
			mouse(st, SWT.MouseDown, p, count);
			mouse(st, SWT.MouseUp, p, count);
		}
		assertEquals(new Point(8, 15), st.getSelection());
	}

	private static void mouse(StyledText st, int type, Point p, int count) {
		Event e = new Event();
		// The two-pixel shift puts the pointer inside the character rather than on its left edge.
		e.x = p.x + 2;
		e.y = p.y + 2;
		e.button = 1;
		e.count = count;
		st.notifyListeners(type, e);
	}

	@Test
	public void saveWritesTheFileAndSaveAsCreatesMissingFolders() throws Exception {
		JSEditor editor = Util.open("save.js", "var a;");
		doc(editor).replace(0, 0, "// saved\n");
		// The execution script already reflects the unsaved edit.
		assertEquals("// saved\nvar a;", editor.getExecutionScript());
		editor.doSave(new NullProgressMonitor());
		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		assertEquals("// saved\nvar a;", contents(file));

		IFile copy = file.getProject().getFile("new/folder/copy.js");
		// true allows overwriting. The folders new/folder do not exist beforehand and must be
		// created by the save.
		editor.getDocumentProvider().saveDocument(new NullProgressMonitor(), new FileEditorInput(copy), doc(editor), true);
		assertEquals("// saved\nvar a;", contents(copy));
	}
}
