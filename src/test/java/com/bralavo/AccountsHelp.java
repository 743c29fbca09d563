/*
 * Helpers the account tests share: registering a complete account through TestHelp.post, finding
 * views by their text, waiting for the app's dialogs, and replacing EvisaServer with an HTTP
 * server on the same port that replies with plain text. The wait helpers poll through
 * TestHelp.waitFor, because the screens show their dialogs only after a background request ends.
 */
package com.bralavo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.EvisaServer;

/** What the account tests share: an account on the stand-in, the message of AlertSms, a server that answers nonsense. */
public class AccountsHelp {

	/** Registers an account on the stand-in with a whole contact. */
	public static void register(String userName, String password, String surName, String givenName, String email) throws Exception {
		// Every account gets the same country, phone and heard-from values, so tests may assert
		// Australia and 012345 for any user; a refused registration fails the test with the user
		// name as its message.
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("UserName", userName);
		f.put("Password", password);
		f.put("ConfirmPassword", password);
		f.put("SurName", surName);
		f.put("GivenName", givenName);
		f.put("Country", "Australia");
		f.put("PhoneNo", "012345");
		f.put("PrimaryEmail", email);
		f.put("SecondEmail", "");
		f.put("HeardFrom", "Friends or family");
		if (!new JSONObject(TestHelp.post("/api/account/register", f)).getBoolean("success")) throw new AssertionError(userName);
	}

	/** Clicks the shown view under root whose text is the given one. */
	public static boolean click(View root, String text) {
		// Searches depth-first and clicks the first TextView, buttons included, whose text matches
		// exactly, returning its performClick result; a ViewGroup's children are tried in order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (click(((ViewGroup) root).getChildAt(i), text)) return true;
		return false;
	}

	/** The message of the latest AlertSms dialog, once one shows. */
	public static String alert() throws Exception {
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The message view's id tells an AlertSms dialog apart from the progress dialog
				// shown before it.
				return d != null && d.isShowing() && d.findViewById(R.id.tvMessageCtAlDialog1) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageCtAlDialog1)).getText().toString();
	}

	/** The latest AlertDialog that is no progress dialog (FbSignUp's "Completed"), once one shows. */
	public static AlertDialog completed() throws Exception {
		TestHelp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the body while the server's port answers every call with text that is no envelope; then the stand-in starts again (with no data). */
	public static void withNonsenseServer(Callable<Void> body) throws Exception {
		// The port is taken as the text after the last colon of MAIN_URL, so this needs MAIN_URL
		// to end in a port number.
		int port = Integer.parseInt(UrlConstant.MAIN_URL.substring(UrlConstant.MAIN_URL.lastIndexOf(':') + 1));
		// Stopping EvisaServer frees the port for the plain server.
		EvisaServer.start().stop();
		HttpServer nonsense = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		nonsense.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A 200 reply whose body is no envelope, so the client fails while decrypting
				// rather than while connecting.
				byte[] text = "nonsense".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, text.length);
				exchange.getResponseBody().write(text);
				exchange.close();
			}
		});
		nonsense.start();
		try {
			body.call();
		} finally {
			nonsense.stop(0);
			EvisaServer.start();
		}
	}
}
