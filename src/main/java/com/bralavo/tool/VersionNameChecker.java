/*
 * Fetches the store page on a background thread with Jsoup and pulls the text of the first element
 * marked itemprop=softwareVersion. The caller sets the url first, then calls execute, and
 * overrides onPostExecute to use the result.
 */
package com.bralavo.tool;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/** Reads the app's newest version off its store page; null when the page cannot be read. */
public class VersionNameChecker extends AsyncTask<String, Void, String> {

	/**
	 * Page address read by doInBackground; it must be set before execute.
	 */
	private String url_id;

	public void setUrl_id(String url_id) {
		this.url_id = url_id;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Waits up to 30 seconds for the page; select returns the matches in document order
			// and first takes the earliest.
			Element version = Jsoup.connect(url_id).timeout(30000).get()
					.select("[itemprop=softwareVersion]").first();
			return version == null ? null : version.text().trim();
		} catch (Exception e) {
			return null;
		}
	}
}
