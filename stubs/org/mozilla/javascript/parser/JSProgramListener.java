/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

/**
 * Receives the events of a JSProgram.
 */
public interface JSProgramListener {

	void jsProgramEvent(JSProgramEvent e);
}
