/*
 * Rule-based partition scanner with an empty rule list, so every character falls into the default
 * content type.
 */
package com.gartaro.jseditor.editor;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class JSPartitionScanner extends RuleBasedPartitionScanner {

	public JSPartitionScanner() {

		IPredicateRule[] rules = new IPredicateRule[0];

		setPredicateRules(rules);

	}

}
