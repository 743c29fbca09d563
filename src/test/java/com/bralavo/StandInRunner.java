/*
 * Extends Robolectric's runner only to change the class loader configuration of each test method;
 * all the test classes here run with it.
 */
package com.bralavo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stand-in server's package left to the JVM's own class loader:
 * tests of every configuration (each gets its own sandbox) then share one server on the port of
 * the settings.
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The prefix "standin." with its dot covers that package and its subpackages, but not
		// other packages whose names begin with "standin".
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("standin.").build();
	}
}
