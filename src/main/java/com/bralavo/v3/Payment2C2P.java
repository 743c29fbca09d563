/*
 * Runs a hosted card payment inside a WebView and records its outcome in shared application state.
 * On create it reads the reference, email and amount from Existing.apsExiting. An AsyncTask then
 * builds a signed form off the main thread, with a padded amount, a random invoice number and an
 * MD5 checksum, and posts it to the payment page. After every page load the WebViewClient injects
 * script that hands the page HTML to the HTMLOUT bridge, which searches it for a response code.
 * The first page that yields one decides success or failure, rewrites every entry of
 * Existing.arrayListStoreDataAppTmp, closes this screen and opens MultiStatus.
 */
package com.bralavo.v3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralavo.AppStoreDatas;
import com.bralavo.Const;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Payment2C2P extends Activity {

	/**
	 * Pool of 62 characters that getRandomString draws from.
	 */
	public static final String ALPHA_NUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static final String VERSION = "5.0";

	public static final String MERCHANTID = "151";

	public static final String PAYCATEGORYID = "1001";

	public static final String PAYCURRENCY = "840";

	public static final String RESULT_URL_1 = "https://www.evisa.gov.kh/ipad/icheckchangepanel3.aspx";

	public static final String RESULT_URL_2 = "https://www.evisa.gov.kh/Bend.aspx";

	public static final String PAYMENT_URL = Const.getInstance()
			.getDomainPayment() + "/payment.aspx";

	/**
	 * Prefix placed before the hex digest to form the CHECKSUM field value.
	 */
	public static final String LEADING_CHECKSUM = "XXXXXXXX";

	public static final String VERSION_PARAM = "VERSION";

	public static final String MERCHANTID_PARAM = "MERCHANTID";

	public static final String PRODUCTINFO_PARAM = "PRODUCTINFO";

	public static final String INVOICENO_PARAM = "INVOICENO";

	public static final String AMOUNT_PARAM = "AMOUNT";

	public static final String CUSTEMAIL_PARAM = "CUSTEMAIL";

	public static final String PAYCURRENCY_PARAM = "PAYCURRENCY";

	public static final String PAYCATEGORYID_PARAM = "PAYCATEGORYID";

	public static final String RESULT_URL_1_PARAM = "RESULTURL1";

	public static final String RESULT_URL_2_PARAM = "RESULTURL2";

	public static final String CHECKSUM_PARAM = "CHECKSUM";

	/**
	 * Name of the form input, matched case-insensitively, whose value carries the response code.
	 */
	public static final String RESPONSE_ATTRIB_INPUT = "RESPONSE";

	/**
	 * Only this response code counts as success; any other non-empty code is handled as a failed
	 * payment.
	 */
	public static final String APPROVED_VAL = "00";

	private static final String APPROVED_STATUS = "PENDING-PASS";

	/**
	 * The four-letter string, not a null reference, is what gets stored as the payment status on
	 * failure.
	 */
	private static final String FAILED_PAYMENT_STATUS = "null";

	/**
	 * These three are copied from Existing.apsExiting in onCreate before the task starts; the task
	 * later overwrites amount with its padded form.
	 */
	private String referenceNo;

	private String primaryEmail;

	private String amount;

	public static final String PRODUCTINFO = Const.getInstance()
			.getProductInfo();

	/**
	 * Read once from Const when the class is initialised; AUTHKEY only enters the checksum and is
	 * never sent as a form field.
	 */
	public static final String AUTHKEY = Const.getInstance().getAuthKey();

	/**
	 * Created in onPreExecute, which execute() runs synchronously inside onCreate, so
	 * onBackPressed and onPageFinished can rely on it being set.
	 */
	private ProgressDialog pDialog;

	private WebView webView;

	private static final String TAG = "Payment no account";

	private EasyTracker easyTracker;

	private static final String TAG_ACTION_APP = "PAY_SUCCESS";

	private static final String TAG_ACTION_FAILED = "PAY_FAILED";

	private static final String TAG_LABEL_APP = "SUCCESS";

	private static final String TAG_LABEL_FAILED = "FAILED";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must come before setContentView or Android throws; it also makes
		// getActionBar below return a bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_payment);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		easyTracker = EasyTracker.getInstance(this);

		referenceNo = Existing.apsExiting.getStTmpRef();
		primaryEmail = Existing.apsExiting.getStCfPEmail();
		amount = Existing.apsExiting.getStTmpAmount();

		webView = (WebView) findViewById(R.id.web_view);
		// Starting the task here means the loading dialog is already showing when onCreate
		// returns.
		new AsynTaskLoadWebView().execute();

	}

	/**
	 * Builds a string of randomLength characters drawn uniformly from ALPHA_NUM; a zero or
	 * negative length returns an empty string.
	 */
	private String getRandomString(int randomLength) {

		StringBuilder sb = new StringBuilder();

		while (randomLength > 0) {
			Random rand = new Random();
			sb.append(ALPHA_NUM.charAt(rand.nextInt(ALPHA_NUM.length())));
			randomLength--;
		}

		return sb.toString();

	}

	/**
	 * Turns a whole amount into a zero-padded string with two trailing zeros for cents. For 25,
	 * "00000000" + "25" + "00" gives "000000002500"; 250, 2500 and single digits such as 5
	 * ("000000000500") also come out twelve characters.
	 */
	private String getAmount(int intAmount) {

		String strAmount = "";

		if (intAmount >= 10 && intAmount <= 99) {
			strAmount = "00000000" + intAmount + "00";
		} else if (intAmount >= 100 && intAmount <= 999) {
			strAmount = "0000000" + intAmount + "00";
		} else if (intAmount >= 1000 && intAmount <= 9999) {
			strAmount = "000000" + intAmount + "00";
		} else {
			strAmount = "000000000" + intAmount + "00";
		}

		return strAmount;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home (the up arrow) closes the screen; every item is still passed to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Dismissing first keeps the dialog window from outliving the activity that the superclass
		// finishes.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onBackPressed();
	}

	public class AsynTaskLoadWebView extends AsyncTask<Void, String, Boolean> {

		/**
		 * Form body built off the main thread and read in onPostExecute; if encoding fails it
		 * stays null.
		 */
		private UrlEncodedFormEntity entity;

		@Override
		protected Boolean doInBackground(Void... params) {

			// An empty amount is sent unchanged; a non-numeric one makes parseInt throw
			// NumberFormatException, ending the task with that exception.
			if (!TextUtils.isEmpty(amount)) {
				amount = getAmount(Integer.parseInt(amount));
			}

			// The random suffix keeps each attempt's invoice number distinct for the same
			// reference, e.g. "R123-a9Xk2Q".
			String invoiceNo = referenceNo + "-" + getRandomString(6);

			// Checksum over the request fields, signed with the auth key
			String strCheckSum = VERSION + MERCHANTID + PRODUCTINFO + invoiceNo
					+ amount + primaryEmail + PAYCURRENCY + PAYCATEGORYID
					+ RESULT_URL_1 + RESULT_URL_2 + AUTHKEY;

			// Hex.encodeHex turns the 16-byte digest into 32 lowercase hex characters.
			byte[] byteTxt = DigestUtils.md5(strCheckSum);
			String checkSumMD5 = new String(Hex.encodeHex(byteTxt));

			String checkSum = LEADING_CHECKSUM + checkSumMD5;

			// The values posted here must be exactly those concatenated into strCheckSum above, so
			// a change to any field needs both places changed.
			List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
			lstParams.add(new BasicNameValuePair(VERSION_PARAM, VERSION));

			lstParams.add(new BasicNameValuePair(MERCHANTID_PARAM, MERCHANTID));

			lstParams.add(new BasicNameValuePair(PRODUCTINFO_PARAM, PRODUCTINFO));

			lstParams.add(new BasicNameValuePair(INVOICENO_PARAM, invoiceNo));

			lstParams.add(new BasicNameValuePair(AMOUNT_PARAM, amount));

			lstParams.add(new BasicNameValuePair(CUSTEMAIL_PARAM, primaryEmail));

			lstParams.add(new BasicNameValuePair(PAYCURRENCY_PARAM,
					PAYCURRENCY));

			lstParams.add(new BasicNameValuePair(PAYCATEGORYID_PARAM,
					PAYCATEGORYID));

			lstParams.add(new BasicNameValuePair(RESULT_URL_1_PARAM,
					RESULT_URL_1));

			lstParams.add(new BasicNameValuePair(RESULT_URL_2_PARAM,
					RESULT_URL_2));

			lstParams.add(new BasicNameValuePair(CHECKSUM_PARAM, checkSum));

			try {
				entity = new UrlEncodedFormEntity(lstParams, HTTP.UTF_8);

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Always reports true; onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so tapping outside does not close it; it closes after the first page
			// finishes loading or on back.
			pDialog = new ProgressDialog(Payment2C2P.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Settings and the bridge are installed before postUrl, so the first page already runs
			// script and can call HTMLOUT.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptEnabled(true);

			// The name "HTMLOUT" must match the window.HTMLOUT call injected in onPageFinished.
			webView.addJavascriptInterface(new PaymentJavaScriptInterface(),
					"HTMLOUT");

			webView.setWebViewClient(new PaymentWebViewClient());

			try {
				// Sends the URL-encoded body as a POST, so the WebView itself holds the session
				// for every page that follows.
				webView.postUrl(PAYMENT_URL, EntityUtils.toByteArray(entity));

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Bridge object exposed to page script; its method runs on the WebView's background bridge
	 * thread, not the UI thread.
	 */
	class PaymentJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) throws ParseException {
			// An empty string marks that no code has been found yet.
			String respVal = "";

			Document doc = Jsoup.parse(html);
			Elements inputNodes = doc.select("input");
			// A page with any input is searched only for the RESPONSE input; the body-text
			// fallback runs only when the page has no inputs at all.
			if (inputNodes.iterator().hasNext()) {
				for (Element inputNode : inputNodes) {
					String inputAttribName = inputNode.attr("name");
					if (RESPONSE_ATTRIB_INPUT
							.equalsIgnoreCase(inputAttribName)) {

						respVal = inputNode.attr("value");
						break;
					}
				}
			} else {
				// Jsoup always builds a body, so this branch always has an element to read.
				inputNodes = doc.select("body");
				if (inputNodes.iterator().hasNext()) {

					// The response code is the third word of the page text; a shorter page, or one
					// whose third word is no code (digits), carries none and is passed over.
					for (Element inputNode : inputNodes) {
						String htmlContent = inputNode.text();
						// For body text "Payment result 00 approved" the split gives "00" at index
						// 2, which passes the digit test.
						String[] htmlContainer = htmlContent.split(" ");
						if (htmlContainer.length > 2 && htmlContainer[2].matches("\\d+"))
							respVal = htmlContainer[2];
					}
				}
			}

			// A page without a code, such as the form page itself, leaves the activity open to
			// wait for the next page load.
			if ("".equals(respVal))
				return;

			if (APPROVED_VAL.equalsIgnoreCase(respVal)) {
				// Show status Ok on Multi-Status

				Existing.apsExiting.setBoolstatusFailed(false);

				Existing.apsExiting.setStPaymentStatus("SUCCESS");
				Existing.apsExiting.setStTmpGetAppTmp("0");

				// Each entry is replaced by a fresh AppStoreDatas carrying only the fields copied
				// below, so any other field of the old entry is dropped.
				for (int i = 0; i < Existing.arrayListStoreDataAppTmp.size(); i++) {

					AppStoreDatas aps = new AppStoreDatas();

					// Set Surname
					String surname = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpSurname();
					aps.setStTmpSurname(surname);

					// Set Given name
					String givenName = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpGivenName();
					aps.setStTmpGivenName(givenName);

					// Set status
					aps.setStStatus(APPROVED_STATUS);

					// Payment Status
					aps.setStPaymentStatus("SUCCESS");

					// Set Amount
					String amount = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpAmount();
					aps.setStTmpAmount(amount);

					// Set PP number
					String ppNo = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpPPNO();
					aps.setStTmpPPNO(ppNo);

					// Set Line
					String line = Existing.arrayListStoreDataAppTmp.get(i)
							.getStLine();
					aps.setStLine(line);

					String serialPhoto = Existing.arrayListStoreDataAppTmp
							.get(i).getStTmpPhoto();

					String serialPath = Existing.arrayListStoreDataAppTmp
							.get(i).getStTmpImgPath();

					aps.setStTmpPhoto(serialPhoto);
					aps.setStTmpImgPath(serialPath);

					// No separator is added between serialPath and "Thumbnail_", so the stored
					// path must end with one; path "a/" and photo "p.jpg" end the URL in
					// "a/Thumbnail_p.jpg".
					String ImagePathUrl = UrlConstant.MAIN_URL
							+ "/photos/20110211photos/" + serialPath
							+ "Thumbnail_" + serialPhoto;

					aps.setStTmpImagUrl(ImagePathUrl);

					Existing.arrayListStoreDataAppTmp.set(i, aps);
				}

			} else {
				// Show status Failed on Multi-Status

				Existing.apsExiting.setBoolstatusFailed(true);

				Existing.apsExiting.setStPaymentStatus(FAILED_PAYMENT_STATUS);
				Existing.apsExiting.setStTmpGetAppTmp("1");

				// Same rebuild as the success branch, differing only in the status "Failed" and
				// the payment status "null".
				for (int i = 0; i < Existing.arrayListStoreDataAppTmp.size(); i++) {

					AppStoreDatas aps = new AppStoreDatas();

					// Set Surname
					String surname = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpSurname();
					aps.setStTmpSurname(surname);

					// Set Given name
					String givenName = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpGivenName();
					aps.setStTmpGivenName(givenName);

					// Set status
					aps.setStStatus("Failed");

					// Payment Status
					aps.setStPaymentStatus("null");

					// Set Amount
					String amount = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpAmount();
					aps.setStTmpAmount(amount);

					// Set PP number
					String ppNo = Existing.arrayListStoreDataAppTmp.get(i)
							.getStTmpPPNO();
					aps.setStTmpPPNO(ppNo);

					// Set Line
					String line = Existing.arrayListStoreDataAppTmp.get(i)
							.getStLine();
					aps.setStLine(line);

					String serialPhoto = Existing.arrayListStoreDataAppTmp
							.get(i).getStTmpPhoto();

					String serialPath = Existing.arrayListStoreDataAppTmp
							.get(i).getStTmpImgPath();

					aps.setStTmpPhoto(serialPhoto);
					aps.setStTmpImgPath(serialPath);

					String ImagePathUrl = UrlConstant.MAIN_URL
							+ "/photos/20110211photos/" + serialPath
							+ "Thumbnail_" + serialPhoto;

					aps.setStTmpImagUrl(ImagePathUrl);

					Existing.arrayListStoreDataAppTmp.set(i, aps);
				}

			}

			// Reached only once a code was found, so the screen closes on the first page that
			// carries one.
			finish();
			Intent download_intent = new Intent(getApplicationContext(),
					MultiStatus.class);
			// If MultiStatus is already in the task, the activities above it are cleared instead
			// of a second copy being stacked.
			download_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(download_intent);

		}

	}

	/**
	 * Hands each finished page to the bridge and ends the loading dialog.
	 */
	public class PaymentWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Wraps the live document's inner HTML in html and pre tags and passes it to
			// processHTML as one string; this runs after every page load, redirects included.
			webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>"
					+ "<pre>"
					+ "'+document.getElementsByTagName('html')[0].innerHTML+'"
					+ "<pre>" + "</html>" + "');");

			// The check keeps later page loads harmless after the first dismissal.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported to the analytics tracker so it can record how long this
		// screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
