/*
 * Checks the completion proposals that JSAssistProcessor computes on a fresh source viewer widget
 * for each text: which members, names, templates and cast types appear, and what applying a
 * proposal writes into the document. Each helper that builds a widget stores it in the widget
 * field. A test that builds a second widget must close the first shell itself, because closeShell
 * after the test disposes only the last one.
 */
package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.parser.model.Block;
import org.mozilla.javascript.parser.model.internal.InternalModelBuilder;

import com.gartaro.jseditor.editor.contentassist.JSAssistProcessor;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

public class ContentAssistTest {

	private JSSourceViewerWidget widget;

	@After
	public void closeShell() {
		widget.getControl().getShell().dispose();
	}

	/** The proposals at the end of the text, or at the offset given. */
	private ICompletionProposal[] proposals(String text, int offset) {
		widget = Util.widget(text);
		// A negative offset stands for the end of the text, so proposals("String.", -1) asks at
		// offset 7.
		return new JSAssistProcessor().computeCompletionProposals(widget, offset < 0 ? text.length() : offset);
	}

	private static List labels(ICompletionProposal[] proposals) {
		List ret = new ArrayList();
		for (int i = 0; i < proposals.length; i++)
			ret.add(proposals[i].getDisplayString());
		return ret;
	}

	private ICompletionProposal find(ICompletionProposal[] proposals, String label) {
		for (int i = 0; i < proposals.length; i++)
			if (proposals[i].getDisplayString().equals(label))
				return proposals[i];
		// Fails with the labels that were actually offered, so a missing proposal shows what was
		// there instead.
		throw new AssertionError(label + " not in " + labels(proposals));
	}

	/**
	 * Applies the proposal with no trigger character and no modifier keys; offset is where the
	 * typed prefix ends.
	 */
	private void apply(ICompletionProposal p, int offset) {
		((ICompletionProposalExtension2) p).apply(widget, '\0', 0, offset);
	}

	@Test
	public void staticMembersAfterAPrototypeAndInstanceMembersAfterAVariable() {
		List statics = labels(proposals("String.", -1));
		assertTrue(statics.contains("fromCharCode(Number code) - String"));
		assertFalse(statics.contains("charAt(Number pos) - String"));
		closeShell();
		List members = labels(proposals("var s = \"x\";\ns.", -1));
		assertTrue(members.contains("toUpperCase() - String"));
		assertTrue(members.contains("length - Number"));
		assertFalse(members.contains("fromCharCode(Number code) - String"));
	}

	@Test
	public void membersFollowTheTypeAlongTheChain() {
		List m = labels(proposals("var d = new Date();\nd.toUTCString().", -1));
		assertTrue(m.contains("toUpperCase() - String"));
		closeShell();
		// The prefix ab narrows the Math members to exactly one proposal.
		m = labels(proposals("Math.ab", -1));
		assertEquals("[abs(Number x) - Number]", m.toString());
	}

	@Test
	public void deprecatedMembersAreNotOffered() {
		List m = labels(proposals("new Date().", -1));
		assertTrue(m.contains("getFullYear() - Number"));
		assertFalse(m.contains("getYear() - Number"));
	}

	@Test
	public void namesAtTheStartOfAnExpression() {
		String text = "var v = 1;\nfunction fn(a) {\n\n}\n";
		widget = Util.widget(text);
		// The imported block adds a String variable named test that the text never declares. It
		// must still be offered beside the names that come from the text.
		Block imported = new Block(null);
		imported.addMember(InternalModelBuilder.createDefinedVariable("test", "String"));
		Util.doc(widget).getObjectModel().setImportedBlock(imported);
		// The offset falls on the empty line inside fn's body, so fn's parameter a is in scope
		// there.
		List names = labels(new JSAssistProcessor().computeCompletionProposals(widget, text.indexOf("\n\n") + 1));
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(new String[] { "v - Number",
				"fn(ANY a) - Object", "a - Object", "test - String", "Math - Static Object" })));
		closeShell();
		// w is local to g, so it must not be offered at the top level after g.
		names = labels(proposals("var v = 1;\nfunction g() { var w; }\nv.x; ", -1));
		assertTrue(names.contains("v - Number"));
		assertFalse(names.contains("w - Object"));
	}

	@Test
	public void keywordTemplatesAndFunctionTemplatesInsertTheirText() {
		ICompletionProposal[] p = proposals("fo", -1);
		// 2 is the end of the typed prefix fo, which the template replaces.
		apply(find(p, "for"), 2);
		assertTrue(Util.doc(widget).get(), Util.doc(widget).get().startsWith("for (var i = 0; i < length; i++) {\n}"));
		closeShell();
		p = proposals("'x'.subst", -1);
		// 9 is the end of the prefix subst. Only start is inserted as an argument, although the
		// label shows both start and end.
		apply(find(p, "substring(Number start, Number end) - String"), 9);
		assertEquals("'x'.substring(start)", Util.doc(widget).get());
	}

	@Test
	public void castCommentAfterVarAndTypesInsideIt() {
		assertTrue(labels(proposals("var ", -1)).contains("Insert Cast Comment"));
		closeShell();
		assertFalse(labels(proposals("x ", -1)).contains("Insert Cast Comment"));
		closeShell();
		// Inside an open cast comment only type names that match the prefix are offered, and
		// applying one closes the comment.
		ICompletionProposal[] p = proposals("var /*: Da", -1);
		assertEquals("[Date]", labels(p).toString());
		p[0].apply(Util.doc(widget));
		assertEquals("var /*: Date :*/", Util.doc(widget).get());
	}

	@Test
	public void pointyHashInsertsInEmbeddedMode() {
		// In embedded mode, at the end of plain text, exactly the two pointy-hash proposals are
		// offered, with the expression form first.
		widget = Util.widget("Dear ");
		Util.doc(widget).setUseEmbededMode(true);
		List p = labels(new JSAssistProcessor().computeCompletionProposals(widget, 5));
		assertEquals("[<#= #> - Insert 'pointy-hash' Expression, <# #> - Insert 'pointy-hash' JavaScript]", p.toString());
		Util.doc(widget).set("Dear <");
		// After a lone <, the first proposal turns the typed < into the expression form and leaves
		// a space for the expression.
		new JSAssistProcessor().computeCompletionProposals(widget, 6)[0].apply(Util.doc(widget));
		assertEquals("Dear <#=  #>", Util.doc(widget).get());
	}
}
