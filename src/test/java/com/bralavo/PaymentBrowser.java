/*
 * A Robolectric shadow of WebView used for the payment screens. postUrl sends the form body with
 * HttpURLConnection and reads the whole reply as UTF-8 into page. It then records the URL through
 * the base shadow and calls the screen's WebViewClient.onPageFinished. A later loadUrl of a
 * javascript: URL containing ".processHTML(" looks up the named JavaScript interface and passes it
 * the stored page. Any other URL goes to the base shadow. postUrl therefore has to run before the
 * processHTML call.
 */
package com.bralavo;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the browser's part for the payment screens (Robolectric's WebView loads nothing and runs
 * no JavaScript): postUrl really posts the form and keeps the page, and the page's script that
 * hands the HTML to a JavaScript interface is run against that page. Set for every test in
 * robolectric.properties.
 */
@Implements(WebView.class)
public class PaymentBrowser extends ShadowWebView {

	@RealObject
	private WebView realWebView;
	private String page = "";

	@Implementation
	protected void postUrl(String url, byte[] postData) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(postData);
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// read returns -1 at the end of the stream, which ends the copy.
		for (int b; (b = in.read()) >= 0;) body.write(b);
		page = body.toString("UTF-8");
		super.loadUrl(url);
		// getWebViewClient must be set by the screen before postUrl, or this call throws.
		getWebViewClient().onPageFinished(realWebView, url);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		int call = url.indexOf(".processHTML(");
		if (!url.startsWith("javascript:") || call < 0) {
			super.loadUrl(url);
			return;
		}
		String name = url.substring(0, call);
		// For "javascript:window.HTMLOUT.processHTML(...)", name is "javascript:window.HTMLOUT"
		// and the interface looked up is "HTMLOUT", the text after the last dot.
		Object bridge = getJavascriptInterface(name.substring(name.lastIndexOf('.') + 1));
		try {
			Method processHTML = bridge.getClass().getMethod("processHTML", String.class);
			// getMethod finds only public methods, but the bridge's class may itself not be
			// public, and setAccessible lets invoke reach it anyway.
			processHTML.setAccessible(true);
			processHTML.invoke(bridge, page);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
