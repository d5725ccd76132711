package com.teltezo.healfie;

import org.junit.After;
import org.junit.Before;

import stubs.MobileApi;

/** Runs each test against the mobile API stand-in, with one account, at Services.URL. */
public abstract class ApiTestBase extends AppTestBase {

	/**
	 * Every Services call in a test goes to the server started on the line above.
	 */
	MobileApi api;

	@Before
	public void startApi() throws Exception {
		api = MobileApi.start("ann@example.com", "secret");
		Services.URL = api.url();
	}

	@After
	public void stopApi() {
		api.stop();
	}
}
