package com.valtaren.platform.android.apis;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with Apache HttpClient taken whole from the class path: android-all holds a few
 * org.apache.http classes of its own (SSLSocketFactory among them) that do not fit HttpClient 4.5's
 * https support. Naming the class as well gives these tests a sandbox of their own, since sandboxes
 * are shared by the classes left out, not by the packages.
 */
public class PlatformTestRunner extends RobolectricTestRunner {
	public PlatformTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
