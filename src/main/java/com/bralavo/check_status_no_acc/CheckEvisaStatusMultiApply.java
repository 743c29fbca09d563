/*
 * Lists the applicants of a multi-applicant eVisa status check, held in the shared
 * CheckEvisaStatus.arrayListStoreData, and lets the user edit, remove or add one, or move on to
 * confirmation. Editing runs AsyncTaskEditRow, which fetches the applicant's full record through a
 * two-layer encrypted request, copies it into the static apsdt and opens the review screen.
 * Removing asks for confirmation, then runs AsyncTaskDeleteRow, which deletes the row on the
 * server, drops it from the shared list and restarts this activity so the list is rebuilt. The
 * next menu item totals every applicant's amount before opening confirmation.
 */
package com.bralavo.check_status_no_acc;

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

import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class CheckEvisaStatusMultiApply extends Activity {
	
	private ListView  lvApplyMulti;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Public and static, so the record filled by AsyncTaskEditRow is still reachable after this
	 * activity finishes; onCreate replaces it with a new empty instance each time the activity is
	 * created.
	 */
	public static AppStoreDatas apsdt;
	private ImageView  mAddMore;
	private ItemAdapter itemAdapter;
	
	public static final String APPTMP_SURNAME_PARAM="SurName";
	public static final String APPTMP_MIDDLENAME_PARAM="MiddleName";
	public static final String APPTMP_GIVENNAME_PARAM="GivenName";
	
	/**
	 * Both endpoints are built from the shared base URL when the class loads.
	 */
	public static final String GETAPPTMP_URL=UrlConstant.MAIN_URL+"/api/app/getAppTmp";
	public static final String DELETE_ROW_APPTMP_URL=UrlConstant.MAIN_URL+"/api/app/deleteAppTmp";
	public AlertSms alertSms = new AlertSms();
	
	/**
	 * Takes two parameters: params[0] is the list position as a string and params[1] is the row's
	 * line value sent to the server.
	 */
	private class AsyncTaskEditRow extends AsyncTask<String, String, Boolean> {
		ProgressDialog pDialog ;
		//Set when the request failed, with a message on the connection or a timeout when WebService reports one.
        private Boolean CHECK_INTERNET_TIME_OUT = false;
        private String stCheckInternetMessageError = null;
		/* VARS AppStote */
		private String stTmpSurname,stTmpMiddleName,stTmpGivenName,stTmpSex,stTmpDOB,stTmpCountryOfBirth;
		private String stTmpNationality,stTmpResidentAdd,stImgUrl;
		private String stTmpPPNo,stTmpPPIssueDate,stTmpPPExpireDate,stTmpPPCountry,stTmpEntryDate;
		private String stTmpPortEntry,stTmpVisaType,stTmpModeTravel;
		private String stTmpVehicleNo,stTmpArrivalTime,stPathImgUpdate;
		/**
		 * Server dates arrive with a time part and are stored as date only, for example
		 * "1990-05-17T00:00:00" becomes "1990-05-17". A date in another format makes parse throw,
		 * which ends in the failure dialog.
		 */
		SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				//HashMap Parameter encryptFirst
				HashMap<String, String> mapEncF = new HashMap<String, String>();
				// The reference number comes from the shared CheckEvisaStatus.asdcvs, so that
				// object must be filled before any row is edited.
				mapEncF.put("referenceNo",CheckEvisaStatus.asdcvs.getStTmpRef());
				mapEncF.put("Line", params[1]);
				mapEncF.put("isGetAppTmp", CheckEvisaStatus.asdcvs.getStTmpGetAppTmp());
				
				//Convert Json parameters encryptFirst
				JSONObject jsonEncF = new JSONObject(mapEncF);
				
				//Encryption generateIv
				byte[] iv = Encrypt.generateIv();
				//Encryption generateSalt
				byte[] salt =  Encrypt.generateSalt();
				//Encryption First secretKey
				SecretKey secret = Encrypt.getSecretKey("YOUR_FIRST_KEY_PASSWORD", salt);
		        String encryptedF=Encrypt.encryptFirst(secret,iv,jsonEncF.toString());
		        /*baseString iv*/
		        String stIv=Base64.encodeToString(iv, Base64.DEFAULT);
		        /*baseString salt*/
		        String stSalt=Base64.encodeToString(salt, Base64.DEFAULT);
		        
		        // The second key is built from a password alone, with no salt or IV passed, unlike
		        // the first.
		        SecretKey secret2 = Encrypt.getSecretKey2("YOUR_SECOND_KEY_PASSWORD");
		        
		        // The outer envelope carries the first layer's IV and salt as Base64 next to the
		        // ciphertext, and the whole envelope is then encrypted with the second key.
		        HashMap<String, String> mapEncS=new HashMap<String, String>();
				mapEncS.put("iv",stIv);
				mapEncS.put("salt",stSalt);
				mapEncS.put("encryptedData",encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb=new JSONObject(mapEncS);
				String encryptedS=Encrypt.encryptSecond(secret2, jsonOb.toString());
				WebService service = new WebService();
				String msg = service.executeHttpPostEncrypt(GETAPPTMP_URL, encryptedS,"");
				
				//Deccryption To Json
				String stDecryptedF=Encrypt.decryptFirst(secret2, msg);
				//Deccryption convert to map
				HashMap<String,String> stConvertToMap=Encrypt.convertToHashMap(stDecryptedF);
				//get value First Encrypt  EncryptedData, iv, salt 
				String stWBDecryptedS   		= stConvertToMap.get("encryptedData");// string  encryptedData
				String stDecIv 					= stConvertToMap.get("iv");
				String stDecSalt				= stConvertToMap.get("salt");
				//convert 64basestring  to bytes
				byte[] bIvDecr  				= Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr   			= Base64.decode(stDecSalt, Base64.DEFAULT);
				//Decryption secretKey
				SecretKey secret2Decr = Encrypt.getSecretKey("YOUR_FIRST_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS=Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				//Create Json
				JSONObject json=new JSONObject(stDecryptedS);
				
				// getString throws if any listed key is missing from "model", which sends the
				// whole load to the catch block, so no partial record reaches apsdt.
				JSONObject joApptmp=json.getJSONObject("model");
				
				//Parse Json
				stTmpSurname	    		=  joApptmp.getString(CheckEvisaStatusMultiApply.APPTMP_SURNAME_PARAM);
				stTmpMiddleName				=  joApptmp.getString(CheckEvisaStatusMultiApply.APPTMP_MIDDLENAME_PARAM);
				stTmpGivenName				=  joApptmp.getString(CheckEvisaStatusMultiApply.APPTMP_GIVENNAME_PARAM);
				stTmpSex	  				=  joApptmp.getString("Sex");
				stTmpDOB	   				=  joApptmp.getString("DOB");
				stTmpCountryOfBirth			=  joApptmp.getString("CountryOfBirth");
				stTmpNationality 			=  joApptmp.getString("Nationality");
				stTmpResidentAdd 			=  joApptmp.getString("ResidentialAddress");
				stPathImgUpdate =  joApptmp.getString("Photo");
				// Thumbnail address is the base URL, a fixed folder, the record's Path, then
				// "Thumbnail_" plus the Photo name; for Path "a/" and Photo "p.jpg" it ends in
				// "a/Thumbnail_p.jpg".
				stImgUrl 					= UrlConstant.MAIN_URL+"/photos/20110211photos/"+joApptmp.getString("Path")+"Thumbnail_"+joApptmp.getString("Photo");
				// Synchronous load, allowed here because doInBackground runs off the UI thread; it
				// uses the same options as the list thumbnails.
				Bitmap imgBitmap			= imageLoader.loadImageSync(stImgUrl, options);
				stTmpPPNo 	 				=  joApptmp.getString("PassportNo");
				stTmpPPIssueDate 			=  joApptmp.getString("PassportIssueDate");	
				stTmpPPExpireDate    		=  joApptmp.getString("PassportExpiryDate");
				stTmpPPCountry 				=  joApptmp.getString("PassportCountry");
				stTmpEntryDate 				=  joApptmp.getString("EntryDate");
				stTmpPortEntry 				=  joApptmp.getString("PointOfEntry");
				stTmpVisaType 				=  joApptmp.getString("VisaType");
				stTmpModeTravel	    		=  joApptmp.getString("TravelMode");
				stTmpVehicleNo 				=  joApptmp.getString("ArrivalVehicleNo");
				stTmpArrivalTime 			= joApptmp.getString("ArrivalTime");
				
				
				/*END Parse datatamp */
				apsdt.setStTmpSurname(stTmpSurname);
				apsdt.setStTmpMiddleName(stTmpMiddleName);
				apsdt.setStTmpGivenName(stTmpGivenName);
				apsdt.setStTmpSex(stTmpSex);
				apsdt.setStTmpDob(convertDate.format(originalDate.parse(stTmpDOB)));
				apsdt.setStTmpCOB(stTmpCountryOfBirth);
				apsdt.setStTmpNationality(stTmpNationality);
				// A JSON null read through getString comes back as the text "null", so it is
				// stored as an empty string instead; the optional fields below get the same
				// treatment.
				apsdt.setStTmpResidentAdd("null".equals(stTmpResidentAdd)?"":stTmpResidentAdd);
				apsdt.setBmImage(imgBitmap);
				apsdt.setStTmpImgPathUpdate(stPathImgUpdate);
				apsdt.setStTmpImagUrl(stImgUrl);
				apsdt.setStTmpPPNO(stTmpPPNo);
				apsdt.setStTmpPPIssue(convertDate.format(originalDate.parse(stTmpPPIssueDate)));
				apsdt.setStTmpPPExpire(convertDate.format(originalDate.parse(stTmpPPExpireDate)));
				apsdt.setStTmpppCountry(stTmpPPCountry);
				apsdt.setStTmpEntryDate(convertDate.format(originalDate.parse(stTmpEntryDate)));
				apsdt.setStTmpPortEntry(stTmpPortEntry);
				apsdt.setStTmpVisaType(stTmpVisaType);
				apsdt.setStTmpFlightMode("null".equals(stTmpModeTravel)?"":stTmpModeTravel);
				apsdt.setStTmpVehicleNo("null".equals(stTmpVehicleNo)?"":stTmpVehicleNo);
				apsdt.setStTmpArrivalTime("null".equals(stTmpArrivalTime)?"":stTmpArrivalTime);
				apsdt.setStLine(joApptmp.getString("Line"));
				// Keeps the list position of the row being edited alongside its data.
				apsdt.setStRowSeleted(params[0]);
			}
			catch (Exception e) {	
			// Any exception sets the generic failure message first; a WebService connection flag
			// then replaces it, and the timeout flag is checked last, so its message wins when
			// both are set.
			CHECK_INTERNET_TIME_OUT = true;
			stCheckInternetMessageError = "Sorry, the applicant could not be loaded. Please try again.";
			if( WebService.CHECK_INTERNET_CONNECTION){
				//No internet connection
				CHECK_INTERNET_TIME_OUT =  WebService.CHECK_INTERNET_CONNECTION; 
				//Message for the warning dialog
				stCheckInternetMessageError = "Please check your internet connection.";  
				}
				if(WebService.CHECK_SOCKET_TIME_OUT){
				//Server could not be reached in time
				CHECK_INTERNET_TIME_OUT =  WebService.CHECK_SOCKET_TIME_OUT; 
				//Message for the warning dialog
				stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
			}
			
			}
			// Always returns true. onPostExecute ignores the result and branches on
			// CHECK_INTERNET_TIME_OUT alone, which every failure sets.
			return true;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the screen stays blocked until the request ends.
			pDialog = new ProgressDialog(CheckEvisaStatusMultiApply.this);
	        pDialog.setMessage("Loading...");
	        pDialog.setCancelable(false);
	        pDialog.show();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
	    // On failure a warning dialog with one OK button is shown, and OK closes this activity.
	    if ( CHECK_INTERNET_TIME_OUT ){
				final Dialog dialog = new Dialog(CheckEvisaStatusMultiApply.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_alert_sms);
				dialog.setCancelable(false);
				TextView m=(TextView) dialog.findViewById(R.id.tvMessageCtAlDialog1);
				TextView t=(TextView) dialog.findViewById(R.id.tvTitleCtAlDailog1);
				Button  cl=(Button) dialog.findViewById(R.id.btnCancelAlD1);
				Button  ok=(Button) dialog.findViewById(R.id.btnOKAlD1);
				LinearLayout layout=(LinearLayout) dialog.findViewById(R.id.rlmain);
				t.setText("Warning");
				m.setText(stCheckInternetMessageError);
				dialog.show();
				ok.setText("Ok");
				cl.setVisibility(View.GONE);
				final Vibrator vib=(Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vib.vibrate(20);
						//Close Activity
						CheckEvisaStatusMultiApply.this.finish();
						dialog.dismiss();
					}
				});
	    	}
	    else{
	    	// The review screen is opened only when the record was fully copied into apsdt.
	    	CheckEvisaStatusMultiApply.this.finish();
	    	CheckEvisaStatusMultiApply.this.startActivity(new Intent(CheckEvisaStatusMultiApply.this,CheckEvisaStatusReview.class));
	    }
			
		}
		
	}
	/* AsyncTask method  delete records */
	private class AsyncTaskDeleteRow extends AsyncTask<String, String, Boolean>{
		
		/**
		 * Holds the message shown in the toast when the delete fails, either the server's text or
		 * a fixed fallback.
		 */
		private String stMessEr;
		private ProgressDialog pDialog ;
		@Override
		protected Boolean doInBackground(String... params) {
			// A reply with success false, a failed request or a failed decryption reports an error.
			Boolean  check = true ;
			try{
				WebService service = new WebService();
				HashMap<String, String> mapParamsDeleteRow = new HashMap<String, String>();
				// The delete request goes through the same two encryption layers as the edit
				// request, and its reply is unwrapped the same way.
				mapParamsDeleteRow.put("ReferenceNo",CheckEvisaStatus.asdcvs.getStTmpRef());
				mapParamsDeleteRow.put("Line",params[1]);
				JSONObject jsonEncF = new JSONObject(mapParamsDeleteRow);
				//Encrypt first
				//Encryption generateIv
				byte[] iv = Encrypt.generateIv();
				//Encryption generateSalt
				byte[] salt =  Encrypt.generateSalt();
				//Encryption First secretKey
				SecretKey secret = Encrypt.getSecretKey("YOUR_FIRST_KEY_PASSWORD", salt);
		        String encryptedF=Encrypt.encryptFirst(secret,iv,jsonEncF.toString());
		        /*baseString iv*/
		        String stIv=Base64.encodeToString(iv, Base64.DEFAULT);
		        /*baseString salt*/
		        String stSalt=Base64.encodeToString(salt, Base64.DEFAULT);
		        
		        SecretKey secret2 = Encrypt.getSecretKey2("YOUR_SECOND_KEY_PASSWORD");
		        
		        HashMap<String, String> mapEncS=new HashMap<String, String>();
				mapEncS.put("iv",stIv);
				mapEncS.put("salt",stSalt);
				mapEncS.put("encryptedData",encryptedF);
				mapEncS.put("iteration", "itrtAd");
				JSONObject jsonOb=new JSONObject(mapEncS);
				String encryptedS=Encrypt.encryptSecond(secret2, jsonOb.toString());
				String msg = service.executeHttpPostEncrypt(DELETE_ROW_APPTMP_URL, encryptedS,"");
				
				String stDecryptedF=Encrypt.decryptFirst(secret2, msg);
				//Deccryption convert to map
				HashMap<String,String> stConvertToMap=Encrypt.convertToHashMap(stDecryptedF);
				//get value First Encrypt  EncryptedData, iv, salt 
				String stWBDecryptedS   		= stConvertToMap.get("encryptedData");// string  encryptedData
				String stDecIv 					= stConvertToMap.get("iv");
				String stDecSalt				= stConvertToMap.get("salt");
				//convert 64basestring  to bytes
				byte[] bIvDecr  				= Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr   			= Base64.decode(stDecSalt, Base64.DEFAULT);
				//Decryption secretKey
				SecretKey secret2Decr = Encrypt.getSecretKey("YOUR_FIRST_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS=Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
				//Create Json
				JSONObject json=new JSONObject(stDecryptedS);
				// The local list entry is removed only after the server reports success, by the
				// index passed as params[0], so that index must still match the shared list.
				if(json.getBoolean("success") && json!=null){
					
					// Remove the row locally once the server removed it.
					CheckEvisaStatus.arrayListStoreData.remove(Integer.parseInt(params[0]));
				 }
				else { 
					// On a refused delete the server's own message is shown to the user.
					stMessEr = json.getString("message");
					check = false ;
				}
				//END WEBSERVICE
			}
			catch (Exception e) {
				e.printStackTrace();
				stMessEr = "Sorry, the applicant could not be removed. Please try again.";
				check = false;
			}
		
			return check;
		}
		
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(CheckEvisaStatusMultiApply.this);
	        pDialog.setMessage("Loading...");
	        pDialog.setCancelable(false);
	        pDialog.show();
			
		}
		protected void onPostExecute(Boolean result) {
			pDialog.dismiss();
			super.onPostExecute(result);
			// Restarting with the same intent makes onCreate refill the adapter from the shared
			// list, which now lacks the deleted row.
			if(result ){
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
			else{
				Toast.makeText(getApplicationContext(),stMessEr, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	/**
	 * Builds a two-button confirmation dialog; position and line are kept for the positive button,
	 * which starts AsyncTaskDeleteRow with them, while the negative button only closes the dialog.
	 */
	public void showDialogComfirm(Context context, String title, 
        String message, String stBtnPositive, String stBtnNagative,final String  position,final String line) {
		 // The field is replaced on every call, so it always refers to the most recent
		 // confirmation dialog.
		 dialogComfirm = new Dialog(context);
		 dialogComfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     dialogComfirm.setContentView(R.layout.confirm_dialog_box);
	     dialogComfirm.setCancelable(false);
	     TextView view_title=(TextView) dialogComfirm.findViewById(R.id.title);
	     TextView view_message=(TextView) dialogComfirm.findViewById(R.id.message);
	     View btn_positive =  dialogComfirm.findViewById(R.id.btn_positive);
	     View btn_negative =  dialogComfirm.findViewById(R.id.btn_negative);
	     TextView text_btn_cancel=(TextView) dialogComfirm.findViewById(R.id.btn_cancel);
	     TextView text_btn_ok=(TextView) dialogComfirm.findViewById(R.id.btn_ok);
	     
		 text_btn_cancel.setText(stBtnNagative);
	     text_btn_ok.setText(stBtnPositive);
	     view_title.setText(title);
	     view_message .setText(message);
	     vib =(Vibrator)context.getSystemService(VIBRATOR_SERVICE);
	     btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(20);
					dialogComfirm.dismiss();
					dialogComfirm.cancel();
					//delete row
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
	/**Show an alert dialog
	 * @param title -Title is the dialog
	 * @param sms -messager
	 */
	public void showDialog(String title,String sms){
		// Delegates to AlertSms with a single OK button and no handler of its own.
		alertSms.ShowAlertSms(this, title, sms,  "OK", null, true,false);
	}
	public Dialog dialogComfirm;
	public View 	btn_positive,btn_negative;
	public Vibrator vib ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_parent_multi_apply);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		imageLoader = ImageLoader.getInstance();
		// The bundled profile image stands in while a thumbnail loads, when the URL is empty and
		// when loading fails; images are cached in memory and on disk until onDestroy clears them.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.raw.image_profile)
				.showImageForEmptyUri(R.raw.image_profile)
				.showImageOnFail(R.raw.image_profile)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		itemAdapter = new ItemAdapter(getApplicationContext(), 0);
		apsdt = new AppStoreDatas();
		mAddMore = (ImageView) findViewById(R.id.imv_addMore);
		lvApplyMulti = (ListView) findViewById(R.id.lv_add_multi_appy);
		lvApplyMulti.refreshDrawableState();
		// The adapter copies the shared list's entries into its own list when the activity is
		// created, so later changes to the shared list show only after the activity is recreated.
		itemAdapter.addAll(CheckEvisaStatus.arrayListStoreData);
		lvApplyMulti.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();
		mAddMore.setOnClickListener(new OnClickListenerMAddMore());
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.multi_apply, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch(item.getItemId()){
		// The up button returns to one of two screens, chosen by the review flag on the shared
		// asdcvs.
		case android.R.id.home:
			//Finish Current Activity
			finish();
			if(!CheckEvisaStatus.asdcvs.getBooleanReview()){
			startActivity(new Intent(this,CheckDetailsMultiStatus.class));
			}
			else{
			startActivity(new Intent(this, CheckEvisaStatus.class));
			}
			break;
		case R.id.next:
			
			// Every applicant's amount is added up and stored as text on the shared asdcvs for the
			// confirmation screen; for two applicants with "50" each it stores "100". Each amount
			// must be a decimal integer string, or parseInt throws.
			CheckEvisaStatus.asdcvs.setStIfUpdateContact("multiapply");
			int totalAmount=0;
			/* Calucated total Amount */
			for(int i=0; i<CheckEvisaStatus.arrayListStoreData.size();i++){
				AppStoreDatas aps=CheckEvisaStatus.arrayListStoreData.get(i);
				totalAmount += Integer.parseInt(aps.getStTmpAmount());
			}
			CheckEvisaStatus.asdcvs.setStTmpAmount(Integer.toString(totalAmount));
			startActivity(new Intent(this,CheckEvisaStatusConfirm.class));
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Shows one applicant per row with a thumbnail, names and passport number, plus delete and
	 * edit controls bound to that row's position.
	 */
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		
		private class ViewHolder{
			ImageView imgThumb;
			TextView surname,givenName,passportNo;
			View imgDelete , imgDetail ;
		};
		
		private ViewHolder  holder;
		
		public ItemAdapter( Context context, int resource) {
			super( context, resource);
		}
		
		public int getCountRecord(){
			return this.getCount();
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled row views keep their holder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				view=getLayoutInflater().inflate(R.layout.layout_item_list_multiapply, parent, false);
				holder = new ViewHolder();
				holder.imgThumb = (ImageView) view.findViewById(R.id.img_multi);
				holder.surname = (TextView) view.findViewById(R.id.tv_surname1);
				holder.givenName = (TextView) view.findViewById(R.id.tv_givenname1);
				holder.passportNo = (TextView) view.findViewById(R.id.tv_passport_number);
				holder.imgDelete = (View) view.findViewById(R.id.img_delete);
				holder.imgDetail = (View) view.findViewById(R.id.img_edit);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			imageLoader.displayImage(getItem(position).getStTmpImagUrl(), holder.imgThumb, options);
			holder.surname.setText(getItem(position).getStTmpSurname());
			holder.givenName.setText(getItem(position).getStTmpGivenName());
			holder.passportNo.setText(getItem(position).getStTmpPPNO());

			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// At least one applicant must remain: with a single row, delete shows an
					// information dialog instead of the confirmation.
					if (getCountRecord() > 1) {
						String sms_confirm_remove = getResources().getString(R.string.sms_confirm_remove_item);
						// The position is passed as a string because AsyncTaskDeleteRow parses it
						// back to an index into the shared list.
						showDialogComfirm(CheckEvisaStatusMultiApply.this,"Remove", sms_confirm_remove, "OK", "Cancel",position+"",getItem(position).getStLine());
						
					} else {
						String title = getResources().getString(R.string.title_info_worning_remove);
						String sms_content = getResources().getString(R.string.sms_info_worning_remove);
						showDialog(title, sms_content);
					}
				}
			});
			holder.imgDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the image-path update flag on apsdt before the record is reloaded for
					// editing.
					apsdt.setBTmpImgPathUpdateV3(false);
					new AsyncTaskEditRow().execute(Integer.toString(position),getItem(position).getStLine());
						
				}
			});
			return view;
		}

	}

	public class OnClickListenerMAddMore implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Adding is refused once the list holds 9 rows.
			if (lvApplyMulti.getCount() == 9 ) {
				Toast.makeText(getApplicationContext(),"Sorry, you can't add more", Toast.LENGTH_SHORT).show();
			} else {
				// This activity finishes and step 1 opens with the add-more flag set on apsdt.
				finish();
				apsdt.setBAddMoreMultiApply(true);
				apsdt.setBTmpImgPathUpdateV3(false);
				startActivity(new Intent(CheckEvisaStatusMultiApply.this,CheckEvisaStatusStep1.class));
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both image caches are emptied whenever the activity is destroyed, including the restart
		// that follows a delete.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
