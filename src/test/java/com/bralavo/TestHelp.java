/*
 * Helpers shared by the tests. waitFor polls a condition, draining the main looper before each
 * check. screenText walks a view tree and collects its visible text. post sends fields straight to
 * EvisaServer: it wraps them in two encryption layers with the app's Encrypt class and unwraps the
 * reply the same way.
 */
package com.bralavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.p.Encrypt;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.crypto.SecretKey;

/** What the tests share: waiting for the app's background work, reading a screen, a call to the stand-in server. */
public class TestHelp {

	/** Runs the main looper until the condition holds (the app's AsyncTasks work on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds from the call. A condition that is still false after it fails
		// the test with an AssertionError instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs the callbacks that background work has posted to the main thread,
			// so the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// Between polls, real threads get time to progress. At 20 ms per pause this is at most
			// about 750 polls before the timeout.
			Thread.sleep(20);
		}
	}

	/** The text of every shown TextView (buttons included) under the view, one per line. */
	public static String screenText(View view) {
		// The recursion stops here, so a hidden view hides all of its children too.
		if (view.getVisibility() != View.VISIBLE) return "";
		StringBuilder text = new StringBuilder();
		// Empty texts are skipped, so the result has no blank lines. A view can be read as a
		// TextView and also walked as a ViewGroup.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(screenText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	/** Posts the fields to the stand-in server in the envelope, as the app's screens build it; returns the reply's JSON text. */
	public static String post(String path, HashMap<String, String> fields) throws Exception {
		// Each call gets a fresh IV and salt. Both go into the envelope as Base64 so the server
		// can derive the same inner key.
		byte[] iv = Encrypt.generateIv();
		byte[] salt = Encrypt.generateSalt();
		SecretKey key = Encrypt.getSecretKey("INNER_PLACEHOLDER", salt);
		HashMap<String, String> envelope = new HashMap<String, String>();
		envelope.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
		envelope.put("salt", Base64.encodeToString(salt, Base64.DEFAULT));
		envelope.put("encryptedData", Encrypt.encryptFirst(key, iv, new JSONObject(fields).toString()));
		envelope.put("iteration", "itrtAd");
		String body = Encrypt.encryptSecond(Encrypt.getSecretKey2("OUTER_PLACEHOLDER"), new JSONObject(envelope).toString());
		String msg = new WebService().executeHttpPostEncrypt(UrlConstant.MAIN_URL + path, body, WebService.getStCookies());
		// The reply is unwrapped in reverse order. The inner key is derived from the salt and IV
		// that the reply carries, not the ones that were sent.
		HashMap<String, String> reply = Encrypt.convertToHashMap(Encrypt.decryptFirst(Encrypt.getSecretKey2("OUTER_PLACEHOLDER"), msg));
		byte[] replySalt = Base64.decode(reply.get("salt"), Base64.DEFAULT);
		return Encrypt.decryptSecond(Encrypt.getSecretKey("INNER_PLACEHOLDER", replySalt),
				Base64.decode(reply.get("iv"), Base64.DEFAULT), reply.get("encryptedData"));
	}
}
