/*
 * Shows the applicants of one reference from the static Existing.arrayListStoreDataAppTmp and
 * reloads the adapter in every onResume, so changes made by other screens appear on return. Adding
 * resets apsExiting and starts Step1, editing fetches the saved applicant into apsExiting through
 * AsyncTaskEditRow before ReviewApp opens, and deleting asks through AlertSms, then
 * AsyncTaskDeleteRow removes the row on the server and, on success, from the list. Both tasks use
 * post, which wraps the request in the two-layer envelope and sends the session cookie. Next sums
 * the amounts into apsExiting and opens ConfirmBeforePayment.
 */
package com.bralavo.v3;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Lists the applicants of the reference held in Existing.arrayListStoreDataAppTmp and lets the user
 * add up to 9 through the steps, edit or remove one, or go on to the confirmation with the summed
 * amount. Leaving returns RESULT_OK with data, so MultiStatus reloads its list.
 */
public class MultiApply extends Activity {
	private static final String EMPTRY = "";
	/**
	 * Marks a picker or date field with no choice yet; the steps read it as unset.
	 */
	private static final String SELECT = "Select";
	private static final String FLIGHT_MODE = "Flight";
	/**
	 * Default visa type of a new applicant.
	 */
	private static final String VISA_TYPE_VAL = "T";
	/**
	 * Used both as the extra's key and as its value; ReviewApp checks for it to know it is editing
	 * a saved applicant.
	 */
	public static final String STATUS_EDIT = "edit_from_MultiApply";
	/**
	 * Full endpoints built on UrlConstant.MAIN_URL.
	 */
	public static final String GETAPPTMP_URL = UrlConstant.MAIN_URL + "/api/app/getAppTmp";
	public static final String DELETE_ROW_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/deleteAppTmp";

	private ListView lvApplyMulti;
	private ItemAdapter itemAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public AlertSms alertSms = new AlertSms();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_parent_multi_apply);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		imageLoader = ImageLoader.getInstance();
		// The profile placeholder covers loading, missing url and failure; images are cached in
		// memory and on disk, turned upright by EXIF and scaled down by whole-number factors.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.raw.image_profile)
				.showImageForEmptyUri(R.raw.image_profile)
				.showImageOnFail(R.raw.image_profile)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// Resource id 0 is never used, because getView always inflates its own row layout.
		itemAdapter = new ItemAdapter(getApplicationContext(), 0);
		lvApplyMulti = (ListView) findViewById(R.id.lv_add_multi_appy);
		lvApplyMulti.setAdapter(itemAdapter);
		((ImageView) findViewById(R.id.imv_addMore)).setOnClickListener(new OnClickListenerMAddMore());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rows are read again each time the screen shows, after an add, an edit or a delete.
		itemAdapter.clear();
		// The adapter is given the same objects held in the static list, not copies of them.
		itemAdapter.addAll(Existing.arrayListStoreDataAppTmp);
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Up and Back leave the list. Opened by ReviewApp after a new reference's first applicant, it
	 * also lets the steps under it close themselves on the way back.
	 */
	private void leave() {
		// A null calling activity means the list was started without a request for a result; both
		// Step1 statuses are then set so the steps beneath close on the way back.
		if (getCallingActivity() == null) {
			Step1.STATUS_TRANSACTION_REPORT_VIEW = "status_transaction_report_view";
			Step1.STATUS_TRANSACTION_REPORT_COMMPLET = "status_transaction_report_commplet";
		}
		// Sent with an empty Intent so that data is non-null for the caller.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	public class OnClickListenerMAddMore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// At most 9 applicants share a reference.
			if (Existing.arrayListStoreDataAppTmp.size() >= 9) {
				Toast.makeText(getApplicationContext(), "Sorry, you can't add more", Toast.LENGTH_SHORT).show();
			} else {
				// The reset runs before Step1 starts so that its fields open empty or on their
				// defaults.
				parseDataAllStepToStep1Step2Step3();
				// The extra makes the steps close themselves back to this list once ReviewApp has
				// saved the new applicant.
				Step1.STATUS_TRANSACTION_REPORT_COMMPLET = "";
				Intent intent = new Intent(MultiApply.this, Step1.class);
				intent.putExtra("status_transaction_report_view", "status_transaction_report_view");
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multi_apply, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			leave();
			break;
		case R.id.next:
			// Sums each applicant's amount string, e.g. "36" and "36" give "72".
			int totalAmount = 0;
			for (int i = 0; i < Existing.arrayListStoreDataAppTmp.size(); i++) {
				totalAmount += Integer.parseInt(Existing.arrayListStoreDataAppTmp.get(i).getStTmpAmount());
			}
			// Kept as text in apsExiting, where ConfirmBeforePayment and Payment2C2P read the
			// total.
			Existing.apsExiting.setStTmpAmount(Integer.toString(totalAmount));
			startActivity(new Intent(MultiApply.this, ConfirmBeforePayment.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resets every Step1 to Step3 field, so the new applicant does not open with the last one's
	 * data. "Select" marks a picker left unchosen; sex, visa type and travel mode start preset.
	 */
	protected void parseDataAllStepToStep1Step2Step3() {
		Existing.apsExiting.setStTmpSurname(EMPTRY);
		Existing.apsExiting.setStTmpMiddleName(EMPTRY);
		Existing.apsExiting.setStTmpGivenName(EMPTRY);
		Existing.apsExiting.setStTmpSex("Male");
		Existing.apsExiting.setStTmpDob(SELECT);
		Existing.apsExiting.setStTmpCOB(SELECT);
		Existing.apsExiting.setStTmpNationality(SELECT);
		Existing.apsExiting.setStTmpResidentAdd(EMPTRY);
		// The bitmap and its encoded path are both cleared so that no earlier photo is sent with
		// the new applicant.
		Existing.apsExiting.setBmImage(null);
		Existing.apsExiting.setStTmpImgPath(EMPTRY);
		Existing.apsExiting.setStTmpPPNO(EMPTRY);
		Existing.apsExiting.setStTmpPPIssue(SELECT);
		Existing.apsExiting.setStTmpPPExpire(SELECT);
		Existing.apsExiting.setStTmpppCountry(SELECT);
		Existing.apsExiting.setStTmpEntryDate(SELECT);
		Existing.apsExiting.setStTmpPortEntry(SELECT);
		Existing.apsExiting.setStTmpVisaType(VISA_TYPE_VAL);
		Existing.apsExiting.setStTmpFlightMode(FLIGHT_MODE);
		Existing.apsExiting.setStTmpVehicleNo(EMPTRY);
		Existing.apsExiting.setStTmpArrivalTime(SELECT);
	}

	/**
	 * Called by AlertSms when the removal is confirmed; rowAndLine holds the row index and its line.
	 */
	public void postDeleteRow(String[] rowAndLine) {
		// The array is passed as the varargs, so params[0] is the row index and params[1] the
		// line.
		new AsyncTaskDeleteRow().execute(rowAndLine);
	}

	/**
	 * One row per applicant: thumbnail, surname, given name and passport number, with delete and
	 * edit.
	 */
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		public ItemAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row view is reused as it is; its texts, image and listeners are all
				// set again below.
				view = getLayoutInflater().inflate(R.layout.layout_item_list_multiapply, parent, false);
			}
			// The thumbnail url is loaded asynchronously with the placeholder options set in
			// onCreate.
			imageLoader.displayImage(getItem(position).getStTmpImagUrl(), (ImageView) view.findViewById(R.id.img_multi), options);
			((TextView) view.findViewById(R.id.tv_surname1)).setText(getItem(position).getStTmpSurname());
			((TextView) view.findViewById(R.id.tv_givenname1)).setText(getItem(position).getStTmpGivenName());
			((TextView) view.findViewById(R.id.tv_passport_number)).setText(getItem(position).getStTmpPPNO());

			view.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At least one applicant stays, so with a single row a warning is shown instead.
					if (getCount() > 1) {
						alertSms.ShowAskAlertSms(MultiApply.this, "Remove", getResources().getString(R.string.sms_confirm_remove_item),
								"OK", "Cancel", true, true, new String[] { Integer.toString(position), getItem(position).getStLine() });
					} else {
						alertSms.ShowAlertSms(MultiApply.this, getResources().getString(R.string.title_info_worning_remove),
								getResources().getString(R.string.sms_info_worning_remove), "OK", null, true, false);
					}
				}
			});
			View.OnClickListener edit = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AsyncTaskEditRow().execute(Integer.toString(position), getItem(position).getStLine());
				}
			};
			view.findViewById(R.id.img_edit).setOnClickListener(edit);
			// Tapping anywhere on the row edits, just like the edit icon.
			view.setOnClickListener(edit);
			return view;
		}
	}

	/**
	 * Sends the request in the two-layer envelope with the session cookie and returns the reply's
	 * plain JSON.
	 */
	private JSONObject post(String url, HashMap<String, String> params) throws Exception {
		// The same envelope as the login: a fresh IV and salt for the inner layer and a fixed
		// second key for the outer one.
		byte[] iv = Encrypt.generateIv();
		byte[] salt = Encrypt.generateSalt();
		SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
		String encryptedF = Encrypt.encryptFirst(secret, iv, new JSONObject(params).toString());
		SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");
		HashMap<String, String> mapEncS = new HashMap<String, String>();
		mapEncS.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
		mapEncS.put("salt", Base64.encodeToString(salt, Base64.DEFAULT));
		mapEncS.put("encryptedData", encryptedF);
		mapEncS.put("iteration", "itrtAd");
		String encryptedS = Encrypt.encryptSecond(secret2, new JSONObject(mapEncS).toString());

		String msg = new WebService().executeHttpPostEncrypt(url, encryptedS,
				WebService.getStCookies() != null ? WebService.getStCookies() : "");
		// The reply is unwrapped in reverse with the salt and IV it carries; any failure throws to
		// the caller.
		HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(Encrypt.decryptFirst(secret2, msg));
		byte[] bIvDecr = Base64.decode(stConvertToMap.get("iv"), Base64.DEFAULT);
		byte[] bSaltDescr = Base64.decode(stConvertToMap.get("salt"), Base64.DEFAULT);
		SecretKey secret2Decr = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", bSaltDescr);
		return new JSONObject(Encrypt.decryptSecond(secret2Decr, bIvDecr, stConvertToMap.get("encryptedData")));
	}

	/**
	 * Fetches one saved applicant by its line, copies every field into Existing.apsExiting and opens
	 * ReviewApp to edit it. params[0] is the row index, params[1] its line.
	 */
	private class AsyncTaskEditRow extends AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog;
		/**
		 * The server's timestamp pattern is reduced to year, month and day for the date fields.
		 */
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MultiApply.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				mapEncF.put("referenceNo", Existing.apsExiting.getStTmpRef());
				mapEncF.put("Line", params[1]);
				// The request carries the reference, the row's line and the isGetAppTmp value held
				// in apsExiting.
				mapEncF.put("isGetAppTmp", Existing.apsExiting.getStTmpGetAppTmp());
				JSONObject joApptmp = post(GETAPPTMP_URL, mapEncF).getJSONObject("model");

				// The thumbnail sits under the record's Path with "Thumbnail_" before the photo
				// file name.
				String stImgUrl = UrlConstant.MAIN_URL + "/photos/20110211photos/" + joApptmp.getString("Path")
						+ "Thumbnail_" + joApptmp.getString("Photo");
				// The saved photo comes back as its thumbnail; it is the file the update sends again.
				Bitmap imgBitmap = imageLoader.loadImageSync(stImgUrl, options);
				Existing.apsExiting.setBmImage(imgBitmap);
				Existing.apsExiting.setStTmpImgPath(EMPTRY);
				if (imgBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 100 and stored Base64 in
					// ImgPath; ImgPath stays empty when the load gave no bitmap.
					imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					Existing.apsExiting.setStTmpImgPath(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
				}
				// The saved photo's file name is kept separately for the update request.
				Existing.apsExiting.setStTmpImgPathUpdate(joApptmp.getString("Photo"));
				Existing.apsExiting.setStTmpImagUrl(stImgUrl);
				Existing.apsExiting.setStTmpSurname(joApptmp.getString("SurName"));
				Existing.apsExiting.setStTmpMiddleName(joApptmp.getString("MiddleName"));
				Existing.apsExiting.setStTmpGivenName(joApptmp.getString("GivenName"));
				Existing.apsExiting.setStTmpSex(joApptmp.getString("Sex"));
				// A date in another pattern throws ParseException, which goes to the catch with
				// the fields set so far kept.
				Existing.apsExiting.setStTmpDob(convertDate.format(originalDate.parse(joApptmp.getString("DOB"))));
				Existing.apsExiting.setStTmpCOB(joApptmp.getString("CountryOfBirth"));
				Existing.apsExiting.setStTmpNationality(joApptmp.getString("Nationality"));
				// getString gives the text "null" for a JSON null, which is shown as an empty field.
				Existing.apsExiting.setStTmpResidentAdd(nullToEmpty(joApptmp.getString("ResidentialAddress")));
				Existing.apsExiting.setStTmpPPNO(joApptmp.getString("PassportNo"));
				Existing.apsExiting.setStTmpPPIssue(convertDate.format(originalDate.parse(joApptmp.getString("PassportIssueDate"))));
				Existing.apsExiting.setStTmpPPExpire(convertDate.format(originalDate.parse(joApptmp.getString("PassportExpiryDate"))));
				Existing.apsExiting.setStTmpppCountry(joApptmp.getString("PassportCountry"));
				Existing.apsExiting.setStTmpEntryDate(convertDate.format(originalDate.parse(joApptmp.getString("EntryDate"))));
				Existing.apsExiting.setStTmpPortEntry(joApptmp.getString("PointOfEntry"));
				Existing.apsExiting.setStTmpVisaType(joApptmp.getString("VisaType"));
				Existing.apsExiting.setStTmpFlightMode(nullToEmpty(joApptmp.getString("TravelMode")));
				Existing.apsExiting.setStTmpVehicleNo(nullToEmpty(joApptmp.getString("ArrivalVehicleNo")));
				Existing.apsExiting.setStTmpArrivalTime(nullToEmpty(joApptmp.getString("ArrivalTime")));
				Existing.apsExiting.setStLine(joApptmp.getString("Line"));
				// The row index is kept so the edit can later be matched to its row.
				Existing.apsExiting.setStRowSeleted(params[0]);
			} catch (Exception e) {
				// The socket timeout flag is checked second, so its message wins when both flags
				// are set.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}
			return true;
		}

		private String nullToEmpty(String value) {
			// Turns the text "null" into an empty string; getString never returns Java null here.
			return value.equals("null") ? "" : value;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				// A one-button warning built from the shared alert layout, with the cancel button
				// hidden.
				final Dialog dialog = new Dialog(MultiApply.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				TextView m = (TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				t.setText("Warning");
				m.setText(stCheckInternetMessageError);
				dialog.show();
				ok.setText("Ok");
				cl.setVisibility(View.GONE);
				final Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A short 20 ms vibration on OK before closing the dialog.
						vib.vibrate(20);
						dialog.dismiss();
					}
				});
			} else {
				Intent intent = new Intent(MultiApply.this, ReviewApp.class);
				intent.putExtra(STATUS_EDIT, STATUS_EDIT);
				startActivity(intent);
			}
		}
	}

	/**
	 * Removes one applicant on the server and then from the list; params[0] is the row index,
	 * params[1] its line.
	 */
	private class AsyncTaskDeleteRow extends AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;
		private String stMessEr;

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> mapParamsDeleteRow = new HashMap<String, String>();
			// The request names the reference and the line of the row to remove.
			mapParamsDeleteRow.put("ReferenceNo", Existing.apsExiting.getStTmpRef());
			mapParamsDeleteRow.put("Line", params[1]);
			try {
				JSONObject json = post(DELETE_ROW_APPTMP_URL, mapParamsDeleteRow);
				if (json.getBoolean("success")) {
					// The local row is removed only after the server confirms, using the index
					// captured when the row was bound.
					Existing.arrayListStoreDataAppTmp.remove(Integer.parseInt(params[0]));
					return true;
				}
				// On a reply without success, the server's message is shown as a toast.
				stMessEr = json.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				// Either WebService network flag gives the connection message; other failures give
				// the generic one.
				stMessEr = WebService.CHECK_SOCKET_TIME_OUT || WebService.CHECK_INTERNET_CONNECTION
						? "Please check your internet connection." : "Error of deleting data!";
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MultiApply.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			if (result) {
				// The adapter is refilled from the static list so the removed row disappears at
				// once.
				itemAdapter.clear();
				itemAdapter.addAll(Existing.arrayListStoreDataAppTmp);
				itemAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), stMessEr, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
