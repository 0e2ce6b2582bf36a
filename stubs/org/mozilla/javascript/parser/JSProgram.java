/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.ParseProblem;
import org.mozilla.javascript.parser.model.JSObjectModel;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.JSSyntaxTree;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSFunctionDeclaration;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSNameChain;

/**
 * The parsed state of one script: its text, tokens, syntax tree and problems. Syntax errors come
 * from Rhino's parser; the program adds its own checks. Listeners hear of problems added and
 * removed.
 */
public class JSProgram {
	public boolean allowReturns = false;

	private boolean embeded;
	private Map complianceLevels = new HashMap();
	private List listeners = new ArrayList();
	private String text = "";
	private JSToken[] tokens;
	private JSSyntaxTree tree;
	private JSParser parser;
	private List problems = new ArrayList();
	private JSObjectModel objectModel = new JSObjectModel();

	public JSProgram() {
		setDocument("");
	}

	public synchronized void setEmbeded(boolean embeded) {
		this.embeded = embeded;
		setDocument(text);
	}

	/**
	 * Sets the level of a check: 1 error, 2 warning, anything else ignore.
	 */
	public void setProblemComplianceLevel(String key, int level) {
		complianceLevels.put(key, Integer.valueOf(level));
	}

	public void addProgramListener(JSProgramListener listener) {
		listeners.add(listener);
	}

	private void fire(int event, Object data) {
		JSProgramListener[] l = (JSProgramListener[]) listeners.toArray(new JSProgramListener[listeners.size()]);
		for (int i = 0; i < l.length; i++)
			l[i].jsProgramEvent(new JSProgramEvent(event, data));
	}

	public synchronized void setDocument(String text) {
		this.text = text;
		tokens = new JSLexer(text, embeded).tokenize();
		tree = null;
	}

	/**
	 * Applies a replace to the text and tokenises it again. Problems that the replace touches are
	 * removed, and a delayed full parse is asked for.
	 *
	 * @return the start and end, in the new text, of the tokens that changed
	 */
	public int[] parseDamagedDocument(int offset, int length, String replace) {
		int[] ret;
		List removed = new ArrayList();
		synchronized (this) {
			JSToken[] old = tokens;
			setDocument(text.substring(0, offset) + (replace == null ? "" : replace) + text.substring(offset + length));
			int delta = text.length() - (old[old.length - 1].offset);
			int i = 0;
			while (i < tokens.length - 1 && i < old.length - 1 && same(old[i], tokens[i], 0)
					&& old[i].offset + old[i].length < offset)
				i++;
			int j = old.length - 1, k = tokens.length - 1;
			while (j > i && k > i && same(old[j], tokens[k], delta) && old[j].offset > offset + length) {
				j--;
				k--;
			}
			ret = new int[] { tokens[i].offset, tokens[k].offset + tokens[k].length };
			Iterator iter = problems.iterator();
			while (iter.hasNext()) {
				JSProblem pr = (JSProblem) iter.next();
				if (pr.getStartOffset() <= offset + length && pr.getEndOffset() >= offset) {
					removed.add(pr);
					iter.remove();
				}
			}
		}
		for (int i = 0; i < removed.size(); i++)
			fire(6, removed.get(i));
		fire(7, null);
		return ret;
	}

	private static boolean same(JSToken a, JSToken b, int delta) {
		return a.token == b.token && a.offset + delta == b.offset && a.text.equals(b.text);
	}

	/**
	 * Parses the whole text and reports its problems: event 0, then event 1 for each problem.
	 */
	public void parseDocument() {
		List found = new ArrayList();
		synchronized (this) {
			getSyntaxTree();
			List returns = parser.topReturns;
			ErrorCollector errors = new ErrorCollector();
			CompilerEnvirons env = new CompilerEnvirons();
			env.setIdeMode(true);
			env.setRecoverFromErrors(true);
			try {
				new Parser(env, errors).parse(getScriptText(), "", 1);
			} catch (RuntimeException e) {
				// the collector holds what was found before the parser gave up
			}
			Iterator iter = errors.getErrors().iterator();
			while (iter.hasNext()) {
				ParseProblem pp = (ParseProblem) iter.next();
				JSToken start = getTokenAtOffset(pp.getFileOffset());
				if (returns.contains(start))
					continue;
				JSToken end = getTokenAtOffset(Math.max(pp.getFileOffset(), pp.getFileOffset() + pp.getLength() - 1));
				found.add(new JSProblem(pp.getType() == ParseProblem.Type.Error ? 1 : 2, start, end, pp.getMessage()));
			}
			for (int i = 0; !allowReturns && i < returns.size(); i++)
				found.add(new JSProblem(1, (JSToken) returns.get(i), (JSToken) returns.get(i),
						"return is only allowed inside a function"));
			int level = getLevel("assignment-in-condition-or-expression");
			for (int i = 0; level > 0 && i < parser.assignments.size(); i++) {
				JSToken[] a = (JSToken[]) parser.assignments.get(i);
				found.add(new JSProblem(level, a[0], a[1], "Assignment in condition or expression"));
			}
			level = getLevel("use-undefined-variable");
			for (int i = 0; level > 0 && i < parser.reads.size(); i++) {
				JSNameChain name = (JSNameChain) parser.reads.get(i);
				if (!name.isResolved())
					found.add(new JSProblem(level, name.getFirstToken(), name.getFirstToken(),
							"Use of undefined variable " + getTokenString(name.getFirstToken())));
			}
			problems = found;
		}
		fire(0, null);
		for (int i = 0; i < found.size(); i++)
			fire(1, found.get(i));
	}

	private int getLevel(String key) {
		Integer level = (Integer) complianceLevels.get(key);
		return level == null || level.intValue() != 1 && level.intValue() != 2 ? -1 : level.intValue();
	}

	/**
	 * The text as Rhino reads it: in embedded mode the template text becomes blanks and each block
	 * ends a statement, so offsets and lines stay the same.
	 */
	private String getScriptText() {
		if (!embeded)
			return text;
		StringBuffer sb = new StringBuffer(text);
		for (int i = 0; i < tokens.length; i++) {
			JSToken t = tokens[i];
			if (t.token == JSToken.TEMPLATE || t.token == JSToken.EMBED_START || t.token == JSToken.EMBED_END)
				for (int c = t.offset; c < t.offset + t.length; c++)
					if (sb.charAt(c) != '\n' && sb.charAt(c) != '\r')
						sb.setCharAt(c, c == t.offset && t.token == JSToken.EMBED_END ? ';' : ' ');
		}
		return sb.toString();
	}

	public synchronized JSSyntaxTree getSyntaxTree() {
		if (tree == null) {
			parser = new JSParser(this, tokens);
			tree = parser.parse();
		}
		return tree;
	}

	public JSObjectModel getObjectModel() {
		return objectModel;
	}

	public List getProblems() {
		return problems;
	}

	public synchronized List getTokenList() {
		return Arrays.asList(tokens);
	}

	public synchronized JSToken[] getTokenArray() {
		return tokens;
	}

	/**
	 * The token that covers the offset; the end-of-text token past the end.
	 */
	public synchronized JSToken getTokenAtOffset(int offset) {
		int lo = 0, hi = tokens.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (tokens[mid].offset <= offset)
				lo = mid;
			else
				hi = mid - 1;
		}
		return tokens[lo];
	}

	public synchronized JSToken getNextToken(JSToken token) {
		JSToken[] t = tokens;
		return token.index + 1 < t.length ? t[token.index + 1] : t[t.length - 1];
	}

	/**
	 * The token before the given one; the end-of-text token before the first.
	 */
	public synchronized JSToken getPrevToken(JSToken token) {
		return token.index > 0 && token.index <= tokens.length ? tokens[token.index - 1] : tokens[tokens.length - 1];
	}

	public synchronized JSToken getPrevTokenNoWhitespace(JSToken token) {
		JSToken t = getPrevToken(token);
		while (t.isWhitespace())
			t = getPrevToken(t);
		return t;
	}

	public String getTokenString(JSToken token) {
		return token.text;
	}

	/**
	 * The type name inside a cast comment: /*: Date :*&#47; gives Date.
	 */
	public String getCastTokenString(JSToken token) {
		String s = token.text.substring(3);
		if (s.endsWith(":*/"))
			s = s.substring(0, s.length() - 3);
		else if (s.endsWith("*/"))
			s = s.substring(0, s.length() - 2);
		return s.trim();
	}

	/**
	 * The instruction the token belongs to, or else the deepest one around it.
	 */
	public synchronized JSInstruction getTokenInstruction(JSToken token) {
		JSInstruction instr = getSyntaxTree().getRoot();
		if (token.instruction != null)
			return token.instruction;
		for (int i = 0; i < instr.getChildren().size(); i++) {
			JSInstruction child = (JSInstruction) instr.getChildren().get(i);
			if (child.getOffset() < token.offset && token.offset < child.getOffset() + child.getLength()) {
				instr = child;
				i = -1;
			}
		}
		return instr;
	}

	/**
	 * The variables and functions visible at the instruction: those of the enclosing functions and
	 * of the top level, inner names hiding outer ones.
	 */
	public Map getVariables(JSInstruction instr) {
		List scopes = new ArrayList();
		for (JSInstruction i = instr; i != null; i = i.getParent())
			if (i instanceof JSFunctionDeclaration)
				scopes.add(0, ((JSFunctionDeclaration) i).getScope());
		Map ret = new HashMap();
		for (int i = 0; i < scopes.size(); i++)
			ret.putAll((Map) scopes.get(i));
		return ret;
	}
}
