/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a text into JSTokens. In embedded mode only the inside of &lt;# #&gt; and &lt;#= #&gt; is
 * JavaScript; every run of text outside them is one template token.
 */
class JSLexer {
	private static final Map KEYWORDS = new HashMap();
	static {
		String[] words = { "return", "new", "typeof", "false", "true", "instanceof", "try", "function",
				"if", "else", "switch", "case", "default", "while", "do", "for", "break", "continue",
				"var", "with", "catch", "finally", "null", "this" };
		int[] codes = { JSToken.RETURN, JSToken.NEW, JSToken.TYPEOF, JSToken.FALSE, JSToken.TRUE,
				JSToken.INSTANCEOF, JSToken.TRY, JSToken.FUNCTION, JSToken.IF, JSToken.ELSE, JSToken.SWITCH,
				JSToken.CASE, JSToken.DEFAULT, JSToken.WHILE, JSToken.DO, JSToken.FOR, JSToken.BREAK,
				JSToken.CONTINUE, JSToken.VAR, JSToken.WITH, JSToken.CATCH, JSToken.FINALLY, JSToken.NULL,
				JSToken.THIS };
		for (int i = 0; i < words.length; i++)
			KEYWORDS.put(words[i], Integer.valueOf(codes[i]));
		String[] reserved = { "delete", "void", "in", "throw", "class", "const", "enum", "export",
				"extends", "import", "super", "debugger", "let", "yield", "implements", "interface",
				"package", "private", "protected", "public", "static" };
		for (int i = 0; i < reserved.length; i++)
			KEYWORDS.put(reserved[i], Integer.valueOf(JSToken.RESERVED));
	}

	private static final String[] PUNCTUATORS = { ">>>=", "===", "!==", ">>>", "<<=", ">>=", "==", "!=",
			"<=", ">=", "&&", "||", "++", "--", "<<", ">>", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=" };

	private String text;
	private boolean embedded;
	private int pos;
	private List tokens = new ArrayList();

	JSLexer(String text, boolean embedded) {
		this.text = text;
		this.embedded = embedded;
	}

	JSToken[] tokenize() {
		if (!embedded) {
			lexCode(text.length());
		} else {
			while (pos < text.length()) {
				int open = text.indexOf("<#", pos);
				if (open < 0)
					open = text.length();
				if (open > pos)
					add(JSToken.TEMPLATE, open);
				if (open == text.length())
					break;
				add(JSToken.EMBED_START, open + (text.startsWith("<#=", open) ? 3 : 2));
				int close = text.indexOf("#>", pos);
				lexCode(close < 0 ? text.length() : close);
				if (close >= 0)
					add(JSToken.EMBED_END, close + 2);
			}
		}
		JSToken eof = new JSToken(JSToken.EOF, text.length(), "");
		tokens.add(eof);
		JSToken[] ret = (JSToken[]) tokens.toArray(new JSToken[tokens.size()]);
		for (int i = 0; i < ret.length; i++)
			ret[i].index = i;
		return ret;
	}

	private void add(int code, int end) {
		tokens.add(new JSToken(code, pos, text.substring(pos, end)));
		pos = end;
	}

	private char at(int i) {
		return i < text.length() ? text.charAt(i) : '\0';
	}

	private void lexCode(int limit) {
		while (pos < limit) {
			char c = text.charAt(pos);
			int end = pos + 1;
			if (Character.isWhitespace(c)) {
				while (end < limit && Character.isWhitespace(text.charAt(end)))
					end++;
				add(JSToken.WHITESPACE, end);
			} else if (c == '/' && at(pos + 1) == '/') {
				while (end < limit && text.charAt(end) != '\n' && text.charAt(end) != '\r')
					end++;
				add(JSToken.LINE_COMMENT, end);
			} else if (c == '/' && at(pos + 1) == '*') {
				end = text.indexOf("*/", pos + 2);
				end = end < 0 || end + 2 > limit ? limit : end + 2;
				add(text.startsWith("/*:", pos) ? JSToken.CAST : JSToken.BLOCK_COMMENT, end);
			} else if (c == '"' || c == '\'') {
				while (end < limit && text.charAt(end) != c && text.charAt(end) != '\n' && text.charAt(end) != '\r')
					end += text.charAt(end) == '\\' ? 2 : 1;
				add(JSToken.STRING, Math.min(limit, end < limit && text.charAt(end) == c ? end + 1 : end));
			} else if (Character.isJavaIdentifierStart(c)) {
				while (end < limit && Character.isJavaIdentifierPart(text.charAt(end)))
					end++;
				Integer code = (Integer) KEYWORDS.get(text.substring(pos, end));
				add(code == null ? JSToken.NAME : code.intValue(), end);
			} else if (Character.isDigit(c) || c == '.' && Character.isDigit(at(pos + 1))) {
				while (end < limit && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '.'
						|| (text.charAt(end) == '-' || text.charAt(end) == '+')
								&& (text.charAt(end - 1) == 'e' || text.charAt(end - 1) == 'E')))
					end++;
				add(JSToken.NUMBER, end);
			} else if (c == '/' && regExpAllowed()) {
				boolean inClass = false;
				while (end < limit && text.charAt(end) != '\n' && (inClass || text.charAt(end) != '/')) {
					if (text.charAt(end) == '\\')
						end++;
					else if (text.charAt(end) == '[')
						inClass = true;
					else if (text.charAt(end) == ']')
						inClass = false;
					end++;
				}
				end = Math.min(limit, end + 1);
				while (end < limit && Character.isLetter(text.charAt(end)))
					end++;
				add(JSToken.REGEXP, end);
			} else {
				add(punctuator(c), pos + punctuatorLength());
			}
		}
	}

	private int punctuatorLength() {
		for (int i = 0; i < PUNCTUATORS.length; i++)
			if (text.startsWith(PUNCTUATORS[i], pos))
				return PUNCTUATORS[i].length();
		return 1;
	}

	private int punctuator(char c) {
		switch (c) {
		case '{': return JSToken.LC;
		case '}': return JSToken.RC;
		case '(': return JSToken.LP;
		case ')': return JSToken.RP;
		case '[': return JSToken.LB;
		case ']': return JSToken.RB;
		case ';': return JSToken.SEMI;
		case ',': return JSToken.COMMA;
		case '.': return JSToken.DOT;
		}
		return "=<>!+-*/%&|^~?:".indexOf(c) >= 0 ? JSToken.OPERATOR : JSToken.ILLEGAL;
	}

	/**
	 * A slash starts a regular expression unless the significant token before it ends an operand.
	 */
	private boolean regExpAllowed() {
		for (int i = tokens.size() - 1; i >= 0; i--) {
			JSToken t = (JSToken) tokens.get(i);
			if (!t.isSignificant())
				continue;
			int code = t.getToken();
			return !(code == JSToken.NAME || code == JSToken.NUMBER || code == JSToken.STRING
					|| code == JSToken.RP || code == JSToken.RB || code == JSToken.THIS || code == JSToken.NULL
					|| code == JSToken.TRUE || code == JSToken.FALSE || code == JSToken.REGEXP
					|| t.text.equals("++") || t.text.equals("--"));
		}
		return true;
	}
}
