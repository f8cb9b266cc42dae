package com.zaldelio.sdk;

import org.junit.After;
import org.junit.Before;

import standin.StandinServer;

/** Base of the SDK's job tests: the stand-in server, fresh for each test, and a recording callback. */
public abstract class SdkJobsTest {
	protected StandinServer server;
	protected final SdkTestSupport.RecordingCallback callback = new SdkTestSupport.RecordingCallback();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.fresh();
	}

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.closeAll();
	}
}
