/*
 * Reports parse problems from the document's program, both for whole ruler lines and for the
 * offset under the mouse, each text prefixed by an error or warning image tag.
 */
package com.gartaro.jseditor.editor.hover;

import com.gartaro.jseditor.JSDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.parser.JSProblem;
import org.mozilla.javascript.parser.JSToken;

public class ProblemsHover implements IJSHoverInformation {

	public boolean hasAnnotationHover(int lineNo, int startOffset,
			int endOffset, JSDocument doc) {
		// Answers true for every line; a line without problems gets an empty list.
		return true;
	}

	public List getAnnotationHover(int lineNo, int startOffset, int endOffset,
			JSDocument doc) {
		ArrayList l = new ArrayList();
		List problems = doc.getProgram().getProblems();
		Iterator iter = problems.iterator();
		while (iter.hasNext()) {
			JSProblem p = (JSProblem)iter.next();
			// Only problems lying wholly within the line count: on a line spanning 40 to 52, a
			// problem at 45 to 50 is listed but one at 38 to 45 is not.
			if (p.getStartOffset() >= startOffset && p.getEndOffset() <= endOffset) {
				l.add(getPrefix(p)+p.getErrorMessage());
			}
		}
		return l;
	}

	// problem type 1 is an error, anything else is shown as a warning
	private String getPrefix(JSProblem p) {
		if (p.getType() == 1) {
			return "<img href=\"errorImage\"/>";
		}
		return "<img href=\"warnImage\"/>";
	}
	
	public boolean hasTextHover(int offset, JSToken token, JSDocument doc) {
		List problems = doc.getProgram().getProblems();
		Iterator iter = problems.iterator();
		while (iter.hasNext()) {
			JSProblem p = (JSProblem)iter.next();
			if (p.isOffsetInside(offset)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Repeats the scan of hasTextHover and returns the first problem containing the offset, so
	 * where problems overlap only that one is shown.
	 */
	public String getTextHover(int offset, JSToken token, JSDocument doc) {
		List problems = doc.getProgram().getProblems();
		Iterator iter = problems.iterator();
		while (iter.hasNext()) {
			JSProblem p = (JSProblem)iter.next();
			if (p.isOffsetInside(offset)) {
				return getPrefix(p)+p.getErrorMessage();
			}
		}
		return null;
	}

}
