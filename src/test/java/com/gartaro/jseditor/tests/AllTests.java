/*
 * Runs the six editor test classes together as one JUnit suite, in the listed order.
 */
package com.gartaro.jseditor.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ PluginTest.class, EditorTest.class, ContentAssistTest.class, HoverTest.class, WidgetTest.class, ProblemRulesTest.class })
public class AllTests {
}
