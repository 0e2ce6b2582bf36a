package com.gartaro.jseditor.tests;

import static org.junit.Assert.assertNotNull;

import com.gartaro.jseditor.JSEditorPlugin;

import org.junit.Test;

public class PluginTest {

	@Test
	public void pluginStarts() {
		assertNotNull(JSEditorPlugin.getDefault());
	}
}
