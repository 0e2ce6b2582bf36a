/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

/**
 * An event of a JSProgram: 0 all problems removed, 1 a problem added, 6 a problem removed (the
 * data is the JSProblem), 7 a delayed full parse is wanted.
 */
public class JSProgramEvent {
	private int event;
	private Object data;

	public JSProgramEvent(int event, Object data) {
		this.event = event;
		this.data = data;
	}

	public int getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
