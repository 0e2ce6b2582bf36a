/*
 * Checks which problems the program reports for given texts under the preference rules for
 * assignments, undefined names, returns outside functions and shown warnings, and how those
 * problems turn into annotations. The problems helper rebuilds the widget for each text and lists
 * each problem as its type and covered text. Preferences changed in a test are reset after it.
 */
package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.parser.JSProblem;
import org.mozilla.javascript.parser.model.Block;
import org.mozilla.javascript.parser.model.internal.InternalModelBuilder;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.JSEditorPlugin;
import com.gartaro.jseditor.widget.JSSourceViewerWidget;

public class ProblemRulesTest {

	private IPreferenceStore store = JSEditorPlugin.getDefault().getPreferenceStore();
	private JSSourceViewerWidget widget;

	@After
	public void restore() {
		widget.getControl().getShell().dispose();
		store.setToDefault("showWarnings");
		store.setToDefault("assignment-in-condition-or-expression");
		store.setToDefault("use-undefined-variable");
	}

	/** The problems of the text as "type:text of the first token". */
	private List problems(String text) {
		// Each call builds a new widget. The previous shell is disposed here, and the last one in
		// restore.
		if (widget != null)
			widget.getControl().getShell().dispose();
		widget = Util.widget(text);
		List ret = new ArrayList();
		Iterator i = Util.doc(widget).getProgram().getProblems().iterator();
		while (i.hasNext()) {
			JSProblem p = (JSProblem) i.next();
			// substring treats the end offset as exclusive, so the entry holds exactly the covered
			// text, for example 2:x = for the while condition.
			ret.add(p.getType() + ":" + text.substring(p.getStartOffset(), p.getEndOffset()));
		}
		return ret;
	}

	private List annotations(String type) {
		return Util.annotations(widget.getAnnotationModel(), type);
	}

	@Test
	public void assignmentIsFlaggedInConditionsAndExpressionsOnly() {
		// a = b = 1; stands as a statement, and the for loop's init and update are not flagged
		// either. The while condition, the call argument and the for condition are flagged, each
		// with type 2 under the default warning setting; the error setting gives type 1.
		assertEquals("[2:x =, 2:a =, 2:y =]",
				problems("a = b = 1;\nwhile (x = a) {}\nf(a = 2);\nfor (i = 0; y = i; i = i + 1) {}\n").toString());
		store.setValue("assignment-in-condition-or-expression", "error");
		assertEquals("[1:a =]", problems("if (a = 1) {}").toString());
		store.setValue("assignment-in-condition-or-expression", "ignore");
		assertEquals("[]", problems("if (a = 1) {}").toString());
	}

	@Test
	public void warningsAreNotShownWhenTurnedOff() {
		problems("if (a = 1) {}");
		assertEquals("[Assignment in condition or expression]", annotations(JSDocument.WARNING_ANNOTATION).toString());
		store.setValue("showWarnings", false);
		assertEquals(1, problems("if (a = 1) {}").size());
		assertTrue(annotations(JSDocument.WARNING_ANNOTATION).isEmpty());
	}

	@Test
	public void returnIsAnErrorOutsideFunctionsUnlessAllowed() throws Exception {
		// Only the return outside f is flagged.
		assertEquals("[1:return]", problems("function f() { return 1; }\nreturn 2;").toString());
		widget.getControl().getShell().dispose();
		widget = Util.widget("");
		// Returns are allowed before any text arrives; the reparse after the edit then finds no
		// problem in the top-level return.
		Util.doc(widget).doAllowReturns();
		Util.doc(widget).replace(0, 0, "return 2;");
		Util.reparsed(Util.doc(widget));
		assertEquals("[]", Util.doc(widget).getProgram().getProblems().toString());
	}

	@Test
	public void undefinedNamesAreFlaggedOnlyAtTheirLevel() {
		// Every name here is known except test and nope. With the rule at its default, nothing is
		// reported.
		String text = "var v; function f(p) { return p + v + arguments.length; }\nf(Math.abs(parseInt('1')));\njava.util.HashMap;\ntest;\nnope;";
		assertEquals("[]", problems(text).toString());
		store.setValue("use-undefined-variable", "warning");
		// A blank widget is built first, so the import is in place before the text is parsed. The
		// imported test then leaves nope as the only undefined name.
		problems("");
		Block imported = new Block(null);
		imported.addMember(InternalModelBuilder.createDefinedVariable("test", "String"));
		Util.doc(widget).getObjectModel().setImportedBlock(imported);
		Util.doc(widget).set(text);
		Util.reparsed(Util.doc(widget));
		assertEquals("[Use of undefined variable nope]", annotations(JSDocument.WARNING_ANNOTATION).toString());
	}

	@Test
	public void problemGoesAtOnceWhenAnEditTouchesIt() throws Exception {
		problems("var s = 'abc;\nreturn;");
		assertEquals(2, annotations(JSDocument.ERROR_ANNOTATION).size());
		// Offset 12 is just after abc, so the quote closes the string. The string's error
		// annotation must go at once, before any reparse, while the return error stays.
		Util.doc(widget).replace(12, 0, "'");
		assertEquals("[return is only allowed inside a function]", annotations(JSDocument.ERROR_ANNOTATION).toString());
	}
}
