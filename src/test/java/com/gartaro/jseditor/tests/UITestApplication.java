/*
 * Runs the JUnit suite inside a live workbench. start builds the IDE workbench application from
 * its extension, registers itself as the workbench's test harness, and then blocks inside that
 * application. While it runs, the workbench calls runTests, which sets exitCode before start goes
 * on to shut the framework down and exit.
 */
package com.gartaro.jseditor.tests;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench and, once it is up, runs AllTests on its UI thread; then closes the
 * workbench and ends the process with 0 when every test passed.
 */
public class UITestApplication implements IApplication, ITestHarness {
	private TestableObject testable;
	/**
	 * Stays 2 when runTests never runs, which tells a run that never reached the tests apart from
	 * all passing (0) or some failing (1).
	 */
	private int exitCode = 2;

	public Object start(IApplicationContext context) throws Exception {
		// Takes the class named by the first run element of the workbench application's first
		// configuration element.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		IApplication ide = (IApplication) run.createExecutableExtension("class");
		testable = PlatformUI.getTestableObject();
		testable.setTestHarness(this);
		ide.start(context);
		new Thread() {
			public void run() {
				try {
					FrameworkUtil.getBundle(UITestApplication.class).getBundleContext().getBundle(0).stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when stopping the framework failed, because that exception is only
				// printed.
				System.exit(exitCode);
			}
		}.start();
		return Integer.valueOf(exitCode);
	}

	public void stop() {
	}

	public void runTests() {
		testable.testingStarting();
		// A one-slot array, because the Runnable cannot assign to a local variable of this method.
		final Result[] result = new Result[1];
		testable.runTest(new Runnable() {
			public void run() {
				result[0] = new JUnitCore().run(AllTests.class);
			}
		});
		for (Failure f : result[0].getFailures())
			System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		exitCode = failed == 0 ? 0 : 1;
		testable.testingFinished();
	}
}
