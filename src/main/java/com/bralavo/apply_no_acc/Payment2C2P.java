/*
 * Builds a signed payment form, posts it into a WebView and reads the outcome from the pages that
 * come back. onCreate copies the reference number, primary email and amount from the shared
 * First.asdconinf. AsynTaskLoadWebView then pads the amount, makes an invoice number, hashes the
 * fields into a checksum and URL-encodes them off the UI thread, and its onPostExecute sets up the
 * WebView and posts the form. After each page load, PaymentWebViewClient hands the page HTML to
 * PaymentJavaScriptInterface, which looks for a response code, rewrites every entry of
 * First.arrayListStoreData as passed or failed, and moves on to MultiStatusNoAcc.
 */
package com.bralavo.apply_no_acc;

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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Payment2C2P extends Activity {

	/**
	 * Both result URLs are sent as form fields and are also part of the hashed checksum string, so
	 * changing either one changes the signature.
	 */
	public static final String RESULT_URL_1 = "https://www.evisa.gov.kh/ipad/icheckchangepanel3.aspx";

	public static final String RESULT_URL_2 = "https://www.evisa.gov.kh/Bend.aspx";

	public static final String RESULT_URL_1_PARAM = "RESULTURL1";
	public static final String RESULT_URL_2_PARAM = "RESULTURL2";
	
	public static final String CHECKSUM_PARAM = "CHECKSUM";
	public static final String INVOICENO_PARAM = "INVOICENO";
	public static final String PRODUCTINFO_PARAM = "PRODUCTINFO";
	public static final String AMOUNT_PARAM = "AMOUNT";
	public static final String VERSION_PARAM = "VERSION";
	public static final String MERCHANTID_PARAM = "MERCHANTID";
	public static final String CUSTEMAIL_PARAM = "CUSTEMAIL";
	public static final String PAYCATEGORYID_PARAM = "PAYCATEGORYID";
	public static final String RESPONSE_ATTRIB_INPUT = "RESPONSE";
	public static final String PAYCURRENCY_PARAM = "PAYCURRENCY";
	// parameter values sent with the payment request
	public static final String VERSION = "5.0";
	public static final String MERCHANTID = "151";
	public static final String PAYCATEGORYID = "1001";
	/**
	 * Prepended as is to the hex digest to form CHECKSUM. It is not part of the hashed input.
	 */
	public static final String LEADING_CHECKSUM = "XXXXXXXX";

	public static final String PAYMENT_URL = Const.getInstance()
			.getDomainPayment() + "/payment.aspx";

	public static final String PRODUCTINFO = Const.getInstance()
			.getProductInfo();

	/**
	 * Appended last to the hashed string but never added as a form field, so the checksum depends
	 * on it while the posted form does not carry it.
	 */
	public static final String AUTHKEY = Const.getInstance().getAuthKey();

	public static final String PAYCURRENCY = "840";

	/** Alphanumeric characters. */
	public static final String ALPHA_NUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * The only response code processHTML treats as approved, compared ignoring case. Any other
	 * non-empty code counts as failed.
	 */
	public static final String APPROVED_VAL = "00";

	/**
	 * Copied from First.asdconinf in onCreate. amount is later overwritten with its padded form in
	 * doInBackground.
	 */
	private String referenceNo;
	private String primaryEmail;
	private String amount;

	private EasyTracker easyTracker;
	private ProgressDialog pDialog;

	private static final String TAG_ACTION_APP = "PAY_SUCCESS";
	private static final String TAG_LABEL_APP = "SUCCESS";

	private static final String APPROVED_STATUS = "PENDING-PASS";
	private static final String FAILED_STATUS = "Failed";
	private static final String FAILED_PAYMENT_STATUS = "null";
	private static final String TAG_ACTION_FAILED = "PAY_FAILED";
	private static final String TAG_LABEL_FAILED = "FAILED";
	private static final String TAG = "Payment no account";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the request fails once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_payment);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		easyTracker = EasyTracker.getInstance(this);
		// Store View Data
		referenceNo = First.asdconinf.getStTmpRef();
		primaryEmail = First.asdconinf.getStCfPEmail();
		amount = First.asdconinf.getStTmpAmount();

		webView = (WebView) findViewById(R.id.web_view);
		// execute runs onPreExecute at once on this thread, so pDialog exists before any back
		// press or page load can touch it.
		new AsynTaskLoadWebView().execute();

	}

	/**
	 * Returns length characters, each drawn from the 62 symbols of ALPHA_NUM. A zero or negative
	 * length gives an empty string. Used for the six-character invoice suffix.
	 */
	private String getRandomString(int length) {
		StringBuilder buffer = new StringBuilder();
		while (length > 0) {
			Random rand = new Random();

			buffer.append(ALPHA_NUM.charAt(rand.nextInt(ALPHA_NUM.length())));
			length--;
		}

		return buffer.toString();
	}

	/**
	 * Left-pads the whole amount and appends "00", giving 12 characters for 0 to 9999. For
	 * example, 250 takes the 3-digit branch: "0000000" + "250" + "00" = "000000025000". A value of
	 * 5 falls to the last branch and becomes "000000000500".
	 */
	private String getAmount(int amt) {

		String strAmt;
		// Only 2 digit
		if (amt >= 10 && amt <= 99) {

			strAmt = "00000000" + amt + "00";

		} else if (amt >= 100 && amt <= 999) { // only 3 digit
			strAmt = "0000000" + amt + "00";

		} else if (amt >= 1000 && amt <= 9999) {// only 4 digit
			strAmt = "000000" + amt + "00";

		} else { // any other amount
			strAmt = "000000000" + amt + "00";
		}

		return strAmt;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class AsynTaskLoadWebView extends AsyncTask<Void, String, Boolean> {

		/**
		 * Built in doInBackground and read in onPostExecute. AsyncTask runs these two in order, so
		 * the UI thread sees the finished form body.
		 */
		private UrlEncodedFormEntity entity;

		@Override
		protected Boolean doInBackground(Void... params) {
			String paycategoryid = PAYCATEGORYID;

			// An empty amount is left unchanged; otherwise it must parse as an int or parseInt
			// throws. Padding happens before the checksum, so the hash and the AMOUNT field carry
			// the same padded text.
			if (!TextUtils.isEmpty(amount)) {
				amount = getAmount(Integer.parseInt(amount));
			}

			// The invoice number is the reference number, a dash and six random alphanumerics, for
			// example "R100-aZ3k9Q". A null reference becomes the text "null" before the dash.
			String invoiceno = new StringBuilder(String.valueOf(referenceNo)).append("-")
					.append(getRandomString(6)).toString();

			// Generate checksum via MD5 Hashing of key value pairs
			String checkSumVal = VERSION + MERCHANTID + PRODUCTINFO + invoiceno
					+ amount + primaryEmail + PAYCURRENCY + paycategoryid
					+ RESULT_URL_1 + RESULT_URL_2 + AUTHKEY;

			// Hex.encodeHex turns the 16-byte MD5 digest into 32 lowercase hex characters.
			final String checkSumOut = new String(Hex.encodeHex(DigestUtils
					.md5(checkSumVal)));

			final String CHECKSUM = LEADING_CHECKSUM + checkSumOut;

			// Fields are added in the same order they were concatenated for the checksum, with
			// CHECKSUM last.
			List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

			paramMap.add(new BasicNameValuePair(VERSION_PARAM, VERSION));
			paramMap.add(new BasicNameValuePair(MERCHANTID_PARAM, MERCHANTID));

			paramMap.add(new BasicNameValuePair(PRODUCTINFO_PARAM, PRODUCTINFO));
			paramMap.add(new BasicNameValuePair(INVOICENO_PARAM, invoiceno));
			paramMap.add(new BasicNameValuePair(AMOUNT_PARAM, amount));
			paramMap.add(new BasicNameValuePair(CUSTEMAIL_PARAM, primaryEmail));
			paramMap.add(new BasicNameValuePair(PAYCURRENCY_PARAM, PAYCURRENCY));
			paramMap.add(new BasicNameValuePair(PAYCATEGORYID_PARAM,
					paycategoryid));
			paramMap.add(new BasicNameValuePair(RESULT_URL_1_PARAM,
					RESULT_URL_1));
			paramMap.add(new BasicNameValuePair(RESULT_URL_2_PARAM,
					RESULT_URL_2));

			paramMap.add(new BasicNameValuePair(CHECKSUM_PARAM, CHECKSUM));

			try {
				// Form-encodes the pairs as UTF-8 to make the POST body.
				entity = new UrlEncodedFormEntity(paramMap,
						"UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress Dialog
			pDialog = new ProgressDialog(Payment2C2P.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setUseWideViewPort(true);

			// JavaScript and the HTMLOUT bridge must be set before the post, because
			// onPageFinished calls window.HTMLOUT.processHTML on every page that loads.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new PaymentJavaScriptInterface(),
					"HTMLOUT");
			webView.setWebViewClient(new PaymentWebViewClient());

			try {
				// Sends the encoded fields as the POST body to the payment page.
				webView.postUrl(PAYMENT_URL, EntityUtils.toByteArray(entity));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class PaymentWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning the default lets the WebView itself follow the redirects to the result
			// pages.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// call back javascript

			webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

			// Only the first finished page finds the dialog showing; later pages skip the dismiss.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	class PaymentJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(final String html) throws ParseException {

			String respVal = "";
			final Document doc = Jsoup.parse(html);
			Elements inputNodes = doc.select("input");

			if (inputNodes.iterator().hasNext()) {
				Iterator<Element> iter = inputNodes.iterator();
				while (iter.hasNext()) {

					final Element inputNode = iter.next();

					final String inputAttribName = inputNode.attr("name");

					if (RESPONSE_ATTRIB_INPUT.equalsIgnoreCase(inputAttribName)) {

						respVal = inputNode.attr("value");

						break;
					}
				}
			} else {
				inputNodes = doc.select("body");

				if (inputNodes.iterator().hasNext()) {

					for (Element body : inputNodes) {

						// Only a page whose third word is a response code (digits) carries a result.
						String[] words = body.text().split(" ");
						if (words.length > 2 && words[2].matches("\\d+")) respVal = words[2];
					}
				}
			}

			// An empty code means the page holds no result, so nothing changes and the WebView
			// stays open.
			if (!"".equals(respVal) || respVal != "") {
				// "00" marks the payment approved. Any other code, such as "05", takes the failed
				// branch.
				if (APPROVED_VAL.equalsIgnoreCase(respVal)) {
					
					First.asdconinf.setBoolstatusFailed(false);
					
					
					First.asdconinf.setStPaymentStatus(TAG_LABEL_APP);
					First.asdconinf.setStTmpGetAppTmp("0");
					// Each stored entry is replaced by a new AppStoreDatas that copies the
					// applicant fields and sets the passed status. The list keeps its size and
					// order.
					for (int i = 0; i < First.arrayListStoreData.size(); i++) {

						AppStoreDatas aps = new AppStoreDatas();

						aps.setStTmpSurname(First.arrayListStoreData.get(i)
								.getStTmpSurname());
						aps.setStTmpGivenName(First.arrayListStoreData.get(i)
								.getStTmpGivenName());
						aps.setStStatus(APPROVED_STATUS);
						aps.setStPaymentStatus(TAG_LABEL_APP);
						aps.setStTmpAmount(First.arrayListStoreData.get(i)
								.getStTmpAmount());
						aps.setStTmpPPNO(First.arrayListStoreData.get(i)
								.getStTmpPPNO());
						aps.setStLine(First.arrayListStoreData.get(i).getStLine());

						String serialPhoto = First.arrayListStoreData.get(i)
								.getStTmpPhoto();
						String serialPath = First.arrayListStoreData
								.get(i)
								.getStTmpImgPath();

						aps.setStTmpPhoto(serialPhoto);
						aps.setStTmpImgPath(serialPath);

						// The thumbnail address is MAIN_URL, a fixed photos folder, the stored
						// image path, then "Thumbnail_" and the photo name. There is no separator
						// between the path and the prefix.
						String ImagePathUrl = new StringBuilder(
								String.valueOf(UrlConstant.MAIN_URL))
								.append("/photos/20110211photos/")
								.append(serialPath).append("Thumbnail_")
								.append(serialPhoto).toString();

						aps.setStTmpImagUrl(ImagePathUrl);

						First.arrayListStoreData.set(i, aps);
					}

				} else {
					
					// Same rebuild as the approved branch, but with the failed status values and
					// the failed flag set to true.
					First.asdconinf.setBoolstatusFailed(true);
					First.asdconinf.setStPaymentStatus(FAILED_PAYMENT_STATUS);
					First.asdconinf.setStTmpGetAppTmp("1");
					for (int i = 0; i < First.arrayListStoreData.size(); i++) {

						AppStoreDatas aps = new AppStoreDatas();

						aps.setStTmpSurname(First.arrayListStoreData.get(i)
								.getStTmpSurname());
						aps.setStTmpGivenName(First.arrayListStoreData.get(i)
								.getStTmpGivenName());
						aps.setStStatus(FAILED_STATUS);
						aps.setStPaymentStatus(FAILED_PAYMENT_STATUS);
						aps.setStTmpAmount(First.arrayListStoreData.get(i)
								.getStTmpAmount());
						aps.setStTmpPPNO(First.arrayListStoreData.get(i)
								.getStTmpPPNO());
						aps.setStLine(First.arrayListStoreData.get(i)
								.getStLine());

						String serialPhoto = First.arrayListStoreData
								.get(i)
								.getStTmpPhoto();
						String serialPath = First.arrayListStoreData
								.get(i)
								.getStTmpImgPath();

						aps.setStTmpPhoto(serialPhoto);
						aps.setStTmpImgPath(serialPath);

						String ImagePathUrl = new StringBuilder(
								String.valueOf(UrlConstant.MAIN_URL))
								.append("/photos/20110211photos/")
								.append(serialPath).append("Thumbnail_")
								.append(serialPhoto).toString();

						aps.setStTmpImagUrl(ImagePathUrl);
						
						First.arrayListStoreData.set(i, aps);
						
					}

				}

				// Both outcomes close this screen and open MultiStatusNoAcc. NEW_TASK with
				// CLEAR_TASK removes earlier activities from the back stack.
				finish();

				Intent download_intent = new Intent(getApplicationContext(),
						MultiStatusNoAcc.class);
				download_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				download_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(download_intent);

			}

		}
	}

	@Override
	public void onBackPressed() {

		// Closes the loading dialog so it does not outlive the activity. pDialog was already set
		// in onPreExecute during onCreate.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics tracks this screen while it is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
