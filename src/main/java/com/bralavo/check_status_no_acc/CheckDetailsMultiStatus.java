/*
 * Lists the applicants filed under one multi-application reference and opens the detail or contact
 * screens for them. The rows and header come from the static list
 * CheckEvisaStatus.arrayListStoreData and record CheckEvisaStatus.asdcvs, so both must be filled
 * before this activity starts. Tapping a row sends an encrypted request with its Line value,
 * decrypts the reply into the static apsdt, then swaps to the detail screen. The contact icon does
 * the same with the contact endpoint and opens CheckEvisaStatus1. Either task, on failure, shows a
 * warning whose Ok button closes this screen.
 */
package com.bralavo.check_status_no_acc;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.AppStoreDatas;
import com.bralavo.R;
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

public class CheckDetailsMultiStatus extends Activity {

	/**
	 * Endpoint for one applicant's detail, posted by AsyncTaskGetDataDetail with the reference,
	 * the row's Line and the isGetAppTmp flag.
	 */
	public static final String GETAPPTMP_URL 		=	UrlConstant.MAIN_URL + "/api/app/getAppTmp";
	/**
	 * Endpoint for the contact details of the reference, posted by AsyncTaskEditContactAppTmp with
	 * stored cookies.
	 */
	public static final String GET_CONTACT_APPTMP_URL 	=	UrlConstant.MAIN_URL + "/api/app/getContactApplicant";
	
	/**
	 * Replaced by a fresh record in each onCreate and filled by whichever task runs; being static,
	 * it outlives this activity, which finishes right before starting the next screen.
	 */
	public static AppStoreDatas apsdt;
	private Button btnResubmite;

	private ListView lvCheckStatus;
	private TextView tvRef, tvEmail, tvPaymentStatus;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ItemAdapter itemAdapter;
	
	private ImageView imvUpdateContact;
	
	@Override
	public void onBackPressed() {
		// Empties the shared list that fed the rows before leaving, the same step the Up button
		// takes.
		CheckEvisaStatus.arrayListStoreData.clear();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws; the action
		// bar is needed for the Up arrow set below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_check_multi_status_parent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Starts each visit with an empty record, so fields from an earlier detail or contact
		// fetch do not carry over.
		apsdt = new AppStoreDatas();
		
		imageLoader = ImageLoader.getInstance();
		// Every loading, empty-URI and failure case shows the same bundled profile image, and
		// thumbnails are cached in memory and on disk until onDestroy clears them.
		options= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.raw.image_profile)
		.showImageForEmptyUri(R.raw.image_profile)
		.showImageOnFail(R.raw.image_profile)
		.delayBeforeLoading(0)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// Resource id 0 is never used for layout, since getView inflates its own row view.
		itemAdapter =  new ItemAdapter(getApplicationContext(), 0);
		// Adapter positions match the shared list's order at this point;
		// OnItemClickListenerListview relies on that by indexing the shared list with the clicked
		// position.
		itemAdapter.addAll(CheckEvisaStatus.arrayListStoreData);
		
		btnResubmite = (Button) findViewById(R.id.tv_reSubmitPayment);
		lvCheckStatus = (ListView) findViewById(R.id.lv_check_status_multi);
		tvRef = (TextView) findViewById(R.id.tv_multi_check_ref);
		tvEmail = (TextView) findViewById(R.id.tv_multi_check_email);
		tvPaymentStatus = (TextView) findViewById(R.id.tv_multi_check_payment_status);
		imvUpdateContact = (ImageView) findViewById(R.id.img_edit);
		/*===========  Set value =============*/
		tvRef.setText(CheckEvisaStatus.asdcvs.getStTmpRef());
		tvEmail.setText(CheckEvisaStatus.asdcvs.getStCfPEmail());
		
		// The trim lets a stored " null " count as unpaid; "Failed" must match exactly. Either way
		// the header shows Failed in red and the resubmit button appears, e.g. "null" gives
		// Failed, while "Paid" falls to the else branch.
		if ((CheckEvisaStatus.asdcvs.getStPaymentStatus().trim().equals("null")) || ("Failed".equals(CheckEvisaStatus.asdcvs.getStPaymentStatus()))) {
			tvPaymentStatus.setTextColor(0xffe76d6d);
			tvPaymentStatus.setText("Failed");
			btnResubmite.setVisibility(View.VISIBLE);
		} else {
			// Any other payment status is shown as-is in orange, and only in this branch do
			// whole-row clicks open the detail.
			tvPaymentStatus.setTextColor(0xfff88c00);
			tvPaymentStatus.setText(CheckEvisaStatus.asdcvs.getStPaymentStatus());
			btnResubmite.setVisibility(View.GONE);
			
			lvCheckStatus.setOnItemClickListener(new OnItemClickListenerListview());
		}
		
		// Set after the listener choice above, so an unpaid reference gets a list whose rows are
		// not clickable.
		lvCheckStatus.setAdapter(itemAdapter);
		// ===========   action ================
		btnResubmite.setOnClickListener(new OnClickListenerResubmite());
		imvUpdateContact.setOnClickListener(new OnClickListenerEditContact());
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// For a non-null status, equals(null) is false, so only the exact text "null" inflates the
		// menu with the next action; unlike the header, "Failed" or a padded " null " adds no
		// menu.
		if ((CheckEvisaStatus.asdcvs.getStPaymentStatus().equals(null)) || ("null".equals(CheckEvisaStatus.asdcvs.getStPaymentStatus()))) {
			getMenuInflater().inflate(R.menu.multi_apply, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Up finishes this screen, clears the shared rows and restarts the search screen.
		case android.R.id.home:
			finish();
			CheckEvisaStatus.arrayListStoreData.clear();
			startActivity(new Intent(CheckDetailsMultiStatus.this, CheckEvisaStatus.class));
			break;
		// Next keeps the shared rows, unlike Up and Back, and moves on to
		// CheckEvisaStatusMultiApply.
		case R.id.next:
			finish();
			startActivity(new Intent(CheckDetailsMultiStatus.this, CheckEvisaStatusMultiApply.class));
			break;
		default:
			break;
		}
		
		// Falls through to the superclass after handling, so the return value comes from the
		// default implementation.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the whole ImageLoader singleton, memory and disk, so thumbnails here and anywhere
		// else in the app load from the network again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	
	/**
	 * Binds each AppStoreDatas to a row showing thumbnail, names, status and a next arrow.
	 */
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		/**
		 * Reassigned on every getView call, so it only ever holds the holder of the row being
		 * bound.
		 */
		private ViewHolder holder;

		public ItemAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        // A new row view is inflated and its children looked up once; recycled views reuse the
	        // holder stored in the tag.
	        if (convertView == null) {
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
	     
	        // The thumbnail URL comes from the row's record; an empty or failing URL falls back to
	        // the profile image in options.
	        imageLoader.displayImage(getItem(position).getStTmpImagUrl(), holder.imgThumb, options);
	        holder.surname.setText(getItem(position).getStTmpSurname());
	        holder.givenName.setText(getItem(position).getStTmpGivenName());
	     
	        // Same unpaid test as the header: a trimmed "null" or an exact "Failed" shows Failed
	        // and hides the arrow.
	        if ((getItem(position).getStPaymentStatus().trim().equals("null")) || ("Failed".equals(getItem(position).getStPaymentStatus()))) {
				holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_fail));
				holder.status.setText("Failed");
				holder.imgNext.setVisibility(View.GONE);
			} else {
				// The server value "PENDING-PASS" is shown shortened to "PENDING" in the success
				// colour; "Approved" keeps its text and colour; any other status shows its raw
				// text in the payment-label colour.
				if (getItem(position).getStStatus().trim().equals("PENDING-PASS")) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					holder.status.setText("PENDING");
					holder.imgNext.setVisibility(View.VISIBLE);
					
				} else if (getItem(position).getStStatus().trim().equals("Approved")) {
					holder.status.setTextColor(getResources().getColor(R.color.color_evisa_satus_success));
					holder.status.setText(getItem(position).getStStatus());
					holder.imgNext.setVisibility(View.VISIBLE);
					
				} else {
					holder.status.setTextColor(getResources().getColor(R.color.color_label_status_payment));
					holder.status.setText(getItem(position).getStStatus());
					holder.imgNext.setVisibility(View.VISIBLE);
				}
			}
	        
	        // Only the arrow of a paid row, shown above, opens the detail; the list's item click does too.
	        holder.imgNext.setOnClickListener(new View.OnClickListener() {
				
				// Set on every bind, so a recycled view's arrow always fetches the row now at this
				// position.
				@Override
				public void onClick(View v) {
					
					// Passes the row's Line value, which the task sends as "Line" and later stores
					// as the selected row.
					new AsyncTaskGetDataDetail().execute(getItem(position).getStLine());
				}
			});
	        
	        return view;
	    }

		/**
		 * Caches the five child views of a row so findViewById runs only when a view is first
		 * inflated.
		 */
		private class ViewHolder {
			ImageView imgThumb, imgNext;
			TextView surname;
			TextView givenName;
			TextView status;
		}
	}
	
	public class OnItemClickListenerListview implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Reads the Line from the shared list rather than the adapter, using the same position
			// because both were filled in the same order.
			new AsyncTaskGetDataDetail().execute(CheckEvisaStatus.arrayListStoreData.get(position).getStLine());
		}
	}
	
	public class OnClickListenerResubmite implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Tags the shared record with "resubmite" before the confirm screen opens; the
			// edit-contact path uses "multistatus" instead.
			CheckEvisaStatus.asdcvs.setStIfUpdateContact("resubmite");
			
			// Adds up every applicant's amount into one total for the confirm screen, e.g. rows
			// "30" and "45" store "75".
			int totalAmount = 0;
			for (int i = 0; i < CheckEvisaStatus.arrayListStoreData.size(); i++) {
				AppStoreDatas aps = CheckEvisaStatus.arrayListStoreData.get(i);
				// Each amount must be a base-10 integer string, or Integer.parseInt throws
				// NumberFormatException, which this click handler does not catch.
				totalAmount += Integer.parseInt(aps.getStTmpAmount());
			}
			CheckEvisaStatus.asdcvs.setStTmpAmount(Integer.toString(totalAmount));
			
			// Starts the confirm screen without finishing this one, so Back returns here.
			startActivity(new Intent(CheckDetailsMultiStatus.this, CheckEvisaStatusConfirm.class));
		}
	}
	
	public class OnClickListenerEditContact implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Tags the shared record with "multistatus" before the contact fetch starts.
			CheckEvisaStatus.asdcvs.setStIfUpdateContact("multistatus");
			
			new AsyncTaskEditContactAppTmp().execute();
		}
	}
	
	/**
	 * Fetches the applicant's contact details from the server
	 */
	public class AsyncTaskEditContactAppTmp extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed first thing in onPostExecute, so a failure dialog
		 * never opens under it.
		 */
		ProgressDialog pDialog;	
		private String strSurName, strGivenName, strCountry, strPhoneNo;
		private String strPrimaryEmail, strSecondEmail, strHeardFrom;
		
		/**
		 * Declared but unused by this task; only the detail task converts dates.
		 */
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Set on any failure: the message names a connection or socket timeout problem when
		 * WebService reports one, else a reply that could not be read.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		
		/**
		 * The reply's model object is copied into seven contact fields of apsdt; the return value
		 * is always null, and success or failure is signalled only by the flag.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			/*
			 #####################
			 #### Encryption JSON
			*/
			try {
				/* First encryption layer */
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				// Only the reference number from the shared record is sent.
				mapEncF.put("referenceNo", CheckEvisaStatus.asdcvs.getStTmpRef());
				
				JSONObject jsonEncF = new JSONObject(mapEncF);
				
				// A new IV and salt are drawn per request, and the first-layer key is derived from
				// the salt, so the receiver needs both to decrypt.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("YOUR_SECRET_KEY", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				
				// IV and salt travel Base64-encoded next to the ciphertext inside the outer JSON;
				// Base64.DEFAULT adds line breaks, which Base64.decode accepts.
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				// Fixed label sent as the iteration field with every request.
				String stIteration = "itrtAd";
				
				/* Second encryption layer */
				SecretKey secret2 = Encrypt.getSecretKey2("YOUR_SECRET_KEY_2");
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", stIteration);
				
				// The outer JSON holds the IV, salt, first-layer ciphertext and iteration label,
				// and is itself encrypted whole with the second key.
				JSONObject jsonOb = new JSONObject(mapEncS);
				
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				
				WebService service = new WebService();
				
				// Sends the stored session cookies, or an empty string when WebService has none.
				String msg = service.executeHttpPostEncrypt(GET_CONTACT_APPTMP_URL, encryptedS, WebService.getStCookies() != null ? WebService.getStCookies() : "");
				
				// Decrypting reverses the request: the second key opens the outer layer, which
				// yields a map with its own encryptedData, iv and salt.
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				
				/* decryption second step */
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				// The inner key is rebuilt from the salt in the reply, not the one sent, so each
				// side may choose its own salt.
				SecretKey secret2Decr = Encrypt.getSecretKey("YOUR_SECRET_KEY", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				
				
				JSONObject json = new JSONObject(stDecryptedS);
				
				// Every field is read with getString, so a missing key throws and ends in the
				// catch below.
				JSONObject contactClient = json.getJSONObject("model");
				strSurName 	= 	contactClient.getString("SurName");
				strGivenName 	=	contactClient.getString("GivenName");
				strCountry 	=	contactClient.getString("Country");
				strPhoneNo 	= 	contactClient.getString("PhoneNo");		
				strPrimaryEmail 	=	contactClient.getString("PrimaryEmail");
				strSecondEmail 		= 	contactClient.getString("SecondEmail");
				strHeardFrom 	= 	contactClient.getString("HeardFrom");	
			
				// Writes into the record created in onCreate; fields not listed here keep whatever
				// they held.
				apsdt.setStCfSurname(strSurName);
				apsdt.setStCfGivenName(strGivenName);
				apsdt.setStCfCountryOfBirth(strCountry);
				apsdt.setStCfPhoneNo(strPhoneNo);
				apsdt.setStCfPEmail(strPrimaryEmail);
				apsdt.setStCfSEmail(strSecondEmail);
				apsdt.setStCfHeardFrom(strHeardFrom);
			
			} catch (Exception e) {
				// A generic message is set first; the internet check may replace it, and the
				// socket-timeout check, run last, wins when both WebService flags are set.
				CHECK_INTERNET_TIME_OUT = true;
				stCheckInternetMessageError = "Sorry, the contact could not be loaded. Please try again.";
				// There is no internet connection
				if(WebService.CHECK_INTERNET_CONNECTION){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				// No response from server
				if(WebService.CHECK_SOCKET_TIME_OUT ){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot leave while the request runs.
			pDialog = new ProgressDialog(CheckDetailsMultiStatus.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			// Failure shows a warning with one Ok button; success finishes this screen and opens
			// CheckEvisaStatus1.
			if(CHECK_INTERNET_TIME_OUT){
				final Dialog dialog = new Dialog(CheckDetailsMultiStatus.this); 
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				final TextView m = (TextView)dialog.findViewById(R.id.tvMessageCtAlDialog1); 
				TextView t = (TextView)dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button cl = (Button)dialog.findViewById(R.id.btnCancelAlD1);
				Button ok = (Button)dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.rlmain);
				t.setText("Warning");
				m.setText(stCheckInternetMessageError);
				dialog.show();
				ok.setText("Ok");
				cl.setVisibility(View.GONE);
				 
				// The Ok press gives a 20 ms vibration, then finishes this activity along with the
				// dialog.
				final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						finish();
						dialog.dismiss();
						
					}
				});
			}else{
				// finish is called before startActivity, so Back from the next screen skips this
				// one.
				finish();
				startActivity(new Intent(CheckDetailsMultiStatus.this, CheckEvisaStatus1.class));
				
			}
			
		}
	}

/*
 ##########################################################################
 ##########################  Get Application TMP Details ==================
 #########################################################################
*/
	private class AsyncTaskGetDataDetail extends AsyncTask<String, String, Boolean> {

		/**
		 * Shown while the detail request runs and dismissed before either outcome is handled.
		 */
		ProgressDialog pDialog;
		private String stTmpSurname, stTmpMiddleName, stTmpGivenName, stTmpSex, stTmpDOB;
		private String stTmpCountryOfBirth, stTmpNationality, stTmpResidentAdd;
		private String stImgUrl, stPathImgUpdate;
		private String stTmpPPNo, stTmpPPIssueDate, stTmpPPExpireDate, stTmpPPCountry;
		private String stTmpEntryDate, stTmpPortEntry, stTmpVisaType, stTmpModeTravel, stTmpVehicleNo, stTmpArrivalTime;
		private String stTmpAppyDate, stTmpRefNo, stTmpStatus, stTmpPaymentStatus;

		/**
		 * Server dates arrive as yyyy-MM-ddTHH:mm:ss and are stored as yyyy-MM-dd, dropping the
		 * time.
		 */
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		
		/**
		 * Stays false unless the catch runs, and onPostExecute branches on it alone, since
		 * doInBackground always returns true.
		 */
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				/* First encryption layer */
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				// Sends the shared reference, the row's Line from params[0] and the isGetAppTmp
				// flag from the shared record.
				mapEncF.put("referenceNo", CheckEvisaStatus.asdcvs.getStTmpRef());
				mapEncF.put("Line", params[0]);
				mapEncF.put("isGetAppTmp", CheckEvisaStatus.asdcvs.getStTmpGetAppTmp());
				
				JSONObject jsonEncF = new JSONObject(mapEncF);
				
				// Same two-layer scheme as the contact task: a random IV and salt for the first
				// key, with the result wrapped and encrypted again with the second key.
				byte[] iv = Encrypt.generateIv();
				byte[] salt = Encrypt.generateSalt();
				SecretKey secret = Encrypt.getSecretKey("YOUR_SECRET_KEY", salt);
				String encryptedF = Encrypt.encryptFirst(secret, iv, jsonEncF.toString());
				
				String stIv = Base64.encodeToString(iv, Base64.DEFAULT);
				String stSalt = Base64.encodeToString(salt, Base64.DEFAULT);
				String stIteration = "itrtAd";
				
				/* Second encryption layer */
				SecretKey secret2 = Encrypt.getSecretKey2("YOUR_SECRET_KEY_2");
				
				HashMap<String, String> mapEncS = new HashMap<String, String>();
				mapEncS.put("iv", stIv);
				mapEncS.put("salt", stSalt);
				mapEncS.put("encryptedData", encryptedF);
				mapEncS.put("iteration", stIteration);
				
				JSONObject jsonOb = new JSONObject(mapEncS);
				
				String encryptedS = Encrypt.encryptSecond(secret2, jsonOb.toString());
				
				WebService service = new WebService();
				
				// Unlike the contact request, this one is sent with an empty cookie string.
				String msg = service.executeHttpPostEncrypt(GETAPPTMP_URL, encryptedS, "");
				
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				
				// The outer decryption yields a map whose encryptedData, iv and salt drive the
				// second step below.
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				
				/* decryption second step */
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey("YOUR_SECRET_KEY", bSaltDescr);
				// If anything in the try block throws, such as a JSON key missing, a date in
				// another format or a decryption error, the catch sets the flag, and onPostExecute
				// shows the warning instead of the detail.
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				
				
				JSONObject json = new JSONObject(stDecryptedS);
				 
				 // Each field is a required string; ApplyDate, Status and the others are stored
				 // exactly as received.
				 JSONObject joApptmp  = json.getJSONObject("model");
				 stTmpSurname 		= joApptmp.getString("SurName");
				stTmpMiddleName 	= joApptmp.getString("MiddleName");
				stTmpGivenName 		= joApptmp.getString("GivenName");
				stTmpSex 			= joApptmp.getString("Sex");
				stTmpDOB 			= joApptmp.getString("DOB");
				
				stTmpCountryOfBirth = joApptmp.getString("CountryOfBirth");
				stTmpNationality 	= joApptmp.getString("Nationality");
				
				stTmpResidentAdd 	= joApptmp.getString("ResidentialAddress");
				stPathImgUpdate 	= joApptmp.getString("Photo");
				
				// No separator is added between Path and the prefix, so a Path of "x/" with Photo
				// "p.jpg" ends the URL with "x/Thumbnail_p.jpg".
				stImgUrl 			= UrlConstant.MAIN_URL + "/photos/20110211photos/" + joApptmp.getString("Path") + "Thumbnail_" + joApptmp.getString("Photo");
				
				stTmpPPNo 			= joApptmp.getString("PassportNo");
				stTmpPPIssueDate 	= joApptmp.getString("PassportIssueDate");
				stTmpPPExpireDate 	= joApptmp.getString("PassportExpiryDate");
				stTmpPPCountry 		= joApptmp.getString("PassportCountry");
				
				stTmpEntryDate 		= joApptmp.getString("EntryDate");
				stTmpPortEntry 		= joApptmp.getString("PointOfEntry");
				stTmpVisaType 		= joApptmp.getString("VisaType");
				stTmpModeTravel 	= joApptmp.getString("TravelMode");
				stTmpVehicleNo 		= joApptmp.getString("ArrivalVehicleNo");
				stTmpArrivalTime 	= joApptmp.getString("ArrivalTime");
				
				stTmpAppyDate = joApptmp.getString("ApplyDate");
				stTmpRefNo = joApptmp.getString("ReferenceNo");
				stTmpStatus = joApptmp.getString("Status");
				stTmpPaymentStatus = joApptmp.getString("PaymentStatus");
				
				CheckDetailsMultiStatus.apsdt.setStTmpSurname(stTmpSurname);
				CheckDetailsMultiStatus.apsdt.setStTmpMiddleName(stTmpMiddleName);
				CheckDetailsMultiStatus.apsdt.setStTmpGivenName(stTmpGivenName);
				CheckDetailsMultiStatus.apsdt.setStTmpSex(stTmpSex);
				// The four date fields are converted with the two formats above; the other fields
				// are copied as-is.
				CheckDetailsMultiStatus.apsdt.setStTmpDob(convertDate.format(originalDate.parse(stTmpDOB)));
				CheckDetailsMultiStatus.apsdt.setStTmpCOB(stTmpCountryOfBirth);
				CheckDetailsMultiStatus.apsdt.setStTmpNationality(stTmpNationality);
				CheckDetailsMultiStatus.apsdt.setStTmpResidentAdd(stTmpResidentAdd);
				CheckDetailsMultiStatus.apsdt.setStTmpImgPathUpdate(stPathImgUpdate);
				CheckDetailsMultiStatus.apsdt.setStTmpImagUrl(stImgUrl);
				
				CheckDetailsMultiStatus.apsdt.setStTmpPPNO(stTmpPPNo);
				CheckDetailsMultiStatus.apsdt.setStTmpPPIssue(convertDate.format(originalDate.parse(stTmpPPIssueDate)));
				CheckDetailsMultiStatus.apsdt.setStTmpPPExpire(convertDate.format(originalDate.parse(stTmpPPExpireDate)));
				CheckDetailsMultiStatus.apsdt.setStTmpppCountry(stTmpPPCountry);
				
				CheckDetailsMultiStatus.apsdt.setStTmpEntryDate(convertDate.format(originalDate.parse(stTmpEntryDate)));
				CheckDetailsMultiStatus.apsdt.setStTmpPortEntry(stTmpPortEntry);
				CheckDetailsMultiStatus.apsdt.setStTmpVisaType(stTmpVisaType);
				CheckDetailsMultiStatus.apsdt.setStTmpFlightMode(stTmpModeTravel);
				CheckDetailsMultiStatus.apsdt.setStTmpVehicleNo(stTmpVehicleNo);
				CheckDetailsMultiStatus.apsdt.setStTmpArrivalTime(stTmpArrivalTime);
				
				// Line is taken from the reply, while the value sent in params[0] is kept
				// separately as the selected row.
				CheckDetailsMultiStatus.apsdt.setStLine(joApptmp.getString("Line"));
				CheckDetailsMultiStatus.apsdt.setStRowSeleted(params[0]);
				CheckDetailsMultiStatus.apsdt.setStTmpRef(stTmpRefNo);
				
				CheckDetailsMultiStatus.apsdt.setStTmpApplyDate(stTmpAppyDate);
				CheckDetailsMultiStatus.apsdt.setStStatus(stTmpStatus);
				CheckDetailsMultiStatus.apsdt.setStPaymentStatus(stTmpPaymentStatus);
				
			 
			
			} catch (Exception e) {
				// The same precedence as the contact task: generic text, then no internet, then
				// socket timeout last.
				CHECK_INTERNET_TIME_OUT = true;
				stCheckInternetMessageError = "Sorry, the application could not be loaded. Please try again.";
				// There is no internet connection
				if(WebService.CHECK_INTERNET_CONNECTION){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				// No response from server
				if(WebService.CHECK_SOCKET_TIME_OUT){
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}
			return true;
		}
		@Override
		protected void onPreExecute() {
			// Here the superclass call comes before the dialog, the reverse of the contact task,
			// which has no effect on either.
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckDetailsMultiStatus.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			// Only the flag decides the outcome; on success apsdt already holds the converted
			// detail when the next screen starts.
			if(CHECK_INTERNET_TIME_OUT){
				final Dialog dialog = new Dialog(CheckDetailsMultiStatus.this); 
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				final TextView m = (TextView)dialog.findViewById(R.id.tvMessageCtAlDialog1); 
				TextView t = (TextView)dialog.findViewById(R.id.tvTitleCtAlDailog1);
			    Button cl = (Button)dialog.findViewById(R.id.btnCancelAlD1);
			    Button ok = (Button)dialog.findViewById(R.id.btnOKAlD1);
			    LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.rlmain);
			    t.setText("Warning");
			    m.setText(stCheckInternetMessageError);
			    dialog.show();
			    ok.setText("Ok");
			    cl.setVisibility(View.GONE);
			    
			    // The Ok press vibrates, then closes this screen, so a failed detail fetch returns
			    // the user to the screen before this one.
			    final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			    ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						finish();
						dialog.dismiss();
						
					}
				});
			}else{
				// Finishes before starting CheckEvisaStatusDetail, so this list is not kept on the
				// back stack.
				finish();
				startActivity(new Intent(CheckDetailsMultiStatus.this, CheckEvisaStatusDetail.class));
				
			}

		}
	}
	/*
	 ##########################################################################
	 ########################## End Get Application TMP Details ===============
	 #########################################################################
	*/
	
}
