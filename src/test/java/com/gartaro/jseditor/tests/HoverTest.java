/*
 * Checks the FormText markup returned by the text hover and the ruler hover for deprecated
 * members, cast comments and problems. It also checks that FormTextInformationControl renders
 * markup, falls back on bad markup and reports whether it has contents. The shell of each test's
 * widget is disposed afterwards.
 */
package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.gartaro.jseditor.editor.helper.FormTextInformationControl;
import com.gartaro.jseditor.editor.hover.JSAnnotationHover;
import com.gartaro.jseditor.editor.hover.JSTextHover;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

public class HoverTest {

	private JSSourceViewerWidget widget;

	@After
	public void closeShell() {
		widget.getControl().getShell().dispose();
	}

	/** The hover text over the second character of the first occurrence of at. */
	private String hover(String text, String at) {
		widget = Util.widget(text);
		JSTextHover hover = new JSTextHover();
		// The hover region is sought one character into the word, so the offset lies inside the
		// token rather than on its edge.
		return hover.getHoverInfo(widget, hover.getHoverRegion(widget, text.indexOf(at) + 1));
	}

	@Test
	public void deprecatedMemberShowsItsDeprecationAndToken() {
		String h = hover("var y = new Date().getYear();", "getYear");
		assertTrue(h, h.startsWith("<p><B>DEPRECATED:</B><BR/>Use getFullYear instead.<hr/></p>"));
		// 19-26 are the start and end offsets of getYear in the text.
		assertTrue(h, h.endsWith("<p>38 'getYear' 19-26<hr/></p>"));
	}

	@Test
	public void castCommentShowsTheDocumentationOfItsType() {
		assertTrue(hover("var /*: Date :*/ d;", "Date").startsWith("<p>A point in time.<hr/></p>"));
		closeShell();
		// A type with no documentation falls back to Object: followed by its name.
		assertTrue(hover("var /*: Foo :*/ d;", "Foo").startsWith("<p>Object: Foo<hr/></p>"));
	}

	@Test
	public void problemUnderTheMouseShowsItsMessage() {
		String h = hover("var s = 'abc;", "abc");
		assertTrue(h, h.startsWith("<p><img href=\"errorImage\"/>unterminated string literal<hr/></p>"));
	}

	@Test
	public void rulerHoverListsTheProblemsOfItsLineOnly() {
		widget = Util.widget("var s = 'abc;\nvar ok;\nreturn;");
		JSAnnotationHover hover = new JSAnnotationHover();
		assertEquals("<p><img href=\"errorImage\"/>unterminated string literal<hr/></p>", hover.getHoverInfo(widget, 0));
		assertEquals("", hover.getHoverInfo(widget, 1));
		assertTrue(hover.getHoverInfo(widget, 2).contains("return is only allowed inside a function"));
	}

	@Test
	public void formTextControlShowsMarkupWithTheProblemImages() {
		widget = Util.widget("");
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FormTextInformationControl control = new FormTextInformationControl(shell);
		control.setInformation("<p>boom</p>");
		Point plain = control.computeSizeHint();
		control.setInformation("<p><img href=\"errorImage\"/>boom</p>");
		assertTrue(control.hasContents());
		// The error image must widen the hint by at least 16 pixels compared with the same text
		// without it.
		assertTrue(control.computeSizeHint().x >= plain.x + 16);
		// Markup that is not well-formed still counts as content and is shown as plain text.
		control.setInformation("a < b");
		assertTrue(control.hasContents());
		control.setInformation("");
		assertFalse(control.hasContents());
		control.dispose();
	}
}
