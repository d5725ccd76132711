/*
 * Calls Services' static methods directly against the MobileApi server and reads each outcome from
 * the static result, token and user_id fields.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

/** How Services reports back through its static fields. */
public class ServicesTest extends ApiTestBase {

	@Test
	public void updateWithANullArraySendsNothingAndLeavesResultZero() {
		Services.Login("ann@example.com", "secret", null);
		assertEquals(200, Services.result);
		// A null third argument sends nothing: result drops from the login's 200 to 0 and no
		// fitness entry is stored.
		Services.Update_Data(Services.user_id, Services.token, null, new JSONArray());
		assertEquals(0, Services.result);
		assertTrue(api.fitness("ann@example.com").isEmpty());
	}

	@Test
	public void aRefusedOrUnreachableServerLeavesResultZero() {
		Services.Login("ann@example.com", "secret", null);
		// The extra path segment matches no context of the server, so the JDK server answers 404;
		// that, like a stopped server, leaves result at 0.
		Services.URL = api.url() + "missing/";
		Services.Login("ann@example.com", "secret", null);
		assertEquals(0, Services.result);

		Services.URL = api.url();
		Services.Login("ann@example.com", "secret", null);
		api.stop();
		Services.Update_Data(Services.user_id, Services.token, new JSONArray(), new JSONArray());
		assertEquals(0, Services.result);
	}

	@Test
	public void aFailedLoginKeepsTheEarlierToken() {
		// A 401 refusal keeps the earlier login's token and user id; "1" is the id of the server's
		// first account.
		Services.Login("ann@example.com", "secret", null);
		String token = Services.token;
		Services.Login("ann@example.com", "wrong", null);
		assertEquals(401, Services.result);
		assertEquals(token, Services.token);
		assertEquals("1", Services.user_id);
	}
}
