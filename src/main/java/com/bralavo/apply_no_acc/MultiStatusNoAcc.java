/*
 * Shows the status of every application filed under one reference number, and from there opens an
 * application's detail, an edit of the contact, a payment resubmission or a new application. The
 * screen reads and writes shared static state in First: arrayListStoreData holds one entry per
 * application, and asdconinf holds the reference, contact and payment status. If the payment
 * status is not "Failed" or the text "null", the rows can be opened. Otherwise the payment counts
 * as failed, and the resubmit button and the edit icon are shown instead. Each network task sends
 * a doubly encrypted request, decrypts the reply, stores the fields and starts the next screen.
 */
package com.bralavo.apply_no_acc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StringUtils;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.bralavo.v3.LoginFirst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ShowToast"})
public class MultiStatusNoAcc extends Activity {
	private ListView lvCheckStatus;
	private TextView tvRef, tvEmail, tvPaymentStatus;
	private Button btnResubmite;
	private ItemAdapter itemAdapter;
	// Public and static, so it outlives this activity instance. Each onCreate replaces it with an
	// empty object, and AsyncTaskGetDataDetail fills it from the server reply before DetailNoAcc
	// is started.
	public static AppStoreDatas apsdt;
	// Endpoint that returns the detail of one application, picked by reference number and line.
	public static final String GETAPPTMP_URL = UrlConstant.MAIN_URL + "/api/app/getAppTmp";
	// Endpoint that returns the contact for a reference number.
	public static final String GET_CONTACT_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/getContactApplicant";
	private ImageView imgEdit;

	// Built once in onCreate and passed with every row image request.
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay above it. The action bar it enables is what getActionBar returns below.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_check_multi_status_parent);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		apsdt = new AppStoreDatas();
		imageLoader = ImageLoader.getInstance();
		// The same raw profile picture is shown while loading, when the URL is empty and when
		// loading fails. Images are cached in memory and on disk, and they are downsampled by
		// whole-number factors.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.raw.image_profile)
				.showImageForEmptyUri(R.raw.image_profile).showImageOnFail(R.raw.image_profile).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		btnResubmite = (Button) findViewById(R.id.tv_reSubmitPayment);
		lvCheckStatus = (ListView) findViewById(R.id.lv_check_status_multi);
		tvRef = (TextView) findViewById(R.id.tv_multi_check_ref);
		tvEmail = (TextView) findViewById(R.id.tv_multi_check_email);
		tvPaymentStatus = (TextView) findViewById(R.id.tv_multi_check_payment_status);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		// Resource id 0 is never inflated, because getView inflates its own row layout. The
		// adapter keeps its own list, filled once here from the shared list.
		itemAdapter = new ItemAdapter(getApplicationContext(), 0);
		itemAdapter.addAll(First.arrayListStoreData);

		// The header shows the reference number and the contact's primary e-mail from the shared
		// contact data.
		tvRef.setText(First.asdconinf.getStTmpRef());
		tvEmail.setText(First.asdconinf.getStCfPEmail());
		// A status other than the text "null" and "Failed" counts as paid. For example,
		// "PENDING-PASS" is shown as "PENDING" in the success colour. In this branch a row tap
		// opens the detail, and resubmit and edit are hidden.
		if (!First.asdconinf.getStPaymentStatus().trim().equals("null")
				&& !"Failed".equals(First.asdconinf.getStPaymentStatus())) {
			tvPaymentStatus.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
			if ("PENDING-PASS".equals(First.asdconinf.getStPaymentStatus())) {
				tvPaymentStatus.setText("PENDING");
			} else {
				tvPaymentStatus.setText(First.asdconinf.getStPaymentStatus());
			}
			btnResubmite.setVisibility(View.GONE);
			lvCheckStatus.setOnItemClickListener(new OnItemClickListenerListview());
			imgEdit.setVisibility(View.GONE);
		} else {
			tvPaymentStatus.setTextColor(getResources().getColor(R.color.color_evisa_satus_fail));
			tvPaymentStatus.setText("Failed");
			btnResubmite.setVisibility(View.VISIBLE);
			imgEdit.setVisibility(View.VISIBLE);
			imgEdit.setOnClickListener(new OnClickListnerEditContact());
		}
		lvCheckStatus.setAdapter(itemAdapter);
		// The listener is attached in both branches, but the button is only visible in the failed
		// one.
		btnResubmite.setOnClickListener(new OnClickListenerResubmite());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "next" menu item is inflated only when the payment status is the text "null". For
		// every other status the menu stays empty.
		if (First.asdconinf.getStPaymentStatus().equals(null) || "null".equals(First.asdconinf.getStPaymentStatus())) {
			getMenuInflater().inflate(R.menu.multi_apply, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes this screen and empties the shared application list, then goes back to
		// LoginFirst.
		case android.R.id.home:
			finish();
			First.arrayListStoreData.clear();
			startActivity(new Intent(MultiStatusNoAcc.this, LoginFirst.class));
			break;
		// Opens MultiApplyNoAcc to add an application, and finishes this screen first.
		case R.id.next:
			finish();
			startActivity(new Intent(MultiStatusNoAcc.this, MultiApplyNoAcc.class));
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Resubmits payment for all applications under the reference. Every row's amount string is
	// added as an int, so each one must parse as a decimal integer. For example, amounts "50" and
	// "30" store "80" as the total, and then ConfirmBeforePaymentNoAcc starts.
	public class OnClickListenerResubmite implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Records the "multistatus" flow marker in the shared contact data before the payment
			// screen opens.
			First.asdconinf.setStTmpMultiStatusNapply("multistatus");
			int totalAmount = 0;
			for (int i = 0; i < First.arrayListStoreData.size(); i++) {
				AppStoreDatas aps = First.arrayListStoreData.get(i);
				totalAmount = totalAmount + Integer.parseInt(aps.getStTmpAmount());
			}

			First.asdconinf.setStTmpAmount(Integer.toString(totalAmount));
			startActivity(new Intent(MultiStatusNoAcc.this, ConfirmBeforePaymentNoAcc.class));
		}
	}

	// Binds each AppStoreDatas to a row with a thumbnail, the names, a status label and a next
	// arrow. The holder field is reassigned on every getView call and is used only inside that
	// call.
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		private ViewHolder holder;

		public ItemAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A fresh row is inflated and its views are cached in a ViewHolder tag. A recycled row
			// reuses the tag, so findViewById runs once per row view.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.activity_check_multi_status_child, parent, false);
				holder = new ViewHolder();
				holder.imgThumb = (ImageView) view.findViewById(R.id.img);
				holder.surname = (TextView) view.findViewById(R.id.tv_surname1);
				holder.givenName = (TextView) view.findViewById(R.id.tv_givenname1);
				holder.status = (TextView) view.findViewById(R.id.tv_evisaStatus1);
				holder.imgNext = (ImageView) view.findViewById(R.id.imgNext);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The image loader fetches the thumbnail by URL and shows the placeholder images from
			// options meanwhile.
			imageLoader.displayImage(getItem(position).getStTmpImagUrl(), holder.imgThumb, options);
			holder.surname.setText(getItem(position).getStTmpSurname());
			holder.givenName.setText(getItem(position).getStTmpGivenName());

			// An empty, "Failed" or "null" (a failed payment) status hides the next arrow for that
			// row. Otherwise the status text decides colour, and "PENDING-PASS" is shown as "PENDING".
			if (!StringUtils.isEmpty(getItem(position).getStPaymentStatus())
					&& !"Failed".equals(getItem(position).getStPaymentStatus()) && !"null".equals(getItem(position).getStPaymentStatus())) {
				// Inside a paid row, the application status (not the payment status) picks the
				// label. Because rows are recycled, every branch sets colour, text and arrow
				// visibility again, so nothing from a previously bound item is left over.
				if (StringUtils.isNotEmpty(getItem(position).getStStatus())
						&& "PENDING-PASS".equals(getItem(position).getStStatus().trim())) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					holder.status.setText("PENDING");
					holder.imgNext.setVisibility(View.VISIBLE);
				} else if (StringUtils.isNotEmpty(getItem(position).getStStatus())
						&& "Approved".equals(getItem(position).getStStatus().trim())) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					holder.status.setText(getItem(position).getStStatus());
					holder.imgNext.setVisibility(View.VISIBLE);
				} else {
					holder.status.setTextColor(getResources().getColor(R.color.color_label_status_payment));
					holder.status.setText(getItem(position).getStStatus());
					holder.imgNext.setVisibility(View.VISIBLE);
				}
			} else {
				holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_fail));
				holder.status.setText("Failed");
				holder.imgNext.setVisibility(View.GONE);
			}

			// A new listener is made on each bind and captures this position. The arrow asks the
			// server for that row's detail by its Line value, the same as tapping the row.
			holder.imgNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AsyncTaskGetDataDetail().execute(getItem(position).getStLine());
				}
			});
			return view;
		}

		private class ViewHolder {
			ImageView imgThumb, imgNext;
			TextView surname, givenName, status;
		}

	}

	// Looks the row up in the shared list by position. Positions line up because the adapter was
	// filled from this list in onCreate.
	public class OnItemClickListenerListview implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new AsyncTaskGetDataDetail().execute(First.arrayListStoreData.get(position).getStLine());
		}
	}

	// Fetches one application's full detail by reference and line and copies it into apsdt. It
	// then opens DetailNoAcc, or shows a warning dialog or an alert on failure.
	private class AsyncTaskGetDataDetail extends AsyncTask<String, String, Boolean> {

		ProgressDialog pDialog;
		/**
		 * Server dates arrive as date plus time with a literal T. The two formats reduce each to
		 * the "yyyy-MM-dd" date part.
		 */
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		private String stTmpSurname, stTmpGivenName, stTmpMiddleName, stTmpDOB, stTmpSex, stTmpCountryOfBirth,
				stTmpNationality, stTmpResidentAdd, stPathImgUpdate, stImgUrl, stTmpPPNo, stTmpPPIssueDate,
				stTmpPPExpireDate, stTmpPPCountry, stTmpEntryDate, stTmpPortEntry, stTmpVisaType, stTmpModeTravel,
				stTmpVehicleNo, stTmpArrivalTime, stTmpAppyDate, stTmpRefNo, stTmpStatus, stTmpPaymentStatus;
		/**
		 * Set in doInBackground only when WebService reports a connection or socket timeout, and
		 * read in onPostExecute to choose the timeout dialog.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(MultiStatusNoAcc.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The inner request names the reference from the shared contact data, the line
				// passed to execute, and the isGetAppTmp value stored in asdconinf.
				HashMap<String, String> mapEncF = new HashMap<>();
				mapEncF.put("referenceNo", First.asdconinf.getStTmpRef());
				mapEncF.put("Line", params[0]);
				mapEncF.put("isGetAppTmp", First.asdconinf.getStTmpGetAppTmp());
				JSONObject jsonEncF = new JSONObject(mapEncF);

				// Request is encrypted twice: first with a salted key, then the wrapper with a second key
				byte[] iv = Encrypt.generateIv();
				// A fresh IV and salt are made for every request, and the first key is derived
				// from that salt.
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("<KEY_PASSWORD>", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());

				// IV and salt travel Base64-encoded in the outer wrapper next to the inner
				// ciphertext, so the receiver can derive the same key.
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				SecretKey secret2 = Encrypt.getSecretKey2("<KEY_PASSWORD_2>");
				HashMap<String, String> mapEncS = new HashMap<>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				WebService service = new WebService();
				// The reply is unwrapped in the reverse order. The outer layer is decrypted with
				// the second key, giving a map of encryptedData, iv and salt. The inner key is
				// then derived again from the reply's own salt, and the reply's own IV is used,
				// not the request's.
				String msg = service.executeHttpPostEncrypt(GETAPPTMP_URL, encryptedS, "");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);

				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("<KEY_PASSWORD>", bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				JSONObject json = new JSONObject(stDecryptedS);

				// getString throws JSONException when a key is missing. That exception reaches the
				// catch below and makes the task return false.
				JSONObject joApptmp = json.getJSONObject("model");
				stTmpSurname = joApptmp.getString("SurName");
				stTmpMiddleName = joApptmp.getString("MiddleName");
				stTmpGivenName = joApptmp.getString("GivenName");
				stTmpSex = joApptmp.getString("Sex");
				stTmpDOB = joApptmp.getString("DOB");
				stTmpCountryOfBirth = joApptmp.getString("CountryOfBirth");
				stTmpNationality = joApptmp.getString("Nationality");
				stTmpResidentAdd = joApptmp.getString("ResidentialAddress");
				stPathImgUpdate = joApptmp.getString("Photo");
				// The thumbnail URL joins MAIN_URL, a fixed photo folder, the server's Path value,
				// the prefix "Thumbnail_" and the photo file name. The bare photo name is kept
				// separately as the update path.
				stImgUrl = UrlConstant.MAIN_URL + "/photos/20110211photos/" + joApptmp.getString("Path") + "Thumbnail_"
						+ joApptmp.getString("Photo");
				stTmpPPNo = joApptmp.getString("PassportNo");
				stTmpPPIssueDate = joApptmp.getString("PassportIssueDate");
				stTmpPPExpireDate = joApptmp.getString("PassportExpiryDate");
				stTmpPPCountry = joApptmp.getString("PassportCountry");
				stTmpEntryDate = joApptmp.getString("EntryDate");
				stTmpPortEntry = joApptmp.getString("PointOfEntry");
				stTmpVisaType = joApptmp.getString("VisaType");
				stTmpModeTravel = joApptmp.getString("TravelMode");
				stTmpVehicleNo = joApptmp.getString("ArrivalVehicleNo");
				stTmpArrivalTime = joApptmp.getString("ArrivalTime");
				stTmpAppyDate = joApptmp.getString("ApplyDate");
				stTmpRefNo = joApptmp.getString("ReferenceNo");
				stTmpStatus = joApptmp.getString("Status");
				stTmpPaymentStatus = joApptmp.getString("PaymentStatus");

				apsdt.setStTmpSurname(stTmpSurname);
				apsdt.setStTmpMiddleName(stTmpMiddleName);
				apsdt.setStTmpGivenName(stTmpGivenName);
				apsdt.setStTmpSex(stTmpSex);
				// Date of birth, passport issue and expiry, and entry date are reformatted to the
				// date part. An unparsable value throws ParseException and the task returns false.
				// Arrival time and apply date are stored unchanged.
				apsdt.setStTmpDob(convertDate.format(originalDate.parse(stTmpDOB)));
				apsdt.setStTmpCOB(stTmpCountryOfBirth);
				apsdt.setStTmpNationality(stTmpNationality);
				apsdt.setStTmpResidentAdd(stTmpResidentAdd);
				apsdt.setStTmpImgPathUpdate(stPathImgUpdate);
				apsdt.setStTmpImagUrl(stImgUrl);
				apsdt.setStTmpPPNO(stTmpPPNo);
				apsdt.setStTmpPPIssue(convertDate.format(originalDate.parse(stTmpPPIssueDate)));
				apsdt.setStTmpPPExpire(convertDate.format(originalDate.parse(stTmpPPExpireDate)));
				apsdt.setStTmpppCountry(stTmpPPCountry);
				apsdt.setStTmpEntryDate(convertDate.format(originalDate.parse(stTmpEntryDate)));
				apsdt.setStTmpPortEntry(stTmpPortEntry);
				apsdt.setStTmpVisaType(stTmpVisaType);
				apsdt.setStTmpFlightMode(stTmpModeTravel);
				apsdt.setStTmpVehicleNo(stTmpVehicleNo);
				apsdt.setStTmpArrivalTime(stTmpArrivalTime);
				// StLine takes the Line from the server reply, while StRowSeleted keeps the line
				// that was requested.
				apsdt.setStLine(joApptmp.getString("Line"));
				apsdt.setStRowSeleted(params[0]);
				apsdt.setStTmpRef(stTmpRefNo);
				apsdt.setStTmpApplyDate(stTmpAppyDate);
				apsdt.setStStatus(stTmpStatus);
				apsdt.setStPaymentStatus(stTmpPaymentStatus);

			} catch (Exception e) {
				// The socket-timeout check runs second, so its message wins when both WebService
				// flags are set. Any other exception, such as a missing JSON key or an unparsable
				// date, returns false, and onPostExecute then shows a message instead of the detail.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed before any branch, so every outcome unblocks the
			// screen.
			pDialog.dismiss();
			super.onPostExecute(result);
			// Timeout wins over the result. A non-cancellable dialog with only an OK button shows
			// the stored message, and OK vibrates for 20 ms and finishes this screen.
			if (CHECK_INTERNET_TIME_OUT) {
				final Dialog dialog = new Dialog(MultiStatusNoAcc.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);

				t.setText("Warning");
				m.setText(stCheckInternetMessageError);

				dialog.show();
				ok.setText("OK");
				cl.setVisibility(View.GONE);
				final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						finish();
						dialog.dismiss();
					}
				});
			} else if (!result) {
				new AlertSms().ShowAlertSms(MultiStatusNoAcc.this, "Message:", "Sorry, the application could not be loaded. Please try again.", "OK", null, true, false);
			} else {
				// On success this screen is finished first, so Back from DetailNoAcc does not come
				// back here.
				finish();
				startActivity(new Intent(MultiStatusNoAcc.this, DetailNoAcc.class));
			}

		}
	}

	// Marks the flow as "multistatus" in the shared contact data, then loads the contact for
	// editing.
	public class OnClickListnerEditContact implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			First.asdconinf.setStTmpMultiStatusNapply("multistatus");
			new AsyncTaskEditContactAppTmp().execute();
		}
	}

	// Fetches contact details by reference number only and writes them into First.asdconinf. On
	// success (the contact's e-mail is returned; null when it could not be read) it opens
	// DownloadNoAccFirst without finishing, so Back returns here.
	public class AsyncTaskEditContactAppTmp extends AsyncTask<String, String, String> {

		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		private String strSurName, strGivenName, strCountry, strPhoneNo, strPrimaryEmail, strSecondEmail, strHeardFrom;
		ProgressDialog pDialog;
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		@Override
		protected void onPreExecute() {
			// Same blocking progress dialog as the detail task, dismissed in onPostExecute.
			pDialog = new ProgressDialog(MultiStatusNoAcc.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HashMap<String, String> mapEncF = new HashMap<>();
				// Only the reference number goes into the inner request. The encryption and
				// unwrapping steps match AsyncTaskGetDataDetail but use the contact endpoint.
				mapEncF.put("referenceNo", First.asdconinf.getStTmpRef());
				JSONObject jsonEncF = new JSONObject(mapEncF);

				// Request is encrypted twice: first with a salted key, then the wrapper with a second key
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("<KEY_PASSWORD>", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());

				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				SecretKey secret2 = Encrypt.getSecretKey2("<KEY_PASSWORD_2>");
				HashMap<String, String> mapEncS = new HashMap<>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(GET_CONTACT_APPTMP_URL, encryptedS, "");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);

				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("<KEY_PASSWORD>", bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				JSONObject json = new JSONObject(stDecryptedS);
				// The contact fields overwrite the shared contact data, including the primary
				// e-mail shown in this screen's header. Country is stored through
				// setStCfCountryOfBirth.
				JSONObject contactClient = json.getJSONObject("model");
				strSurName = contactClient.getString("SurName");
				strGivenName = contactClient.getString("GivenName");
				strCountry = contactClient.getString("Country");
				strPhoneNo = contactClient.getString("PhoneNo");
				strPrimaryEmail = contactClient.getString("PrimaryEmail");
				strSecondEmail = contactClient.getString("SecondEmail");
				strHeardFrom = contactClient.getString("HeardFrom");

				First.asdconinf.setStCfSurname(strSurName);
				First.asdconinf.setStCfGivenName(strGivenName);
				First.asdconinf.setStCfCountryOfBirth(strCountry);
				First.asdconinf.setStCfPhoneNo(strPhoneNo);
				First.asdconinf.setStCfPEmail(strPrimaryEmail);
				First.asdconinf.setStCfSEmail(strSecondEmail);
				First.asdconinf.setStCfHeardFrom(strHeardFrom);

			} catch (Exception e) {
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
				// Any other failure, such as a missing field, returns null: no contact to edit.
				return null;
			}
			return strPrimaryEmail;
		}

		@Override
		protected void onPostExecute(String email) {
			// The progress dialog is dismissed before the outcome is checked. A timeout shows the
			// same warning dialog, whose OK button finishes this screen.
			pDialog.dismiss();
			super.onPostExecute(email);
			if (CHECK_INTERNET_TIME_OUT) {
				final Dialog dialog = new Dialog(MultiStatusNoAcc.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);

				t.setText("Warning");
				m.setText(stCheckInternetMessageError);

				dialog.show();
				ok.setText("OK");
				cl.setVisibility(View.GONE);
				final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						finish();
						dialog.dismiss();
					}
				});
			} else if (email == null) {
				new AlertSms().ShowAlertSms(MultiStatusNoAcc.this, "Message:", "Sorry, the contact could not be loaded. Please try again.", "OK", null, true, false);
			} else {
				startActivity(new Intent(MultiStatusNoAcc.this, DownloadNoAccFirst.class));
			}

		}
	}

	// Clears the memory and disk caches of the shared ImageLoader instance. Because getInstance
	// returns one loader, this empties the caches for every screen that uses it, not only these
	// thumbnails.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

}
