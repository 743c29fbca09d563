/*
 * Runs the second step of an application form. It collects a passport number, issue and expiry
 * dates, a country of issue and a cropped photo. The values are kept in the static
 * First.asdconinf: setBinder copies them into the views during onCreate, and storeDataStep2 writes
 * them back on every onStop, so the step survives leaving and coming back. A photo goes from
 * selectOptionDialog to the camera or gallery, through onActivityResult to performCrop, and back
 * into onActivityResult, which saves, decodes, shows and base64-encodes it. verifyToNext opens
 * Step3 only after validateFields passes.
 */
package com.bralavo.apply_no_acc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.GetAge;
import com.bralavo.R;
import com.bralavo.tool.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.jsoup.helper.StringUtil;

public class Step2 extends FragmentActivity { 
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; both the camera and
	 * the gallery result lead to a crop request that comes back under CROP_FROM_CAMERA.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;
	public static final int SCALE_IMAGE_WIDTH = 132;
	public static final int SCALE_IMAGE_HEIGHT = 170;
	/**
	 * Tags on imgUpload: validateFields treats DEFAULT_TAG_NAME as no photo chosen, and a finished
	 * crop or a restored bitmap switches the tag to NEW_TAG_NAME.
	 */
	public static final String DEFAULT_TAG_NAME  = "DefaultImage";
	public static final String NEW_TAG_NAME  = "NewImage";

	/**
	 * Button text that counts as no date chosen; setBinder and validateFields compare against it
	 * ignoring case.
	 */
	public static final String PASSPORT_DATE_TEXT = "Select"; 
	private EditText txtPassportNumber;
	
	/**
	 * Static so the static date-picker fragments can reach the buttons; they point at the views of
	 * the most recently created instance.
	 */
	private  static Button btn_ppIssueDate;
	private  static Button btn_ppExpireDate; 
	
	private  TextView txtCountryIssue;
	ArrayAdapter<CharSequence> adapter_spn_count;
	
	private ImageView imgUpload;
	private String passportNumber;
	private String ppIssueDate;
	private String ppExpiryDate;
	/**
	 * Spinner item that counts as no country chosen, compared ignoring case after trimming.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select"; 
	/**
	 * Set only by CountryIssueSpinner, then read by validateFields and saved by storeDataStep2.
	 */
	private String countryIssue;
	private String encodedImage;
	private Spinner spnCountryIssue;
	
	public AlertSms alertSms = new AlertSms();
	/**
	 * Path of the current photo; it is rewritten several times during a crop result and ends as
	 * the absolute path of the timestamped file on external storage.
	 */
	private String selectedImagePath="";
	/**
	 * Set by the gallery branch; while true, a crop result takes its path from getRealPathFromURI.
	 */
	boolean GallaryPhotoSelected = false; 

	/**
	 * Uri handed between the steps of the photo flow: the camera target file, then the gallery or
	 * crop result, then the temporary copy that is deleted at the end of a crop result.
	 */
	private Uri mImageCaptureUri;

	/**
	 * Last bitmap returned by a crop; storeDataStep2 re-encodes it as base64 JPEG on each onStop.
	 */
	private Bitmap scaleImage ;
	
	/**
	 * Date the issue picker opens on: today from onCreate, then the last accepted pick; the month
	 * is zero-based as in Calendar.
	 */
	private static int Issyy;
	private static int Issmm;
	private static int Issdd;
	
	/**
	 * Date the expiry picker opens on, kept the same way as the issue fields.
	 */
	private static int Exyy;
	private static int Exmm;
	private static int Exdd;
	
	
	/**
	 * Holds the crop result path from before selectedImagePath is replaced by the timestamped file
	 * path.
	 */
	public static String Finalmedia = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Window features must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_app_frm2);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Resets the static picker start dates to today on every creation, so a restored date
		// string does not change where the pickers open.
		getCurrentDateIssue();
		getCurrentDateExpire();
		
		txtPassportNumber = (EditText) findViewById(R.id.txt_passport_number);
		btn_ppIssueDate = (Button) findViewById(R.id.btn_ppIssueDate);
		btn_ppExpireDate = (Button) findViewById(R.id.btn_ppExpireDate);
		txtCountryIssue = (TextView) findViewById(R.id.txt_country_issue);
				
		spnCountryIssue = (Spinner) findViewById(R.id.spn_countryOfIssue);

		adapter_spn_count = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_count.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountryIssue.setAdapter(adapter_spn_count);
				
		imgUpload = (ImageView) findViewById(R.id.image_upload);
		imgUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectOptionDialog();
				
			}
		});

		spnCountryIssue.setOnItemSelectedListener(new CountryIssueSpinner());
		
		// Runs last because it needs the views, the adapter and the spinner listener to be in
		// place.
		setBinder();
		 
	} 
	
	/**
	 * Restores this step from First.asdconinf; a null value, or one equal to the placeholder text,
	 * leaves the layout default in place.
	 */
	public void setBinder(){
		
		if (First.asdconinf.getBmImage()!=null){
			

			imgUpload.setImageBitmap(First.asdconinf.getBmImage());
			 imgUpload.setTag(NEW_TAG_NAME);
		}
		txtPassportNumber.setText(First.asdconinf.getStTmpPPNO());
		if(First.asdconinf.getStTmpPPIssue()!=null && !First.asdconinf.getStTmpPPIssue().equalsIgnoreCase(PASSPORT_DATE_TEXT)){
			btn_ppIssueDate.setText(First.asdconinf.getStTmpPPIssue());
			
		}
		
		if(First.asdconinf.getStTmpPPExpire()!=null && !First.asdconinf.getStTmpPPExpire().equalsIgnoreCase(PASSPORT_DATE_TEXT)){
			btn_ppExpireDate.setText(First.asdconinf.getStTmpPPExpire());
			
		}
		
		if(First.asdconinf.getStTmpPPCountry()!=null && !First.asdconinf.getStTmpPPCountry().equalsIgnoreCase(ADD_COUNTRY_TEXT)){
			
			// There is no break, so if the list holds duplicate entries the last match is
			// selected.
			for (int i = 0; i < adapter_spn_count.getCount(); i++) {
				
				if (First.asdconinf.getStTmpPPCountry().equals(adapter_spn_count.getItem(i).toString())) {
					spnCountryIssue.setSelection(i);
				}
			}
		}	
		
	}
	
	/**
	 * Item 0 starts the camera, with a new empty file on external storage as its target; item 1
	 * opens a content chooser for any image. Both results arrive in onActivityResult.
	 */
	private void selectOptionDialog(){
		final String[] items             = new String[]{"Take from camera", "Select from gallery"};
		ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
		AlertDialog.Builder builder     = new AlertDialog.Builder(this);

		builder.setTitle("Select Image");
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) { //pick from camera
				if (item == 0) {
					
					String state = Environment.getExternalStorageState();

			        // The camera branch needs mounted external storage because the target file
			        // lives there; otherwise it only shows a message with the storage state.
			        if (Environment.MEDIA_MOUNTED.equals(state)) {

							Intent intent     = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							// The millisecond timestamp gives each capture its own file name.
							String FinalImgPath = Environment.getExternalStorageDirectory().getPath()+File.separatorChar+System.currentTimeMillis()+".jpg";
							File file       = new File(FinalImgPath);
							Log.i("TAG", "Final  path"+FinalImgPath);

							try {
								// A failure to create the file is only logged, and the Uri is
								// still built from the path.
								if (!file.exists()) {
									file.getParentFile().mkdirs();
									file.createNewFile();
								}
							} catch (IOException e) {
								Log.e("TAG", "Could not create file.", e);
							}
							// Kept in the field because onActivityResult reads it when the camera
							// returns, possibly with no data.
							mImageCaptureUri = Uri.fromFile(file);
							
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
							
							
						
							// take_photo builds its own capture intent from mImageCaptureUri.
							take_photo();


			        }
			        else {
					    new AlertDialog.Builder(Step2.this)
					    	.setMessage("External Storeage (SD Card) is required.\n\nCurrent state: " + state)
					    	.setCancelable(true).create().show();
			        }
				}
				else { //pick from file
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		} );

		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Sends mImageCaptureUri to the crop intent, or the Uri from UriUtil.getImageUrlWithAuthority
	 * when that is non-null. The result comes back under CROP_FROM_CAMERA, where the bitmap is
	 * read from the extras under "data". If no app handles the intent, a toast appears and the
	 * photo flow stops there.
	 */
	private void performCrop(){
		 
    	//take care of exceptions
    	try {
    		Uri uri_app=null;
    		 
    		//call the standard crop action intent (the user device may not support it)
    		Intent cropIntent = new Intent("com.android.camera.action.CROP");
    		//indicate image type and Uri
    		 uri_app = UriUtil.getImageUrlWithAuthority(this, mImageCaptureUri);

    		 if (uri_app!=null) {

			   	  // Replaces the field so that later steps see the same Uri the crop received.
			   	  mImageCaptureUri = uri_app; 
    		  } 
    		cropIntent.setDataAndType(mImageCaptureUri, "image/*");
    		//set crop properties
    		cropIntent.putExtra("crop", "true");
    		//indicate aspect of desired crop
    		cropIntent.putExtra("aspectX", 2);
    		cropIntent.putExtra("aspectY", 2);

    		//indicate output X and Y
    		cropIntent.putExtra("outputX", 400);
    		cropIntent.putExtra("outputY", 350);

    		//retrieve data on return
    		cropIntent.putExtra("return-data", true);
    		
    		//start the activity - we handle returning in onActivityResult
            startActivityForResult( cropIntent, CROP_FROM_CAMERA );
    	}
    	//respond to users whose devices do not support the crop action
    	catch(ActivityNotFoundException anfe){
    		Toast toast = Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT);
    		toast.show();
    	}
    }
	
	/**
	 * Asks the camera to write straight into mImageCaptureUri; if no camera app is found, a toast
	 * is shown instead.
	 */
	protected void take_photo() {
		try {
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, PICK_FROM_CAMERA );
		} catch (ActivityNotFoundException anfe) {
			
			Toast toast = Toast.makeText(this, "This device doesn't support the camera action!", Toast.LENGTH_SHORT);
			toast.show();
		}
        
      }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	 
		// Any result other than RESULT_OK, such as a cancel, is ignored and leaves the previous
		// photo in place.
		if(resultCode != RESULT_OK) 
			return;
		
		switch(requestCode){
			 
			case PICK_FROM_CAMERA:
				
				// With EXTRA_OUTPUT the camera writes the photo to mImageCaptureUri and may hand back no data.
				if (data != null && data.getData() != null) mImageCaptureUri = data.getData();
										
				// Camera and gallery Uris both pass through UriUtil.getCorrectUriImageRotation
				// before the crop.
				mImageCaptureUri = UriUtil.getCorrectUriImageRotation(this, mImageCaptureUri);
					
		    	  performCrop();
			    break;

			case CROP_FROM_CAMERA:
				
		        // The photo comes from the extras under "data" when the crop returned extras,
		        // otherwise from the Uri the crop returned.
		        Bitmap photo = null;
		        
		        Bundle extras = data.getExtras();
		        
		        if (extras != null) {	           
		        	
		        	Log.i("TAG", "Inside Extra "+selectedImagePath);
		        	photo = extras.getParcelable("data");
		        	scaleImage = photo;
		        	
		        }else{
		        	
		        	mImageCaptureUri = data.getData();	
		        	try {	        		
		        		// A load failure leaves photo null, which ends in the "Content photo is
		        		// null" toast below.
		        		photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
		        		scaleImage = photo;
		        		
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	
		        }
		        
		        // Saves photo through UriUtil into a temporary file; its path becomes
		        // selectedImagePath, and the file is deleted at the end of this case.
		        if (mImageCaptureUri!=null) {
			   	  
		        	mImageCaptureUri = UriUtil.writeToTempImageAndGetPathUri(this, photo);
			    	selectedImagePath = mImageCaptureUri.getPath(); 
			    	 
			      }
		        else{
		        	Log.i(">>>>>",""+selectedImagePath);
		        }
		        
		        Log.i("TAG", "After Crop selectedImagePath "+selectedImagePath);
	         	
		        if(GallaryPhotoSelected){
		        	
		        	  selectedImagePath = getRealPathFromURI(mImageCaptureUri); 
		        	  Log.i("TAG", "Absolute Path "+selectedImagePath);
		        	 GallaryPhotoSelected=true;
		        }
		        
		        // Finalmedia keeps this path before selectedImagePath becomes the timestamped file
		        // below.
		        Finalmedia = selectedImagePath;
		         	    
			    // Writes photo to a new timestamped file at the top of external storage, then
			    // reloads it through decodeFile, so the view shows the stored copy with EXIF
			    // rotation applied.
			    if(photo!=null){ 
			     
			     //get the current system time
			     selectedImagePath  = String.valueOf(System.currentTimeMillis())+".jpg";
			     Log.i("TAG", "new selectedImagePath before file "+selectedImagePath);
			     //block to create the file and get a path to it
			     File imageFile =new File(Environment.getExternalStorageDirectory(),selectedImagePath);
			     
			     try{
			    	 imageFile.createNewFile();
			         FileOutputStream fos = new FileOutputStream(imageFile);
				     photo.compress(Bitmap.CompressFormat.PNG,85, fos); 
				     fos.close();
				        
			     }
			     catch (IOException e){
			    	 // A write failure only shows a toast, and decodeFile then reads a missing or
			    	 // partial file and may return null.
			    	 Toast.makeText(this, "Sorry, Camera Crashed-Please Report as Crash A.", Toast.LENGTH_LONG).show();
			    }
			     
			     //update the path    
			     selectedImagePath=Environment.getExternalStorageDirectory()+"/"+selectedImagePath;
			     Log.i("TAG", "After File Created  "+selectedImagePath);
				Bitmap bm =  decodeFile(selectedImagePath);
				imgUpload.setImageBitmap(bm );	
				
				// Stores the crop bitmap as base64 JPEG at quality 85. The setBmImage just below
				// then replaces the bitmap with the decoded file copy, while the base64 text still
				// comes from scaleImage.
				if(scaleImage!=null){
					  
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
			            scaleImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			            byte[] imageBytes = baos.toByteArray();
			            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);  
			            First.asdconinf.setStTmpImgPath(encodedImage);
			            First.asdconinf.setBmImage(scaleImage);
			            
			        }
				First.asdconinf.setFile(imageFile);
				First.asdconinf.setBmImage(bm);

			    imgUpload.setImageBitmap(bm);  
			    // This tag is what lets validateFields accept the photo.
			    imgUpload.setTag(NEW_TAG_NAME);
			      
		    } else{
			     Toast.makeText(this, "Content photo is null", Toast.LENGTH_LONG).show();
		    }
				
			// Deletes the temporary file behind mImageCaptureUri; this runs even when photo was
			// null.
			if (mImageCaptureUri!=null) {    
				
				if(mImageCaptureUri.getPath()!=null){
				File imgTmpResultUri = new File(mImageCaptureUri.getPath());
				  
					if (imgTmpResultUri.exists()) {
						imgTmpResultUri.delete();
					} 
				}
			    
		    } 
				
			break;
	    	//handle result of picking photo from gallery (cropped by users device)
			case PICK_FROM_FILE:
				//get the uri and send a new intent to the crop action for this image

				mImageCaptureUri = data.getData();

				mImageCaptureUri = UriUtil.getCorrectUriImageRotation(this, mImageCaptureUri);
				// Marks the flow as a gallery pick so the crop result uses getRealPathFromURI.
				GallaryPhotoSelected = true;
					
		    	performCrop();
			   
				break;
			}  
    } 
	 

	/**
	 * Decodes image and rotates it according to its EXIF orientation
	 */
	public static Bitmap decodeFile(String filepath)  {
		// A null path returns null without touching the file system.
		if(filepath==null){
			return null;
			
		}else{
		
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			int scale = 1;

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize 1 decodes at full resolution; the bounds-only options in o are not
			// passed to any decode.
			o2.inSampleSize = scale;
			
			Bitmap source= BitmapFactory.decodeFile( filepath, o2 );
			// Any failure while decoding or reading EXIF falls into the empty catch and gives
			// null.
			ExifInterface exif = new  ExifInterface(filepath);
			
			 
			int rotation =  exif.getAttributeInt( ExifInterface.TAG_ORIENTATION,
			                  ExifInterface.ORIENTATION_NORMAL );
		
			Log.e("ExifInteface .........", "rotation =" + rotation);
			
			Log.e("orientation",  ""+rotation);
			Matrix matrix = new Matrix();

			// Only the 90, 180 and 270 rotation values turn the bitmap, through a rotated copy;
			// for example, a 400 by 350 bitmap tagged ROTATE_90 comes back 350 by 400. Normal,
			// mirrored or unknown values return it as decoded.
			if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {

				matrix.postRotate(180);
				Log.e("in orientation", ""+rotation);
				source =  Bitmap.createBitmap(source, 0,0,source.getWidth(),source.getHeight(), matrix,  true);
			} else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {

				matrix.postRotate(90);
				Log.e("in orientation", ""+rotation); 
				source =  Bitmap.createBitmap(source, 0,0,source.getWidth(),source.getHeight(), matrix,  true);
			}
			else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {

				matrix.postRotate(270);
				Log.e("in orientation", ""+rotation);
				source =  Bitmap.createBitmap(source, 0,0,source.getWidth(),source.getHeight(), matrix,  true);
			}

			return source;
			
		} catch (Exception e) {

		}
		return null;
		
	}
	}
	
	/**
	 * A URI that no provider answers gives its own path. An empty cursor makes getString throw.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Looks up the DATA column of the media row behind the Uri through managedQuery and
		// returns the value from the first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) return contentUri.getPath();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}	 
	
	/**
	 * Two-digit form used for the date text: 3 gives "03", 12 stays "12".
	 */
	private static String pad(int c) {
	        if (c >= 10)
	        return String.valueOf(c);
	        else
	        return "0" + String.valueOf(c);
	        }

	/**
	 * Click handler that receives the clicked view; Step3 is started only when validateFields
	 * passes, and this activity stays on the back stack.
	 */
	public void verifyToNext(View v){
		 
		 if (validateFields()){

				Intent intent_to_frm3 = new Intent(this, Step3.class);
				startActivity(intent_to_frm3); 
			 
		 }
		 }

	/**
	 * Checks the fields in a fixed order (photo, passport number, issue date, expiry date,
	 * country) and reports only the first failure, with an inline error where one is set, a focus
	 * move, and an alert for every case except the passport number. Returns true only when all of
	 * them pass.
	 */
	public boolean validateFields() {	

        // Reset errors.
		txtPassportNumber.setError(null);
		// Clears errors left by the date pickers or by earlier attempts.
		btn_ppIssueDate.setError(null);
		btn_ppExpireDate.setError(null);


        // Store values at the time of the verification attempt.
        passportNumber = txtPassportNumber.getText().toString().trim();
        ppIssueDate = btn_ppIssueDate.getText().toString();
        ppExpiryDate = btn_ppExpireDate.getText().toString();
  

        boolean cancel = false;
        View focusView = null;


        // A null tag does not equal DEFAULT_TAG_NAME, so the photo counts as missing only when the
        // tag is that exact text, in any case.
        if (DEFAULT_TAG_NAME.equalsIgnoreCase((String) imgUpload.getTag())) {
            
            focusView = imgUpload;
            cancel = true;
            alertSms.ShowAlertSms(Step2.this, "Message :", "Upload your photo is required.", "OK", null, true, false);
        }
         
        else if (TextUtils.isEmpty(passportNumber)) {
        	txtPassportNumber.setError(getString(R.string.error_field_required));
        	focusView = txtPassportNumber;
            cancel = true;
        }
        else if (StringUtil.isBlank(passportNumber)) {	    		 
        	txtPassportNumber.setError(getString(R.string.error_field_required));
            focusView = txtPassportNumber;
            cancel = true;
		} 
        else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppIssueDate)) {
        	btn_ppIssueDate.setError(getString(R.string.error_field_required));
            focusView = btn_ppIssueDate;
            cancel = true;
            alertSms.ShowAlertSms(Step2.this, "Message :", "The passport issuing date field is required.", "OK", null, true, false);
        }
        else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppExpiryDate)) {
        	btn_ppExpireDate.setError(getString(R.string.error_field_required));
            focusView = btn_ppExpireDate;
            cancel = true;
            alertSms.ShowAlertSms(Step2.this, "Message :", "The passport expiry date field is required.", "OK", null, true, false);
        } 
        else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryIssue.trim())) {
        	txtCountryIssue.setError(getString(R.string.error_field_required));
            focusView = txtCountryIssue; 
            cancel = true;
            alertSms.ShowAlertSms(Step2.this, "Message :", "The country issue field is required.", "OK", null, true, false);
        }
        
        // Every failing branch sets focusView, so it is non-null whenever cancel is true.
        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
            return false;
        } else {
			return true;
		}
    }

	/**
	 * Opens the issue date picker; the fragment writes straight into btn_ppIssueDate.
	 */
	public void showPPIssuedDatePickerDialog(View v) {
		
		DialogFragment newFragment = new PPIssuedDatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}
	
	private void getCurrentDateIssue() {
        final Calendar c = Calendar.getInstance();
        Issyy = c.get(Calendar.YEAR);
        Issmm = c.get(Calendar.MONTH);
        Issdd = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Static nested class, so it reads its start date and writes the button through the static
	 * fields rather than through an activity instance.
	 */
	public static class PPIssuedDatePickerFragment extends DialogFragment implements
	OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new DatePickerDialog(getActivity(), this, Issyy, Issmm, Issdd);
		}
		
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {


			// A negative GetAge.getAge result rejects the pick: the button gets an error, and its
			// text and the start date stay unchanged. Otherwise the start date moves to the pick
			// and the button shows year-month-day with the zero-based month plus one, so mm 0 and
			// dd 5 end in "-01-05".
			int age = GetAge.getAge( yy,  mm,  dd);
			

			if (age<0) {
				Toast.makeText(getActivity(), "Your issued date seens to be in furture, select other", Toast.LENGTH_SHORT).show();
				btn_ppIssueDate.setError(getString(R.string.error_field_required));
				
			}
			else {
				Issyy = yy;
				Issmm = mm;
				Issdd = dd; 
				btn_ppIssueDate.setText(new StringBuilder().append(yy)
						.append("-").append(pad(mm+1)).append("-").append(pad(dd)));

				btn_ppIssueDate.setError(null);
				 

			}
		}
	}
	
	
	
	public void showPPExpiryDatePickerDialog(View v) {

		
		// Opens the expiry date picker, which writes straight into btn_ppExpireDate.
		DialogFragment newFragment = new PPExpiryDatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}
	
	private void getCurrentDateExpire() {
        final Calendar c = Calendar.getInstance();
        Exyy = c.get(Calendar.YEAR);
        Exmm = c.get(Calendar.MONTH);
        Exdd = c.get(Calendar.DAY_OF_MONTH);
	}

	public static class PPExpiryDatePickerFragment extends DialogFragment implements OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new DatePickerDialog(getActivity(), this, Exyy, Exmm, Exdd);
		}
		
public void onDateSet(DatePicker view, int yy, int mm, int dd) {

			
			// A positive GetAge.getAgeExpiry result rejects the pick in the same way; zero or a
			// negative value is accepted and formatted like the issue date.
			int ageExpiry = GetAge.getAgeExpiry( yy,  mm,  dd);
			

			if (ageExpiry>0) {
				
				Toast.makeText(getActivity(), "Your expired date seens to be in past, select other", Toast.LENGTH_SHORT).show();
				btn_ppExpireDate.setError(getString(R.string.error_field_required));
			}
			else {

				Exyy = yy;
				Exmm = mm;
				Exdd = dd; 
				btn_ppExpireDate.setText(new StringBuilder().append(yy)
						.append("-").append(pad(mm+1)).append("-").append(pad(dd)));

				btn_ppExpireDate.setError(null);
				

			}
		}
	}
	
	/**
	 * Inner class, so it can set countryIssue on this activity; it clears the country error once a
	 * real country is picked but never sets one.
	 */
	public class CountryIssueSpinner  implements OnItemSelectedListener{
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			countryIssue = parent.getItemAtPosition(pos).toString();
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(countryIssue.trim())) {
				txtCountryIssue.setError(null);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		switch (item.getItemId()) {   
	
	  // The up arrow finishes the activity, which leads to onStop and therefore to storeDataStep2.
	  case android.R.id.home:
		  finish();
		  break;
	  default:
	  
	}
	
		return super.onOptionsItemSelected(item);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Copies the current view values into First.asdconinf so setBinder can restore them. The date
	 * buttons are saved even while they show the placeholder, which setBinder then skips;
	 * scaleImage is re-encoded on each call once a crop has produced it.
	 */
	private void storeDataStep2() {
		
		if(scaleImage!=null){
			  
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			scaleImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			byte[] imageBytes = baos.toByteArray();
			encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);  
			First.asdconinf.setStTmpImgPath(encodedImage);
			First.asdconinf.setBmImage(scaleImage);
			
		}
		
		First.asdconinf.setStTmpPPNO(txtPassportNumber.getText().toString());
		First.asdconinf.setStTmpPPIssue(btn_ppIssueDate.getText().toString());
		First.asdconinf.setStTmpPPExpire(btn_ppExpireDate.getText().toString());
		 
		
		First.asdconinf.setStTmpppCountry(countryIssue);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop(); 
		
		// Saving in onStop covers moving on to Step3, going back, and leaving the app.
		storeDataStep2();
		
	}
}
