package com.gartaro.jseditor.editor.contentassist;

import com.gartaro.jseditor.JSDocument;

import java.util.List;

import org.mozilla.javascript.parser.JSToken;

/**
 * Interface for anything that should add content to the content-assistant
 * drop-down
 * 
 */
public interface IJSContentAssistant {

	/**
	 * Identifies whether or not this assistant is currently going to be
	 * participating in content assist
	 */
	boolean active(JSDocument doc, int documentOffset, JSToken token);

	/** creates a list of completions */
	List completions(JSDocument doc, int documentOffset, JSToken token);
}
