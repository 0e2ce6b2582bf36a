/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

import org.mozilla.javascript.parser.syntaxtree.JSInstruction;

/**
 * One token of the program text. Tokens cover the whole text, white space and comments included,
 * and end with an end-of-text token.
 */
public class JSToken {
	static final int EOF = 0, RETURN = 4, NEW = 30, TYPEOF = 32, NAME = 38, NUMBER = 39, STRING = 40,
			NULL = 42, FALSE = 43, TRUE = 44, THIS = 45, REGEXP = 48, INSTANCEOF = 52, TRY = 77,
			LC = 82, RC = 83, LP = 84, RP = 85, LB = 86, RB = 87, SEMI = 88, COMMA = 89, OPERATOR = 90,
			DOT = 104, FUNCTION = 105, IF = 108, ELSE = 109, SWITCH = 110, CASE = 111, DEFAULT = 112,
			WHILE = 113, DO = 114, FOR = 115, BREAK = 116, CONTINUE = 117, VAR = 118, WITH = 119,
			CATCH = 120, FINALLY = 121, RESERVED = 123, EMBED_START = 124, EMBED_END = 125,
			ILLEGAL = 126, LINE_COMMENT = 1000, BLOCK_COMMENT = 1001, CAST = 1002, WHITESPACE = 1003,
			TEMPLATE = 9999;

	int token;
	int offset;
	int length;
	int index;
	String text;
	JSInstruction instruction;

	JSToken(int token, int offset, String text) {
		this.token = token;
		this.offset = offset;
		this.length = text.length();
		this.text = text;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getToken() {
		return token;
	}

	public JSInstruction getInstruction() {
		return instruction;
	}

	public boolean isEOF() {
		return token == EOF;
	}

	public boolean isUndefined() {
		return token == ILLEGAL;
	}

	public boolean isWhitespace() {
		return token == WHITESPACE;
	}

	public boolean isOther() {
		return !isEOF() && !isWhitespace() && !isUndefined();
	}

	public boolean isNonJSToken() {
		return token == EOF || token == WHITESPACE || token == TEMPLATE || token >= LINE_COMMENT && token <= CAST;
	}

	boolean isSignificant() {
		return !isNonJSToken() && token != EMBED_START && token != EMBED_END;
	}

	boolean isWord() {
		return isSignificant() && token != STRING && Character.isJavaIdentifierStart(text.charAt(0));
	}

	/**
	 * A name, or a keyword that may be the start of a name being typed.
	 */
	public boolean isPossibleName() {
		return token == NAME || isWord();
	}

	/**
	 * Code, text and range; markup characters of the text are escaped for the hover text.
	 */
	public String toString() {
		String t = text.replace("&", "&amp;").replace("<", "&lt;");
		return token + " '" + t + "' " + offset + "-" + (offset + length);
	}
}
