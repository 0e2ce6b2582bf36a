/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

/**
 * A problem found in the program, spanning from its start token to its end token. Type 1 is an
 * error, 2 a warning.
 */
public class JSProblem {
	private int type;
	private JSToken startToken;
	private JSToken endToken;
	private String message;

	public JSProblem(int type, JSToken startToken, JSToken endToken, String message) {
		this.type = type;
		this.startToken = startToken;
		this.endToken = endToken;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public JSToken getStartToken() {
		return startToken;
	}

	public JSToken getEndToken() {
		return endToken;
	}

	public int getStartOffset() {
		return startToken.getOffset();
	}

	public int getEndOffset() {
		return endToken.getOffset() + endToken.getLength();
	}

	public boolean isOffsetInside(int offset) {
		return offset >= getStartOffset() && offset <= getEndOffset();
	}

	public String getErrorMessage() {
		return message;
	}

	public String toString() {
		return (type == 1 ? "error " : "warning ") + getStartOffset() + "-" + getEndOffset() + ": " + message;
	}
}
