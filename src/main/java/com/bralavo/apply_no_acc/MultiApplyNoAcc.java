/*
 * Lists the applicants held in First.arrayListStoreData and lets the user add another applicant,
 * open one for editing, remove one, or go on to payment confirmation with the summed amount.
 * First.asdconinf acts as the shared working record: it is cleared before an add, and filled from
 * the server before an edit, before the next screen opens. Editing runs AsyncTaskEditRow, which
 * sends an encrypted request, decrypts the reply, copies its fields into First.asdconinf and then
 * opens ReviewAppNoAcc. Removing goes through a confirm dialog and then AsyncTaskDeleteRow, which
 * drops the row from the shared list and restarts this activity so the list is rebuilt.
 */
package com.bralavo.apply_no_acc;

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
import android.widget.LinearLayout;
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

public class MultiApplyNoAcc extends Activity {
	private static final String EMPTRY = "";
	private static final String SELECT = "Select";
	private static final String FLIGHT_MODE = "Flight";
	private static final String VISA_TYPE_TEXT = "Tourist (T)";

	/**
	 * Public and static so other screens can read it without an instance; it is replaced in every
	 * onCreate, so its add-more flag and bitmap start empty each time this screen is created.
	 */
	public static AppStoreDatas apsdt;
	
	private ListView lvApplyMulti;
	private ImageView mAddMore;
	private ItemAdapter itemAdapter;
	/**
	 * Used as both the extra key and its value when opening ReviewAppNoAcc from an edit.
	 */
	public static final String STATUS_EDIT = "edit_from_MultiApplyNoAcc";
	/* Using ImageLoader for show, case too long to load */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/* APPTMP parram */
	public static final String APPTMP_SURNAME_PARAM 	= "SurName";
	public static final String APPTMP_MIDDLENAME_PARAM 	= "MiddleName";
	public static final String APPTMP_GIVENNAME_PARAM 	= "GivenName";

	public static final String GETAPPTMP_URL = UrlConstant.MAIN_URL + "/api/app/getAppTmp";
	public static final String DELETE_ROW_APPTMP_URL = UrlConstant.MAIN_URL + "/api/app/deleteAppTmp";
	public AlertSms alertSms = new AlertSms();
	
	public Dialog dialogComfirm;
	public View btn_positive,btn_negative;
	/**
	 * The dialog cannot be cancelled, so the user must press a button; position and line are only
	 * passed on, as params[0] and params[1] of AsyncTaskDeleteRow, when the positive button is
	 * pressed.
	 */
	public void showDialogComfirm(Context context,String title,String message,String stBtnPositive,
			String stBtnNagative,final String position,final String line ) {
		dialogComfirm = new Dialog(context);
		dialogComfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogComfirm.setContentView(R.layout.confirm_dialog_box);
		dialogComfirm.setCancelable(false);
		
		TextView view_title 		= (TextView) dialogComfirm.findViewById(R.id.title);
		TextView view_message 		= (TextView) dialogComfirm.findViewById(R.id.message);
		View btn_positive 	= dialogComfirm.findViewById(R.id.btn_positive);
		View btn_negative 	= dialogComfirm.findViewById(R.id.btn_negative);
						
		TextView text_btn_cancel 	= (TextView) dialogComfirm.findViewById(R.id.btn_cancel);
		TextView text_btn_ok 		= (TextView) dialogComfirm.findViewById(R.id.btn_ok);
		text_btn_cancel.setText(stBtnNagative);
		text_btn_ok.setText(stBtnPositive);
		
		view_title.setText(title);
		view_message.setText(message);
		// Stored in the field because both click listeners read vib from it when tapped.
		vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		btn_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vib.vibrate(20);
				dialogComfirm.dismiss();
				dialogComfirm.cancel();
				 new AsyncTaskDeleteRow().execute(position,line);
			}
		});
		btn_positive.setFocusableInTouchMode(isChild());
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.vibrate(15);
				dialogComfirm.dismiss();
				dialogComfirm.cancel();
			}
		});
		dialogComfirm.show();

	}
	/*____________________________________________*/
	public void showDialog(String title, String sms) {
		alertSms.ShowAlertSms(MultiApplyNoAcc.this, title, sms, "OK", null,
				true, false);
	}
	public Vibrator vib;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_parent_multi_apply);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.raw.image_profile)
				.showImageForEmptyUri(R.raw.image_profile)
				.showImageOnFail(R.raw.image_profile)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// The resource id 0 is never used to build rows, because getView inflates its own layout.
		itemAdapter = new ItemAdapter(getApplicationContext(),0);
		apsdt = new AppStoreDatas();
		mAddMore = (ImageView) findViewById(R.id.imv_addMore);

		lvApplyMulti = (ListView) findViewById(R.id.lv_add_multi_appy);
		lvApplyMulti.refreshDrawableState();
		// ArrayAdapter.addAll copies the items into the adapter's own list, so later changes to
		// First.arrayListStoreData are not shown until the activity is created again, which is why
		// a removal restarts it.
		itemAdapter.addAll(First.arrayListStoreData);
		lvApplyMulti.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();

		mAddMore.setOnClickListener(new OnClickListenerMAddMore());

	}
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	public class OnClickListenerMAddMore implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only an exact count of 9 rows blocks adding; at 8 rows a ninth can still be started.
			if (lvApplyMulti.getCount() == 9) {
				Toast.makeText(getApplicationContext(),
						"Sorry, you can't add more", Toast.LENGTH_SHORT).show();
			} else {
				// The working record is cleared first so that Step1 opens blank instead of showing
				// the last edited applicant.
				parseDataAllStepToStep1Step2Step3();

				apsdt.setBAddMoreMultiApply(true);
				First.asdconinf.setBTmpImgPathUpdateV3(false);

				startActivity(new Intent(MultiApplyNoAcc.this, Step1.class));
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
		case R.id.next:
			// Sums the amount string of every stored applicant; for example, "25" and "50" give
			// "75". An amount that is not a plain integer string makes parseInt throw here.
			int totalAmount = 0;
			for (int i = 0; i < First.arrayListStoreData.size(); i++) {
				AppStoreDatas aps = First.arrayListStoreData.get(i);
				totalAmount += Integer.parseInt(aps.getStTmpAmount());
			}
			// store info to show
			First.asdconinf.setStTmpMultiStatusNapply("multiapply");
			First.asdconinf.setStTmpAmount(Integer.toString(totalAmount));

			startActivity(new Intent(MultiApplyNoAcc.this,
					ConfirmBeforePaymentNoAcc.class));

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resets First.asdconinf for a new applicant: text fields become empty, picker fields get the
	 * "Select" marker, and sex, visa type and travel mode get fixed defaults. Setting the bitmap
	 * to null clears the photo carried over from an earlier applicant.
	 */
	protected void parseDataAllStepToStep1Step2Step3() {
		/**
		 * For step1
		 */
		First.asdconinf.setStTmpSurname(EMPTRY);
		First.asdconinf.setStTmpMiddleName(EMPTRY);
		First.asdconinf.setStTmpGivenName(EMPTRY);
		First.asdconinf.setStTmpSex("Male");
		First.asdconinf.setStTmpDob(SELECT);
		First.asdconinf.setStTmpCOB(SELECT);
		First.asdconinf.setStTmpNationality(SELECT);
		First.asdconinf.setStTmpResidentAdd(EMPTRY);

		First.asdconinf.setBmImage(null);
		/**
		 * For step2
		 */
		First.asdconinf.setStTmpPPNO(EMPTRY);
		First.asdconinf.setStTmpPPIssue(SELECT);
		First.asdconinf.setStTmpPPExpire(SELECT);
		First.asdconinf.setStTmpppCountry(SELECT);
		/**
		 * For step3
		 */
		First.asdconinf.setStTmpEntryDate(SELECT);
		First.asdconinf.setStTmpPortEntry(SELECT);
		First.asdconinf.setStTmpVisaType(VISA_TYPE_TEXT);
		First.asdconinf.setStTmpFlightMode(FLIGHT_MODE);
		First.asdconinf.setStTmpVehicleNo(EMPTRY);
		First.asdconinf.setStTmpArrivalTime(SELECT);

	}

	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		/**
		 * Shared by every getView call; each call sets it again before using it, and the click
		 * listeners capture position rather than the holder.
		 */
		private ViewHolder holder;

		public ItemAdapter(Context context, int textViewResourceId
				) {
				super(context, textViewResourceId);
		}
		public int getCountRecord(){
			return getCount();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled row already carries its holder as a tag, so views are looked up only when
			// a row is first inflated.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.layout_item_list_multiapply, parent, false);
				holder = new ViewHolder();

				holder.imgThumb = (ImageView) view.findViewById(R.id.img_multi);
				holder.surname = (TextView) view.findViewById(R.id.tv_surname1);
				holder.givenName = (TextView) view.findViewById(R.id.tv_givenname1);
				holder.passportNo  	   = (TextView) view.findViewById(R.id.tv_dob1);
				holder.passportNo 	   = (TextView) view.findViewById(R.id.tv_passport_number);

				holder.imgDelete = view.findViewById(R.id.img_delete);
				holder.imgDetail = view.findViewById(R.id.img_edit);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// loadImageSync blocks until the image is loaded or fails, and returns null on
			// failure; the result is kept for the edit listeners below.
			final Bitmap imgBitmap = imageLoader.loadImageSync(getItem(position).getStTmpImagUrl(), options);

			// Loads asynchronously into the thumbnail, showing the placeholder from options while
			// loading, on an empty URI or on failure.
			imageLoader.displayImage(getItem(position).getStTmpImagUrl(), holder.imgThumb, options);
			holder.surname.setText(getItem(position).getStTmpSurname());
			holder.givenName.setText(getItem(position).getStTmpGivenName());
			holder.passportNo.setText(getItem(position).getStTmpPPNO());

			holder.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last remaining applicant cannot be removed; with one row a warning
					// dialog is shown instead of the confirm dialog.
					if(getCountRecord()>1){
						String sms_confirm_remove = getResources().getString(R.string.sms_confirm_remove_item);
						showDialogComfirm(MultiApplyNoAcc.this,"Remove",sms_confirm_remove,"OK","Cancel",
								position+"",getItem(position).getStLine());
					}else{
						String title = getResources().getString(R.string.title_info_worning_remove);
						String sms_content = getResources().getString(R.string.sms_info_worning_remove);
						showDialog(title,sms_content);
					}
				}
			});

			holder.imgDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// The task is started before the bitmap is chosen, but its onPostExecute
						// runs later on the main thread, so apsdt already holds the bitmap when
						// ReviewAppNoAcc opens. The row's stored bitmap is used when the
						// synchronous load returned null.
						First.asdconinf.setBTmpImgPathUpdateV3(false);
						new AsyncTaskEditRow().execute(Integer.toString(position),getItem(position).getStLine());
						if(imgBitmap==null){
							apsdt.setBmImage(getItem(position).getBmImage());
						}else{
							apsdt.setBmImage(imgBitmap);
						}
				}
			});

			// Tapping anywhere on the row does the same as the edit icon.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					First.asdconinf.setBTmpImgPathUpdateV3(false);
					new AsyncTaskEditRow().execute(Integer.toString(position),getItem(position).getStLine());
					if(imgBitmap==null){
						apsdt.setBmImage(getItem(position).getBmImage());
					}else{
						apsdt.setBmImage(imgBitmap);
					}
				}
			});
			
			return view;
		}

		private class ViewHolder {
			ImageView imgThumb;
			TextView	surname;
			TextView	givenName;
			TextView	passportNo;
			View imgDelete;
			View imgDetail;
		}
	}

	/**
	 * Fetches one applicant row from the server by reference number and line, then copies it into
	 * First.asdconinf for editing.
	 */
	private class AsyncTaskEditRow extends
			AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MultiApplyNoAcc.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/* Data Get Data From Server */
		private String stTmpModeTravel;
		private String stTmpArrivalTime;
		private String stTmpEntryDate;
		private String stTmpPPCountry;
		private String stTmpPPExpireDate;
		private String stTmpPPIssueDate;
		private String stTmpPPNo;
		private String stTmpPortEntry;
		private String stTmpVisaType;
		private String stTmpVehicleNo;
		private String stTmpSurname;
		private String stTmpMiddleName;
		private String stTmpGivenName;
		private String stTmpSex;
		private String stTmpDOB;
		private String stTmpCountryOfBirth;
		private String stTmpNationality;
		private String stTmpResidentAdd;
		private String stImgUrl;

		private String stPathImgUpdate;
		private Bitmap imgBitmap;
		private String StTmpImgPath;
		// date
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * Set when either of the two WebService flags is set, not only on a timeout.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		/**
		 * params[0] = selected row index, params[1] = line of the row
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HashMap<String, String> mapEncF = new HashMap<String, String>(); // parammeter;
	
				// Request payload: the current reference number, the row's line from params[1],
				// and the stored isGetAppTmp value.
				mapEncF.put("referenceNo", First.asdconinf.getStTmpRef());
				mapEncF.put("Line", params[1]);
				mapEncF.put("isGetAppTmp", First.asdconinf.getStTmpGetAppTmp());
				JSONObject jsonEncF = new JSONObject(mapEncF);
				// Two layers: the payload is encrypted with a key derived from a fresh salt and
				// IV. Then the IV, the salt and that ciphertext are wrapped in JSON and encrypted
				// again with a second key.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
	
				String encryptedF = Encrypt.encryptFirst(secret, iv,jsonEncF.toString());
	
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
	
				// *************************************************
				SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");
	
				HashMap<String, String> mapEncS = new HashMap<String, String>(); //put parammeter;
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
	
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
	
				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(GETAPPTMP_URL, encryptedS, "");
	
				// The reply is unwrapped in reverse order. The outer layer is opened with the
				// second key, which yields the server's own IV, salt and inner ciphertext. The
				// inner key is then derived again from the server's salt.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
	
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER",bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr,stWBDecryptedS);
				// ***********************************************************************
				/* getData from DB server */
				JSONObject json = new JSONObject(stDecryptedS);
				JSONObject joApptmp = json.getJSONObject("model");
				stTmpSurname 		= joApptmp.getString(APPTMP_SURNAME_PARAM);
				stTmpMiddleName 	= joApptmp.getString(APPTMP_MIDDLENAME_PARAM);
				stTmpGivenName 		= joApptmp.getString(APPTMP_GIVENNAME_PARAM);

				stTmpSex 			= joApptmp.getString("Sex");
				stTmpDOB 			= joApptmp.getString("DOB");
				stTmpCountryOfBirth = joApptmp.getString("CountryOfBirth");
				stTmpNationality 	= joApptmp.getString("Nationality");
				stTmpResidentAdd 	= joApptmp.getString("ResidentialAddress");
				stPathImgUpdate 	= joApptmp.getString("Photo");
				// Thumbnail URL is the base URL, a fixed photos folder, the Path value, then
				// "Thumbnail_" before the photo name; for example, Path "x/" and Photo "y.jpg" end
				// in "x/Thumbnail_y.jpg".
				stImgUrl = UrlConstant.MAIN_URL + "/photos/" + "20110211photos/"
						+ joApptmp.getString("Path") + "Thumbnail_"
						+ joApptmp.getString("Photo");

				imgBitmap = imageLoader.loadImageSync(stImgUrl, options);
				// Only a loaded image replaces the stored image fields: it is compressed as JPEG
				// at quality 100 and Base64-encoded. When loading fails, the earlier image fields
				// stay as they were.
				if (imgBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] b = baos.toByteArray();
					String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
					First.asdconinf.setStTmpImgPath(encodedImage);
					First.asdconinf.setBmImage(imgBitmap);
				}

				stTmpPPNo 		 = joApptmp.getString("PassportNo");
				stTmpPPIssueDate = joApptmp.getString("PassportIssueDate");
				stTmpPPExpireDate = joApptmp.getString("PassportExpiryDate");
				stTmpPPCountry 	 = joApptmp.getString("PassportCountry");
				stTmpEntryDate 	 = joApptmp.getString("EntryDate");
				stTmpPortEntry 	 = joApptmp.getString("PointOfEntry");
				stTmpVisaType 	 = joApptmp.getString("VisaType");
				stTmpModeTravel  = joApptmp.getString("TravelMode");
				stTmpVehicleNo 	 = joApptmp.getString("ArrivalVehicleNo");
				stTmpArrivalTime = joApptmp.getString("ArrivalTime");

				/* store Data into First.asdconinf */
				First.asdconinf.setStTmpSurname(stTmpSurname);
				First.asdconinf.setStTmpMiddleName(stTmpMiddleName);
				First.asdconinf.setStTmpGivenName(stTmpGivenName);

				First.asdconinf.setStTmpSex(stTmpSex);
				
				First.asdconinf.setStTmpDob(convertDate.format(originalDate.parse(stTmpDOB)));

				First.asdconinf.setStTmpCOB(stTmpCountryOfBirth);

				First.asdconinf.setStTmpNationality(stTmpNationality);
				// org.json returns the text "null" for a JSON null, so that text is mapped to an
				// empty string here and for travel mode, vehicle number and arrival time.
				First.asdconinf.setStTmpResidentAdd(stTmpResidentAdd.equals("null") ? ""
						: stTmpResidentAdd);
				First.asdconinf.setStTmpImgPathUpdate(stPathImgUpdate);
				First.asdconinf.setStTmpImagUrl(stImgUrl);

				First.asdconinf.setStTmpPPNO(stTmpPPNo);

				First.asdconinf.setStTmpPPIssue(convertDate.format(originalDate.parse(stTmpPPIssueDate)));

				First.asdconinf.setStTmpPPExpire(convertDate.format(originalDate.parse(stTmpPPExpireDate)));

				First.asdconinf.setStTmpppCountry(stTmpPPCountry);

				First.asdconinf.setStTmpEntryDate(convertDate.format(originalDate.parse(stTmpEntryDate)));

				First.asdconinf.setStTmpPortEntry(stTmpPortEntry);

				First.asdconinf.setStTmpVisaType(stTmpVisaType);

				First.asdconinf.setStTmpFlightMode(stTmpModeTravel
						.equals("null") ? "" : stTmpModeTravel);
				First.asdconinf
						.setStTmpVehicleNo(stTmpVehicleNo.equals("null") ? ""
								: stTmpVehicleNo);
				First.asdconinf
						.setStTmpArrivalTime(stTmpArrivalTime.equals("null") ? ""
								: stTmpArrivalTime);
				// The row's line and index are kept so later screens know which stored applicant
				// is being edited.
				First.asdconinf.setStLine(joApptmp.getString("Line"));

				First.asdconinf.setStRowSeleted(params[0]);

			} catch (Exception e) {
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// The socket-timeout check comes second, so its message replaces the connection
				// message when both flags are set.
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
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// A network problem shows a warning whose only button closes this whole screen, not
			// just the dialog.
			if (CHECK_INTERNET_TIME_OUT) {
				final Dialog dialog = new Dialog(MultiApplyNoAcc.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				TextView m = (TextView) dialog
						.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t = (TextView) dialog
						.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.rlmain);
				t.setText("Warning");
				m.setText(stCheckInternetMessageError);

				dialog.show();
				ok.setText("Ok");
				cl.setVisibility(View.GONE);
				final Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						finish();
						dialog.dismiss();
					}
				});

			} else if (!result) {
				// Reached for other failures, such as bad JSON or a date that does not parse.
				showDialog("Message:", "Sorry, the applicant could not be loaded. Please try again.");
			} else {
				// Clearing the add-more flag and sending STATUS_EDIT tells the review screen this
				// is an edit of an existing row.
				apsdt.setBAddMoreMultiApply(false);
				Intent intent = new Intent(MultiApplyNoAcc.this,
						ReviewAppNoAcc.class);
				intent.putExtra(STATUS_EDIT, STATUS_EDIT);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both caches of the shared ImageLoader singleton are cleared, which also affects other
		// screens using it; this also runs when a removal restarts this activity.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	   /*--------------------------------------------------------------*
     * 1.Bellow Code for Delete one item from ListItem 				*
     *--------------------------------------------------------------*/
	private class AsyncTaskDeleteRow extends AsyncTask<String, String, Boolean>{
		/**
		 * Removes one applicant on the server and, on success, from First.arrayListStoreData;
		 * params[0] is the list index and params[1] the row's line.
		 */
		private ProgressDialog pDialog;
		private String stMessEr;
		@Override
		protected Boolean doInBackground(String... params) {
			WebService service = new WebService();
			// Every path below sets b again, so this starting value is never what gets returned.
			boolean b = true;
			/*___Parram to pars to Server_________*/
			HashMap<String, String> mapParamsDeleteRow = new HashMap<String, String>();
			mapParamsDeleteRow.put("ReferenceNo", First.asdconinf.getStTmpRef());
			mapParamsDeleteRow.put("Line", params[1]);
			JSONObject jsonEncF = new JSONObject(mapParamsDeleteRow); 

			try {
				/* Encrypt Model Function */
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv,jsonEncF.toString());
				/* Encode to String - for Put to Parram */
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				SecretKey secret2 = Encrypt.getSecretKey2("PASSPHRASE2_PLACEHOLDER");
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", "itrtAd");
				
				JSONObject jsonOb = new JSONObject(mapEncS);
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());

				String msg = service.executeHttpPostEncrypt(DELETE_ROW_APPTMP_URL, encryptedS, "");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS 	= stConvertToMap.get("encryptedData");
				String stDecIv 			= stConvertToMap.get("iv");
				String stDecSalt 		= stConvertToMap.get("salt");
				
				byte[] bIvDecr 		= Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr 	= Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr 	= Encrypt.getSecretKey("PASSPHRASE_PLACEHOLDER",bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr,stWBDecryptedS);
				
				JSONObject json = new JSONObject(stDecryptedS);

				// The adapter was filled from the shared list in the same order, so the row's
				// adapter position is also its index in First.arrayListStoreData.
				if (json.getBoolean("success") && json != null) {
					/* Delete in ListView */
					First.arrayListStoreData.remove(Integer.parseInt(params[0]));
					b =  true;
				}else{
					// When success is false, the server's own message is shown to the user as a
					// toast.
					stMessEr = json.getString("message"); // return success=false
					b =  false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including network, decryption or JSON errors, falls back to this
				// fixed message.
				stMessEr = "Sorry, the applicant could not be removed. Please try again.";
				b =  false;
			}
			
			return b;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MultiApplyNoAcc.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			// On success the activity restarts with its own intent, so onCreate rebuilds the
			// adapter from the shortened list; on failure the list is left unchanged.
			if(result){
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), stMessEr, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
