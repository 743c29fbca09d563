/*
 * Shows the payment state and per-applicant visa status of one multi-applicant submission, reading
 * the static Existing.apsExiting and Existing.arrayListStoreDataAppTmp that must be filled before
 * this screen opens. onCreate fills the header and list, and the payment status decides whether
 * rows open details or the resubmit and edit-contact controls appear instead. Tapping a row runs
 * AsyncTaskGetDataDetail, which sends a two-layer encrypted request, unwraps the reply into the
 * static apsdt and opens Details. The edit icon runs AsyncTaskEditContactAppTmp, which writes
 * contact fields into Existing.apsExiting and opens UpdateContactFirst. Back and Up pick an exit
 * from the launching intent's extras and flags held on Existing.apsExiting.
 */
package com.bralavo.v3;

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

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.StringUtils;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class MultiStatus extends Activity{
	private ListView lvCheckStatus;
	private Button btnResubmite;
	private TextView tvRef, tvEmail, tvPaymentStatus;

	/**
	 * Holds the applicant chosen from the list, filled by AsyncTaskGetDataDetail; Details receives
	 * nothing through its intent, so this public static field is the only carrier shown here. It
	 * is replaced by a new empty instance on each onCreate.
	 */
	public static AppStoreDatas apsdt;

	/**
	 * Passed to startActivityForResult when MultiApply is opened, and matched in onActivityResult
	 * to know the applicant list may have changed.
	 */
	public final static int REQ_CODE_OPEN_MULTIAPPLY = 53;
	private ItemAdapter itemAdapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageView imgEdit;

	/**
	 * Both endpoints take the same two-layer encrypted body; this one returns one applicant's
	 * details, the next one returns the submission's contact person.
	 */
	public static final String GETAPPTMP_URL = UrlConstant.MAIN_URL
			+ "/api/app/getAppTmp";

	public static final String GET_CONTACT_APPTMP_URL = UrlConstant.MAIN_URL
			+ "/api/app/getContactApplicant";


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from MultiApply that carries data reloads rows from the shared list;
		// clearing first keeps addAll from appending a second copy of every applicant.
		if (requestCode == REQ_CODE_OPEN_MULTIAPPLY && resultCode == Activity.RESULT_OK && data != null) {
			itemAdapter.clear();
			itemAdapter.addAll(Existing.arrayListStoreDataAppTmp);
			itemAdapter.notifyDataSetChanged();
		}
		// Runs for every result, so rows are redrawn even when nothing was reloaded, picking up
		// status changes made to the same AppStoreDatas objects.
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this order is required.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_check_multi_status_parent);

		// Up navigation is shown from every way in. Whether the caller passed a non-empty
		// "status_transaction_report_view" or "CHECK_EVISA_STATUS" extra decides where Back and Up
		// lead below.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A fresh instance on each creation means details from an earlier visit are not carried
		// into this one until a row is fetched again.
		apsdt = new AppStoreDatas();

		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URL and on failure; images are
		// cached in memory and on disk until onDestroy clears both caches.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.raw.image_profile)
		.showImageForEmptyUri(R.raw.image_profile)
		.showImageOnFail(R.raw.image_profile).delayBeforeLoading(0)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		btnResubmite = (Button) findViewById(R.id.tv_reSubmitPayment);

		lvCheckStatus = (ListView) findViewById(R.id.lv_check_status_multi);

		tvRef = (TextView) findViewById(R.id.tv_multi_check_ref);
		tvEmail = (TextView) findViewById(R.id.tv_multi_check_email);
		tvPaymentStatus = (TextView) findViewById(R.id.tv_multi_check_payment_status);

		imgEdit = (ImageView) findViewById(R.id.img_edit);

		// Resource 0 is never inflated because getView below inflates its own row layout.
		itemAdapter = new ItemAdapter(getApplicationContext(), 0);
		// The adapter keeps its own list of the same objects, so later changes to the static list
		// only appear after onActivityResult reloads it.
		itemAdapter.addAll(Existing.arrayListStoreDataAppTmp);
		tvRef.setText(Existing.apsExiting.getStTmpRef());
		tvEmail.setText(Existing.apsExiting.getStCfPEmail());
		
		// The string "null" or exactly "Failed" both count as failed. Only the "null" test trims,
		// so a status of "Paid" shows orange with rows clickable, while "null" shows "Failed" in
		// red with resubmit and edit visible. The getter must not return null here, since trim()
		// would then throw.
		if (!(Existing.apsExiting.getStPaymentStatus().trim().equals("null")) && !("Failed").equals(Existing.apsExiting.getStPaymentStatus())) {
			tvPaymentStatus.setTextColor(0xFFF88C00);
			tvPaymentStatus.setText(Existing.apsExiting.getStPaymentStatus());

			btnResubmite.setVisibility(View.GONE);
			imgEdit.setVisibility(View.GONE);

			// Row clicks are wired only when payment has not failed; in the failed branch tapping
			// a row does nothing.
			lvCheckStatus.setOnItemClickListener(new OnItemClickListenerListviewCheckDetail());

		} else {
			tvPaymentStatus.setTextColor(0xFFE76D6D);
			tvPaymentStatus.setText("Failed");

			btnResubmite.setVisibility(View.VISIBLE);
			imgEdit.setVisibility(View.VISIBLE);

			imgEdit.setOnClickListener(new OnClickListnerEditContact());
		}

		lvCheckStatus.setAdapter(itemAdapter);

		// Attached in both branches, but the button is only visible in the failed one.
		btnResubmite.setOnClickListener(new OnClickListenerResubmite());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// equals(null) is false for any non-null string, so only a status equal to the string
		// "null" inflates the menu holding the MultiApply item; "Failed" and any paid status leave
		// the action bar without it.
		if (Existing.apsExiting.getStPaymentStatus().equals(null) || "null".equals(Existing.apsExiting.getStPaymentStatus())) {
			getMenuInflater().inflate(R.menu.multi_apply, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onBackPressed() {
		// With one of the two extras Back closes the screen; otherwise it leads where Up does.
		if (getIntent() != null && getIntent().getExtras() != null && (StringUtils.isNotEmpty(getIntent().getExtras().getString("status_transaction_report_view")) || (StringUtils.isNotEmpty(getIntent().getExtras().getString("CHECK_EVISA_STATUS"))) )) {
			finish();
		} else {
			leaveWithoutExtra();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Same test as onBackPressed, so Up and Back leave the screen the same way.
			if (getIntent() != null && getIntent().getExtras() != null && (StringUtils.isNotEmpty(getIntent().getExtras().getString("status_transaction_report_view")) || (StringUtils.isNotEmpty(getIntent().getExtras().getString("CHECK_EVISA_STATUS"))) )) {
				finish();
			}
			else{
				leaveWithoutExtra();
			}
			break;

		case R.id.next:

			// Forwards whichever entry extra this screen received, preferring
			// status_transaction_report_view, so MultiApply knows the route; its return is handled
			// in onActivityResult.
			Intent intent = new Intent(this, MultiApply.class);

			if (getIntent() != null && getIntent().getExtras() != null) {
				if (StringUtils.isNotEmpty(getIntent().getExtras().getString("status_transaction_report_view"))) {
					intent.putExtra("status_transaction_report_view", "status_transaction_report_view");
				} else if ((StringUtils.isNotEmpty(getIntent().getExtras().getString("CHECK_EVISA_STATUS")))) {
					intent.putExtra("CHECK_EVISA_STATUS", "CHECK_EVISA_STATUS");
				} 
			} 
			startActivityForResult(intent, REQ_CODE_OPEN_MULTIAPPLY);
			break;
		}
		// super's result is returned for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	private void leaveWithoutExtra() {
		// Without those extras, the exit route depends on Existing.apsExiting. If it came
		// from the report and the contact was updated, TransactionReport is reopened. If
		// it came from the report only, the screen just closes. Otherwise it returns to
		// Existing, closing the screens above it.
		if(Existing.apsExiting.getBooleanUpdateContactUser() && Existing.apsExiting.getBIfClickOnReport()){
			finish();
			startActivity(new Intent(this,TransactionReport.class));
		}
		else if(Existing.apsExiting.getBIfClickOnReport()){
			finish();
		}				
		else{
			finish();
			startActivity(new Intent(this,Existing.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// Cleared after the new activity is requested; both calls only queue work, so the list
			// is already empty when Existing next runs.
			Existing.arrayListStoreDataAppTmp.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the global ImageLoader caches, not just this screen's thumbnails, so other
		// screens using the loader will fetch their images again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public class OnClickListenerResubmite implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Sums each applicant's amount as an int and stores the total on the shared record
			// before confirmation; amounts "30" and "25" give "55", and an empty list gives "0". A
			// blank or decimal amount makes parseInt throw NumberFormatException.
			int totalAmount = 0;
			for (int i = 0; i < Existing.arrayListStoreDataAppTmp.size(); i++) {
				AppStoreDatas aps = Existing.arrayListStoreDataAppTmp.get(i);
				totalAmount += Integer.parseInt(aps.getStTmpAmount());
			}
			Existing.apsExiting.setStTmpAmount(Integer.toString(totalAmount));
			startActivity(new Intent(MultiStatus.this,ConfirmBeforePayment.class));
		}		
	}
	public class OnItemClickListenerListviewCheckDetail implements
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// position indexes the static list directly; it lines up with the adapter only because
			// the adapter was filled from that list in the same order.
			new AsyncTaskGetDataDetail().execute(Existing.arrayListStoreDataAppTmp.get(position).getStLine());
		}
	}
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {

		private class ViewHolder {
			ImageView imgThumb, imgNext;
			TextView surname, givenName, status;
		}

		/**
		 * Reassigned on every getView call, so it is only meaningful within the call that set it.
		 */
		private ViewHolder holder;

		public ItemAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates and tags a holder only for a new row; recycled rows reuse the tagged holder
			// to skip findViewById.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.activity_check_multi_status_child,parent, false);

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
			// Each bind sets the thumbnail, so a recycled row never keeps the previous applicant's
			// image.
			imageLoader.displayImage(getItem(position).getStTmpImagUrl(),
					holder.imgThumb, options);

			holder.surname.setText(getItem(position).getStTmpSurname());

			holder.givenName.setText(getItem(position).getStTmpGivenName());

			// Rows get a status when the overall payment is not failed (the header's rule: neither
			// "null" nor "Failed"); otherwise every row reads "Failed" and hides its arrow. An
			// "Approved" row with an "Approved" payment, a "PENDING-PASS" row and any other
			// "Approved" row are all shown in the success color; any other row shows its own
			// status, so a recycled view never keeps another applicant's.
			if (!"null".equals(Existing.apsExiting.getStPaymentStatus().trim()) && !"Failed".equals(Existing.apsExiting.getStPaymentStatus())) {
				if (("Approved").equals(getItem(position).getStStatus().trim()) && "Approved".equals(getItem(position).getStPaymentStatus().trim())) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					holder.status.setText(getItem(position).getStStatus());
					holder.imgNext.setVisibility(View.VISIBLE);

				} else if (getItem(position).getStStatus().trim().equals("PENDING-PASS")) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					// The stored status is "PENDING-PASS", but the row shows only "PENDING".
					holder.status.setText("PENDING");
					holder.imgNext.setVisibility(View.VISIBLE);

				} else if (("Approved").equals(getItem(position).getStStatus().trim())) {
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
				// With the arrow gone, the click listener attached below cannot be tapped in the
				// failed state.
				holder.imgNext.setVisibility(View.GONE);	
			}
			// A new listener per bind captures this call's final position, so a recycled row
			// always opens the applicant it currently shows.
			holder.imgNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AsyncTaskGetDataDetail().execute(getItem(position).getStLine());
				}
			});
			return view;
		}
	}

	/**
	 * Takes the row's line value as its one parameter. Success or failure is carried by
	 * CHECK_INTERNET_TIME_OUT, not by the Boolean result.
	 */
	private class AsyncTaskGetDataDetail extends AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog;

		private String stTmpDOB, stTmpCountryOfBirth, stTmpPPIssueDate, stTmpPPExpireDate, stTmpEntryDate, stTmpAppyDate, stPathImgUpdate, stImgUrl;
		private String stTmpSurname, stTmpGivenName, stTmpMiddleName, stTmpSex, stTmpNationality, stTmpResidentAdd, stTmpPPNo, stTmpPPCountry, stTmpVisaType, stTmpPortEntry, stTmpModeTravel, stTmpVehicleNo, stTmpArrivalTime,stTmpRefNo,stTmpStatus,stTmpPaymentStatus;

		/**
		 * Server timestamps arrive as yyyy-MM-dd'T'HH:mm:ss and are stored with only the
		 * yyyy-MM-dd part; text in any other shape throws ParseException.
		 */
		SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * Set only in the catch block, so it stays false when the whole exchange and parsing
		 * succeed.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MultiStatus.this);
			pDialog.setMessage("Loading...");
			// Not cancelable, so the user cannot dismiss it while the request runs; only
			// onPostExecute removes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Inner payload: the submission reference, the chosen row's line, and the
				// isGetAppTmp value from the shared record.
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("referenceNo", Existing.apsExiting.getStTmpRef());
				mapEncF.put("Line", params[0]);
				mapEncF.put("isGetAppTmp",Existing.apsExiting.getStTmpGetAppTmp());

				JSONObject jsonEncF = new JSONObject(mapEncF);
				// The first layer uses an IV and a salt-derived key; both are Base64-encoded into
				// the outer JSON next to the ciphertext so the receiver can rebuild the key.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSWORD_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv,
						jsonEncF.toString());

				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				// The second key takes no salt and wraps the whole outer JSON; the same key
				// decrypts the outer layer of the reply below.
				SecretKey secret2 = Encrypt.getSecretKey2("SECRET_KEY_PLACEHOLDER");

				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);

				String encryptedS = Encrypt.encryptSecond(secret2,jsonOb.toString());

				// Send to server via httpPost
				WebService service = new WebService();
				// Sends the stored session cookies, or an empty string when there are none.
				String msg = service.executeHttpPostEncrypt(GETAPPTMP_URL,
						encryptedS,
						WebService.getStCookies() != null ? WebService.getStCookies() : "");



				// Recive from server
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				// The reply mirrors the request: the outer layer opens with secret2 into a map of
				// iv, salt and encryptedData, then the inner key is rebuilt from the reply's own
				// salt and used with its IV.
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				//--End Decrypt 1---//

				// Web server return encrypt IV, Salt , Encript data

				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = android.util.Base64.decode(
						stDecIv,
						android.util.Base64.DEFAULT);

				byte[] bSaltDescr = android.util.Base64.decode(
						stDecSalt,
						android.util.Base64.DEFAULT);

				SecretKey secret2Decr = Encrypt.getSecretKey("PASSWORD_PLACEHOLDER",
						bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,bIvDecr, stWBDecryptedS);
				//--End Decrypt 2---//

				// Parse the decrypted response
				JSONObject json = new JSONObject(stDecryptedS);
				// Every field is read with getString, so a missing key in "model" throws and
				// nothing after it is read.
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
				// The thumbnail URL joins MAIN_URL, a fixed photos folder, the Path value,
				// "Thumbnail_" and the Photo name; Path "x/" with Photo "y.jpg" ends in
				// ".../x/Thumbnail_y.jpg".
				stImgUrl = UrlConstant.MAIN_URL + "/photos/20110211photos/"+ joApptmp.getString("Path") + "Thumbnail_"+ joApptmp.getString("Photo");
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


				// apsdt is not reset inside the task, so a failure partway through leaves earlier
				// fields from this reply and later ones from the previous fetch.
				apsdt.setStTmpSurname(stTmpSurname);
				apsdt.setStTmpMiddleName(stTmpMiddleName);
				apsdt.setStTmpGivenName(stTmpGivenName);
				apsdt.setStTmpSex(stTmpSex);
				apsdt.setStTmpDob(convertDate.format(original.parse(stTmpDOB)));
				apsdt.setStTmpCOB(stTmpCountryOfBirth);
				apsdt.setStTmpNationality(stTmpNationality);
				apsdt.setStTmpResidentAdd(stTmpResidentAdd);
				apsdt.setStTmpImgPathUpdate(stPathImgUpdate);
				apsdt.setStTmpImagUrl(stImgUrl);
				apsdt.setStTmpPPNO(stTmpPPNo);
				apsdt.setStTmpPPIssue(convertDate.format(original.parse(stTmpPPIssueDate)));
				apsdt.setStTmpPPExpire(convertDate.format(original.parse(stTmpPPExpireDate)));
				apsdt.setStTmpppCountry(stTmpPPCountry);
				apsdt.setStTmpEntryDate(convertDate.format(original.parse(stTmpEntryDate)));
				apsdt.setStTmpPortEntry(stTmpPortEntry);
				apsdt.setStTmpVisaType(stTmpVisaType);
				apsdt.setStTmpFlightMode(stTmpModeTravel);
				apsdt.setStTmpVehicleNo(stTmpVehicleNo);
				apsdt.setStTmpArrivalTime(stTmpArrivalTime);
				// The Line value returned by the server is stored separately from the requested
				// row value saved as RowSeleted on the next line.
				apsdt.setStLine(joApptmp.getString("Line"));
				apsdt.setStRowSeleted(params[0]);
				apsdt.setStTmpRef(stTmpRefNo);
				apsdt.setStTmpApplyDate(stTmpAppyDate);
				apsdt.setStStatus(stTmpStatus);
				apsdt.setStPaymentStatus(stTmpPaymentStatus);
				
			}catch (Exception e) {
				// Every failure lands here, including JSON and date parse errors, and shows the
				// warning instead of Details; WebService's flags choose a network message.
				CHECK_INTERNET_TIME_OUT = true;
				stCheckInternetMessageError = "Sorry, the application could not be loaded. Please try again.";
				// These static WebService flags are read but not reset here. When both are set,
				// the socket-timeout message replaces the connection message because it is checked
				// last.
				if(WebService.CHECK_INTERNET_CONNECTION){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError="Please check your internet connection.";
				}
				if(WebService.CHECK_SOCKET_TIME_OUT){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError="Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}
			// Always true, even after an exception.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread, so the progress dialog is dismissed before
			// either the warning or Details is shown.
			pDialog.dismiss();
			super.onPostExecute(result);
			if (CHECK_INTERNET_TIME_OUT== true) {
				final Dialog dialog = new Dialog(MultiStatus.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				// Not cancelable and with Cancel hidden, so OK is the only way out, and it closes
				// this screen too.
				dialog.setCancelable(false);

				TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);

				t.setText("Warning");
				m.setText(stCheckInternetMessageError);
				dialog.show();
				ok.setText("Ok");
				cl.setVisibility(View.GONE);
				final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A 20 ms buzz confirms the tap before the activity finishes.
						vib.vibrate(20);
						finish();		
						dialog.dismiss();		
					}
				});
			} else {
				// Opens Details with no extras; the fetched applicant travels only through apsdt.
				startActivity(new Intent(MultiStatus.this, Details.class));
			}
		}
	}

	public class OnClickListnerEditContact implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Marks the contact edit as started from this screen before the fetch begins.
			Existing.apsExiting.setStIfUpdateContact("multistatus");
			new AsyncTaskEditContactAppTmp().execute(new String[] {});
		}
	}

	/**
	 * Same two-layer exchange as AsyncTaskGetDataDetail but sends only the reference number to the
	 * contact endpoint, and writes the result into Existing.apsExiting instead of apsdt.
	 */
	public class AsyncTaskEditContactAppTmp extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");

		private String strSurName, strGivenName, strCountry, strPhoneNo, strPrimaryEmail, strSecondEmail,strHeardFrom;
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MultiStatus.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				// Only the reference is needed, since the contact belongs to the whole submission,
				// not one applicant.
				mapEncF.put("referenceNo", Existing.apsExiting.getStTmpRef());

				JSONObject jsonEncF = new JSONObject(mapEncF);
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSWORD_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv,
						jsonEncF.toString());

				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);

				SecretKey secret2 = Encrypt.getSecretKey2("SECRET_KEY_PLACEHOLDER");

				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb = new JSONObject(mapEncS);

				String encryptedS = Encrypt.encryptSecond(secret2,jsonOb.toString());

				// Send to server via httpPost
				WebService service = new WebService();
				// Same cookie rule as the detail request: stored cookies, or an empty string.
				String msg = service.executeHttpPostEncrypt(GET_CONTACT_APPTMP_URL,encryptedS,
						WebService.getStCookies() != null ? WebService.getStCookies(): "");

				// Recive from server
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				//--End Decrypt 1---//

				// Web server return encrypt IV, Salt , Encript data

				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = android.util.Base64.decode(
						stDecIv,
						android.util.Base64.DEFAULT);

				byte[] bSaltDescr = android.util.Base64.decode(
						stDecSalt,
						android.util.Base64.DEFAULT);

				SecretKey secret2Decr = Encrypt.getSecretKey("PASSWORD_PLACEHOLDER",
						bSaltDescr);

				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,bIvDecr, stWBDecryptedS);
				//--End Decrypt 2---//

				// Parse the decrypted response
				JSONObject json = new JSONObject(stDecryptedS);
				JSONObject contactClient = json.getJSONObject("model");

				strSurName = contactClient.getString("SurName");
				strGivenName = contactClient.getString("GivenName");
				strCountry = contactClient.getString("Country");
				strPhoneNo = contactClient.getString("PhoneNo");
				strPrimaryEmail = contactClient.getString("PrimaryEmail");
				strSecondEmail = contactClient.getString("SecondEmail");
				strHeardFrom = contactClient.getString("HeardFrom");

				// Overwrites the contact fields on the shared record that UpdateContactFirst
				// edits; this screen's email header is not refreshed from them.
				Existing.apsExiting.setStCfSurname(strSurName);
				Existing.apsExiting.setStCfGivenName(strGivenName);
				Existing.apsExiting.setStCfCountryOfBirth(strCountry);
				Existing.apsExiting.setStCfPhoneNo(strPhoneNo);
				Existing.apsExiting.setStCfPEmail(strPrimaryEmail);
				Existing.apsExiting.setStCfSEmail(strSecondEmail);
				Existing.apsExiting.setStCfHeardFrom(strHeardFrom);
			} catch (Exception e) {
				// Any failure shows the warning, not the contact editor with stale fields.
				CHECK_INTERNET_TIME_OUT = true;
				stCheckInternetMessageError = "Sorry, the contact could not be loaded. Please try again.";
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}
			// The result is unused; CHECK_INTERNET_TIME_OUT alone decides what onPostExecute
			// shows.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			if (CHECK_INTERNET_TIME_OUT == true) {
				final Dialog dialog = new Dialog(MultiStatus.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);

				TextView m = (TextView) dialog
						.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog
						.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout) dialog
						.findViewById(R.id.rlmain);

				t.setText("Warning");
				m.setText(stCheckInternetMessageError);
				dialog.show();
				ok.setText("Ok");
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
			} else {

				// Always passes the status_transaction_report_view extra, whatever extra this
				// screen itself was opened with.
				Intent intent = new Intent(MultiStatus.this,UpdateContactFirst.class);
				intent.putExtra("status_transaction_report_view","status_transaction_report_view");
				startActivity(intent);
			}
		}
	}
}
