/*
 * Checks WebService and Encrypt against EvisaServer with requests built the way the screens build
 * them, and checks which failure flags WebService sets. The flags matter because callers such as
 * UpdateContactFirst show their network message only when one of them is set.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;

import standin.EvisaServer;

/** The envelope between the app's WebService/Encrypt and the stand-in server, built as the callers build it. */
@RunWith(StandInRunner.class)
public class EnvelopeTest {

	@Test
	public void requestAndReplyCrossTheEnvelope() throws Exception {
		EvisaServer.start();
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("UserName", "envelope");
		fields.put("Password", "secret1");
		fields.put("ConfirmPassword", "secret1");
		fields.put("PrimaryEmail", "envelope@example.com");
		assertTrue(new JSONObject(TestHelp.post("/api/account/register", fields)).getBoolean("success"));
		// The server read the fields: the same user name is now taken, and logging in sets the session cookie.
		assertFalse(new JSONObject(TestHelp.post("/api/account/register", fields)).getBoolean("success"));
		JSONObject login = new JSONObject(TestHelp.post("/api/account/login", fields));
		assertEquals("envelope", login.getJSONObject("model").getString("UserName"));
		assertTrue(WebService.getStCookies().startsWith("session="));
	}

	@Test
	public void wrongBodyIsRefused() throws Exception {
		EvisaServer.start();
		try {
			new WebService().executeHttpPostEncrypt(UrlConstant.MAIN_URL + "/api/account/login", "not an envelope", "");
			fail();
		} catch (Exception e) {
			// A refused body still throws, but neither network flag is set, so callers treat it as
			// a server error and not as a lost connection.
			assertFalse(WebService.CHECK_INTERNET_CONNECTION || WebService.CHECK_SOCKET_TIME_OUT);
		}
	}

	@Test
	public void noServerSetsTheConnectionFlag() throws Exception {
		try {
			// The call is expected to fail to connect, which sets only the connection flag and not
			// the timeout flag.
			new WebService().executeHttpGet("http://127.0.0.1:9/api/app/get_app_pending", null);
			fail();
		} catch (Exception e) {
			assertTrue(WebService.CHECK_INTERNET_CONNECTION);
			assertFalse(WebService.CHECK_SOCKET_TIME_OUT);
		}
	}
}
