package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.junit.After;
import org.junit.Test;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.editor.JSResourceManager;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

public class WidgetTest {

	private JSSourceViewerWidget widget;

	@After
	public void closeShells() {
		if (widget != null)
			widget.getControl().getShell().dispose();
		Util.page().hideView(Util.page().findView("com.gartaro.jseditor.SampleSourceView"));
	}

	/** The document a viewer shows in its text widget. */
	private static JSDocument document(StyledText st) throws Exception {
		Object adapter = st.getContent();
		Field f = adapter.getClass().getDeclaredField("fDocument");
		f.setAccessible(true);
		return (JSDocument) f.get(adapter);
	}

	/** A shell opened since the others, whose controls of the type are found, or null. */
	private static List newControls(Shell[] before, Class type) {
		Shell[] now = Display.getCurrent().getShells();
		List found = new ArrayList();
		for (int i = 0; i < now.length; i++)
			if (!java.util.Arrays.asList(before).contains(now[i]))
				Util.find(now[i], type, found);
		return found;
	}

	@Test
	public void sampleViewOffersTheImportedVariableAndShowsTheSampleError() throws Exception {
		IViewPart view = Util.page().showView("com.gartaro.jseditor.SampleSourceView");
		List editors = new ArrayList();
		Iterator i = Util.find(view.getSite().getShell(), StyledText.class, new ArrayList()).iterator();
		while (i.hasNext()) {
			StyledText st = (StyledText) i.next();
			if (st.getText().startsWith("/* javascript */"))
				editors.add(0, st);
			else if (st.getText().startsWith("tw.local.xxx"))
				editors.add(st);
		}
		assertEquals(2, editors.size());
		JSDocument sample = document((StyledText) editors.get(0));
		Util.reparsed(sample);
		assertEquals("unterminated string literal",
				((org.mozilla.javascript.parser.JSProblem) sample.getProgram().getProblems().get(0)).getErrorMessage());
		for (i = editors.iterator(); i.hasNext();) {
			StyledText st = (StyledText) i.next();
			st.setFocus();
			st.setCaretOffset(st.getCharCount());
			Shell[] before = Display.getCurrent().getShells();
			Util.key(st, SWT.CTRL, ' ', ' ');
			List labels = new ArrayList();
			for (Iterator t = newControls(before, Table.class).iterator(); t.hasNext();) {
				TableItem[] items = ((Table) t.next()).getItems();
				for (int k = 0; k < items.length; k++)
					labels.add(items[k].getText());
			}
			assertTrue(labels.toString(), labels.contains("test - String"));
			Util.key(st, 0, SWT.ESC, (char) 27);
		}
	}

	@Test
	public void widgetInAViewBindsActionsToTheirCommandsAndKeepsItsParentAndRuler() throws Exception {
		IViewPart view = Util.page().showView("com.gartaro.jseditor.SampleSourceView");
		Composite parent = ((StyledText) Util.find(view.getSite().getShell(), StyledText.class, new ArrayList()).get(0)).getParent();
		JSSourceViewerWidget inView = new JSSourceViewerWidget(parent, SWT.MULTI);
		assertSame(parent, inView.getParent());
		final boolean[] ran = { false };
		IAction action = new Action() {
			public void run() {
				ran[0] = true;
			}
		};
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		inView.setAction("ContentAssistProposal", action);
		((IHandlerService) view.getSite().getService(IHandlerService.class)).executeCommand(action.getActionDefinitionId(), null);
		assertTrue(ran[0]);

		Method create = JSSourceViewerWidget.class.getDeclaredMethod("createOverviewRuler", ISharedTextColors.class);
		create.setAccessible(true);
		IOverviewRuler ruler = (IOverviewRuler) create.invoke(inView, EditorsUI.getSharedTextColors());
		assertNotNull(ruler);
		assertSame(ruler, create.invoke(inView, EditorsUI.getSharedTextColors()));
	}

	@Test
	public void keysIndentCommentUndoAndSelect() {
		widget = Util.widget("a\nb\n");
		StyledText st = widget.getTextWidget();
		widget.setSelectedRange(0, 3);
		Util.key(st, 0, SWT.TAB, '\t');
		assertEquals("    a\n    b\n", st.getText());
		Util.key(st, SWT.SHIFT, SWT.TAB, '\t');
		assertEquals("a\nb\n", st.getText());
		Util.key(st, SWT.CTRL, '/', '/');
		assertEquals("//a\n//b\n", st.getText());
		widget.setSelectedRange(0, 7);
		Util.key(st, SWT.CTRL, '/', '/');
		assertEquals("a\nb\n", st.getText());
		widget.setSelectedRange(2, 1);
		Util.key(st, SWT.CTRL | SWT.SHIFT, '/', '?');
		assertEquals("a\n/*b*/\n", st.getText());
		Util.key(st, SWT.CTRL, 'a', '\u0001');
		assertEquals(new Point(0, st.getCharCount()), st.getSelection());
		widget.setSelectedRange(0, 0);
		Util.key(st, 0, SWT.TAB, '\t');
		assertEquals("    a\n/*b*/\n", st.getText());
		Util.key(st, SWT.CTRL, 'z', '\u001a');
		assertEquals("a\n/*b*/\n", st.getText());
		Util.key(st, SWT.CTRL, 'y', '\u0019');
		assertEquals("    a\n/*b*/\n", st.getText());
	}

	@Test
	public void blockCommentWrapsASelectionOverSeveralLines() {
		widget = Util.widget("ab\ncd\n");
		widget.setSelectedRange(1, 3);
		Util.key(widget.getTextWidget(), SWT.CTRL | SWT.SHIFT, '/', '?');
		assertEquals("a/*b\nc*/d\n", widget.getTextWidget().getText());
	}

	@Test
	public void keysFormatAndOpenTheProgramAndFindWindows() {
		widget = Util.widget("if (a) {\nb(c,\nd);\n}");
		StyledText st = widget.getTextWidget();
		Util.key(st, SWT.CTRL | SWT.SHIFT, 'f', '\u0006');
		assertEquals("if (a) {\n    b(c,\n        d);\n}", st.getText());
		Util.assertProgramFollows(Util.doc(widget), "d", 38);
		Util.key(st, SWT.CTRL, 'z', '\u001a');
		assertEquals("if (a) {\nb(c,\nd);\n}", st.getText());
		Util.assertProgramFollows(Util.doc(widget), "d", 38);

		Shell[] before = Display.getCurrent().getShells();
		Util.key(st, SWT.CTRL | SWT.SHIFT, 'k', '\u000b');
		List texts = newControls(before, Text.class);
		assertEquals(1, texts.size());
		String shown = ((Text) texts.get(0)).getText();
		assertTrue(shown.startsWith("tokens=[108 'if' 0-2"));
		assertTrue(shown.contains("syntaxTree=program"));
		((Text) texts.get(0)).getShell().dispose();

		before = Display.getCurrent().getShells();
		Util.key(st, SWT.CTRL, 'f', '\u0006');
		List found = newControls(before, org.eclipse.swt.widgets.Button.class);
		assertFalse(found.isEmpty());
		((org.eclipse.swt.widgets.Control) found.get(0)).getShell().dispose();
	}

	@Test
	public void createdDocumentIsParsedAndCanBeDisabledAndEmbedded() {
		widget = Util.widget("return 1;");
		assertEquals("[return is only allowed inside a function]",
				Util.annotations(widget.getAnnotationModel(), JSDocument.ERROR_ANNOTATION).toString());
		StyledText st = widget.getTextWidget();
		JSResourceManager rm = JSResourceManager.getInstance();
		widget.setEnabled(false);
		assertFalse(st.getEditable());
		assertEquals(rm.getColor("com.gartaro.jseditor.disabledTextColor"), st.getStyleRangeAtOffset(0).foreground);
		widget.setEnabled(true);
		assertTrue(st.getEditable());
		assertEquals(rm.getColor("com.gartaro.jseditor.keywordColor"), st.getStyleRangeAtOffset(0).foreground);

		Util.doc(widget).setUseEmbededMode(true);
		Util.doc(widget).set("Dear <#= name #>!");
		widget.refresh();
		assertNotNull(st.getStyleRangeAtOffset(10));
		assertNotEquals(st.getStyleRangeAtOffset(0).background, st.getStyleRangeAtOffset(10).background);
	}
}
