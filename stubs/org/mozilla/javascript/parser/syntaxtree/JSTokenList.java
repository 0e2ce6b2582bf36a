/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.syntaxtree;

import org.mozilla.javascript.parser.JSToken;

/**
 * Walks a token array from a given offset.
 */
public class JSTokenList {
	private JSToken[] tokens;
	private int position;

	public JSTokenList(JSToken[] tokens) {
		this.tokens = tokens;
	}

	/**
	 * Positions the list on the token that covers the offset.
	 */
	public void moveToOffset(int offset) {
		position = 0;
		while (position < tokens.length - 1 && tokens[position].getOffset() + tokens[position].getLength() <= offset)
			position++;
	}

	/**
	 * The next token, or null after the last one.
	 */
	public JSToken popToken() {
		return position < tokens.length ? tokens[position++] : null;
	}
}
