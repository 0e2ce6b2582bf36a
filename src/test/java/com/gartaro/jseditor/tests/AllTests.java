package com.gartaro.jseditor.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ PluginTest.class, EditorTest.class })
public class AllTests {
}
