/*
 * Pays for a status check inside a WebView and records the outcome on shared CheckEvisaStatus
 * state. A background task builds the payment form, with an MD5 checksum over the fields, and
 * onPostExecute posts it to PAYMENT_URL. After every page load the WebView client injects script
 * that passes the page HTML to processHTML through the "HTMLOUT" bridge. That method pulls out a
 * response code and rewrites every stored applicant as paid or failed. It then finishes this
 * screen and opens CheckDetailsMultiStatus in a fresh task.
 */
package com.bralavo.check_status_no_acc;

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
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Payment2C2P extends Activity {

	private EasyTracker easyTracker = null;
	private ProgressDialog pDialog;
	private WebView webView;
	private String referenceNo;
	private String primaryEmail;
	private String amount;

	private static final String TAG_ACTION_APP = "PAY_SUCCESS";
	private static final String TAG_ACTION_FAILED = "PAY_FAILED";

	private static final String TAG_LABEL_APP = "SUCCESS";
	private static final String TAG_LABEL_FAILED = "FAILED";

	private final static String TAG = "Payment in check status no account";

	/**
	 * APPROVED_VAL is the one response code treated as success; FAILED_PAYMENT_STATUS is the
	 * four-letter text "null", not a null reference.
	 */
	public static final String APPROVED_STATUS = "PENDING-PASS";
	public static final String APPROVED_VAL = "00";
	public static final String FAILED_STATUS = "Failed";
	public static final String FAILED_PAYMENT_STATUS = "null";

	public static final String MERCHANTID = "151";
	public static final String VERSION = "5.0";
	public static final String PAYMENT_URL = Const.getInstance().getDomainPayment()+"/payment.aspx";
	public static final String PRODUCTINFO = Const.getInstance().getProductInfo();
	/**
	 * Prefixed to the 32-character MD5 hex digest to form the CHECKSUM parameter value.
	 */
	public static final String LEADING_CHECKSUM = "XXXXXXXX";
	public static final String RESULT_URL_1 = "https://www.evisa.gov.kh/ipad/icheckchangepanel3.aspx";
	public static final String RESULT_URL_2 = "https://www.evisa.gov.kh/Bend.aspx";
	public static final String PAYCATEGORYID = "1001";
	public static final String PAYCURRENCY = "840";
	public static final String AUTHKEY = Const.getInstance().getAuthKey();
	public static final String RESPONSE_ATTRIB_INPUT = "RESPONSE";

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

	public static final String ALPHA_NUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_payment);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		easyTracker = EasyTracker.getInstance(this);

		// All three inputs come from the shared CheckEvisaStatus.asdcvs object, so it must be
		// filled before this activity starts.
		this.referenceNo = CheckEvisaStatus.asdcvs.getStTmpRef();
		this.primaryEmail = CheckEvisaStatus.asdcvs.getStCfPEmail();
		this.amount = CheckEvisaStatus.asdcvs.getStTmpAmount();

		//Create instance of web view
		webView = (WebView) findViewById(R.id.web_view);

		//Launch AsyncTask to post request and load the web view
		new AsynTaskLoadWebView().execute();
	}

	/**
	 * Random alphanumeric from allowed characters
	 */
	private String getRandomString(final int n) {
		// Draws each of the n characters uniformly from the 62 in ALPHA_NUM; n of 0 yields an
		// empty string.
		StringBuilder randomStr = new StringBuilder();
		for (int i = n; i > 0; i--) {
			Random rand = new Random();
			randomStr.append(ALPHA_NUM.charAt(rand.nextInt(ALPHA_NUM.length())));
		}

		return randomStr.toString();
	}

	/**
	 * Padding leading zeros to amount
	 */
	private String getAmount(int amount) {
		// Appends "00" after the padded number, so whole units become a twelve-digit value in
		// hundredths: 25 gives "000000002500", 150 gives "000000015000", 1500 gives
		// "000000150000", and a single digit such as 7 reaches "000000000700" through the else
		// branch.
		String strAmount;
		if (amount >= 10 && amount <= 99) {
			strAmount = "00000000" + amount + "00";
		} else if (amount >= 100 && amount <= 999) {
			strAmount = "0000000" + amount + "00";
		} else if (amount >= 1000 && amount <= 9999) {
			strAmount = "000000" + amount + "00";
		} else {
			strAmount = "000000000" + amount + "00";
		}
		return strAmount;
	}

	/**
	 * Async task to do payment
	 */
	public class AsynTaskLoadWebView extends AsyncTask<Void, String, Boolean> {

		/**
		 * Encoded form body, built off the main thread and read in onPostExecute; it stays null if
		 * encoding throws.
		 */
		private UrlEncodedFormEntity entity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Non-cancelable, so it stays until onPageFinished or onBackPressed dismisses it.
			pDialog = new ProgressDialog(Payment2C2P.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			//Parameters required
			if(!TextUtils.isEmpty(amount)) {
				// Overwrites the amount field with its padded form before the checksum is built,
				// so the string hashed and the string posted are the same.
				amount = Payment2C2P.this.getAmount(Integer.parseInt(amount));
			}
			// The reference gets a random six-character suffix, e.g. "A123" becomes something like
			// "A123-x9Tq2B", so each attempt carries a new invoice number.
			String invoiceNo = referenceNo + "-" + Payment2C2P.this.getRandomString(6);
			// Fields are joined with no separators in a fixed order ending with AUTHKEY; changing
			// the order or any value, including the padded amount or invoice number, changes the
			// digest.
			String strCheckSum = VERSION + MERCHANTID + PRODUCTINFO
					+ invoiceNo + amount + primaryEmail + PAYCURRENCY + PAYCATEGORYID
					+ RESULT_URL_1 + RESULT_URL_2 + AUTHKEY;

			// encodeHex gives lowercase hex, 32 characters for MD5's 16 bytes.
			String checkSumMD5 = new String(Hex.encodeHex(DigestUtils.md5(strCheckSum)));
			String checkSum = LEADING_CHECKSUM + checkSumMD5;

			// The posted fields are the same values that went into the checksum, plus the checksum
			// itself.
			List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
			lstParams.add(new BasicNameValuePair(VERSION_PARAM, VERSION));
			lstParams.add(new BasicNameValuePair(MERCHANTID_PARAM, MERCHANTID));
			lstParams.add(new BasicNameValuePair(PRODUCTINFO_PARAM, PRODUCTINFO));
			lstParams.add(new BasicNameValuePair(INVOICENO_PARAM, invoiceNo));
			lstParams.add(new BasicNameValuePair(AMOUNT_PARAM, amount));
			lstParams.add(new BasicNameValuePair(CUSTEMAIL_PARAM, primaryEmail));
			lstParams.add(new BasicNameValuePair(PAYCURRENCY_PARAM, PAYCURRENCY));
			lstParams.add(new BasicNameValuePair(PAYCATEGORYID_PARAM, PAYCATEGORYID));
			lstParams.add(new BasicNameValuePair(RESULT_URL_1_PARAM, RESULT_URL_1));
			lstParams.add(new BasicNameValuePair(RESULT_URL_2_PARAM, RESULT_URL_2));
			lstParams.add(new BasicNameValuePair(CHECKSUM_PARAM, checkSum));

			try {
				entity = new UrlEncodedFormEntity(lstParams, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Payment2C2P.this.webView.getSettings().setBuiltInZoomControls(true);
			Payment2C2P.this.webView.getSettings().setLoadWithOverviewMode(true);
			Payment2C2P.this.webView.getSettings().setAllowContentAccess(true);
			Payment2C2P.this.webView.getSettings().setUseWideViewPort(true);
			// JavaScript and the HTMLOUT bridge are set before postUrl so the very first page can
			// already report back through onPageFinished.
			Payment2C2P.this.webView.getSettings().setJavaScriptEnabled(true);

			Payment2C2P.this.webView.addJavascriptInterface(new PaymentJavaScriptInterface(), "HTMLOUT");
			Payment2C2P.this.webView.setWebViewClient(new PaymentWebViewClient());

			try {
				// postUrl sends the encoded form bytes as the POST body of the request.
				Payment2C2P.this.webView.postUrl(PAYMENT_URL, EntityUtils.toByteArray(entity));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class PaymentJavaScriptInterface {
		/**
		 * Receives the page HTML from the script that PaymentWebViewClient injects; as a
		 * JavascriptInterface method it runs on the WebView's bridge thread, not the main thread.
		 */
		@JavascriptInterface
		public void processHTML(String html) throws ParseException {

			String respVal = "";

			// Process the HTML to get value of "RESPONSE" parameter
			Document doc = Jsoup.parse(html);

			// Get value of node with name "RESPONSE"
			Elements inputNodes = doc.select("input");

			// When the page has any input element, only one named RESPONSE (case ignored) counts;
			// the body-text fallback runs only on pages with no inputs at all.
			if (inputNodes.iterator().hasNext()) {
				for (Element inputNode : inputNodes) {
					String inputAttribName = inputNode.attr("name");
					if (RESPONSE_ATTRIB_INPUT.equalsIgnoreCase(inputAttribName)) {
						respVal = inputNode.attr("value");
						break;
					}
				}
			} else {
				// For example, body text "Payment result 00 done" splits into words whose third is
				// "00".
				inputNodes = doc.select("body");
				if (inputNodes.iterator().hasNext()) {
					for (Element inputNode : inputNodes) {
						// Only a page whose third word is a response code (digits) carries a result.
						String[] words = inputNode.text().split(" ");
						if (words.length > 2 && words[2].matches("\\d+")) respVal = words[2];
					}
				}
			}

			// onPageFinished fires for every page, including the form page itself, so a page
			// without a result returns here and leaves all state untouched.
			if ("".equals(respVal)) { return; }

			// Set status here
			if(APPROVED_VAL.equalsIgnoreCase(respVal)) {
				CheckEvisaStatus.asdcvs.setBoolstatusFailed(false);
				CheckEvisaStatus.asdcvs.setStPaymentStatus("SUCCESS");
				CheckEvisaStatus.asdcvs.setStTmpGetAppTmp("0");

				// Each stored applicant is replaced by a new AppStoreDatas; only the fields copied
				// here carry over, now with APPROVED_STATUS and payment status "SUCCESS".
				for (int i = 0; i < CheckEvisaStatus.arrayListStoreData.size(); i++) {
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpSurname());
					aps.setStTmpGivenName(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpGivenName());
					aps.setStStatus(APPROVED_STATUS);
					aps.setStPaymentStatus("SUCCESS");
					aps.setStTmpAmount(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpAmount());
					aps.setStTmpPPNO(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpPPNO());
					aps.setStLine(CheckEvisaStatus.arrayListStoreData.get(i).getStLine());

					String serialPhoto= CheckEvisaStatus.arrayListStoreData.get(i).getStTmpPhoto();
					String serialPath= CheckEvisaStatus.arrayListStoreData.get(i).getStTmpImgPath();

					aps.setStTmpPhoto(serialPhoto);
					aps.setStTmpImgPath(serialPath);

					// Path and photo are joined without a separator, so a path "p/" and photo
					// "a.jpg" end in "p/Thumbnail_a.jpg".
					String ImagePathUrl= UrlConstant.MAIN_URL+"/photos/20110211photos/"+serialPath+"Thumbnail_"+serialPhoto;
					aps.setStTmpImagUrl(ImagePathUrl);

					CheckEvisaStatus.arrayListStoreData.set(i, aps);
				}
			} else {
				// Mirrors the success branch with the failure flag, FAILED_STATUS, the "null"
				// payment status and app flag "1".
				CheckEvisaStatus.asdcvs.setBoolstatusFailed(true);
				CheckEvisaStatus.asdcvs.setStPaymentStatus(FAILED_PAYMENT_STATUS);
				CheckEvisaStatus.asdcvs.setStTmpGetAppTmp("1");
				for (int i = 0; i < CheckEvisaStatus.arrayListStoreData.size(); i++) {
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpSurname());
					aps.setStTmpGivenName(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpGivenName());
					aps.setStStatus(FAILED_STATUS);
					aps.setStPaymentStatus(FAILED_PAYMENT_STATUS);
					aps.setStTmpAmount(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpAmount());
					aps.setStTmpPPNO(CheckEvisaStatus.arrayListStoreData.get(i).getStTmpPPNO());
					aps.setStLine(CheckEvisaStatus.arrayListStoreData.get(i).getStLine());

					String serialPhoto= CheckEvisaStatus.arrayListStoreData.get(i).getStTmpPhoto();
					String serialPath= CheckEvisaStatus.arrayListStoreData.get(i).getStTmpImgPath();

					aps.setStTmpPhoto(serialPhoto);
					aps.setStTmpImgPath(serialPath);

					String ImagePathUrl= UrlConstant.MAIN_URL+"/photos/20110211photos/"+serialPath+"Thumbnail_"+serialPhoto;
					aps.setStTmpImagUrl(ImagePathUrl);

					CheckEvisaStatus.arrayListStoreData.set(i, aps);
				}
			}

			//Finish activity before moving; the result reaches the confirm screen only if set first
			Payment2C2P.this.setResult(123);
			Payment2C2P.this.finish();

			//Move to check detail status
			Intent download_intent = new Intent(getApplicationContext(), CheckDetailsMultiStatus.class);
			// With NEW_TASK, CLEAR_TASK clears the current task, so the details screen starts as
			// the root of a new task.
			download_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Reuses request code 123, which onActivityResult answers by finishing this activity.
			Payment2C2P.this.startActivityForResult(download_intent, 123);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 123 finishes this activity, whatever the resultCode.
		if (requestCode == 123) {
			finish();
		}
	}

	public class PaymentWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Parse the HTML to get value of RESPONSE
			Payment2C2P.this.webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

			// The first finished page hides the dialog; on later pages it is already hidden and
			// this check skips it.
			if(pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Dismissed before leaving so the dialog does not outlive the activity window.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		super.onBackPressed();
	}

	// Track activity start and stop
	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

}
