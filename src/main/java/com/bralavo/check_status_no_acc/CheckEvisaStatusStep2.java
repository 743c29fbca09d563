/*
 * Collects the passport part of an applicant: a cropped photo, the passport number, the issue and
 * expiry dates and the country of issue. A photo comes from the camera or the gallery. It passes
 * through UriUtil for rotation, then goes into the system crop activity, and the cropped bitmap
 * lands in scaleImage and the image view, whose tag then marks it as chosen. The date pickers run
 * as static dialog fragments, so they share the static seed fields and the two static date buttons
 * with the activity. Next validates the fields in a fixed order, saves them and opens
 * CheckEvisaStatusStep3, and result code 123 from the later steps closes this one in turn.
 */
package com.bralavo.check_status_no_acc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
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
import java.io.IOException;
import java.util.Calendar;

/**
 * Passport step of the applicant form, after apply_no_acc.Step2. Field values and the photo are
 * kept in CheckEvisaStatusMultiApply.apsdt: onStop and Next write them and setBinder reads them
 * back, so a return to this step refills the form.
 */
public class CheckEvisaStatusStep2 extends FragmentActivity {

	/**
	 * Request codes for onActivityResult: camera and gallery picks both lead to a crop, and only
	 * the crop's result sets the photo.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;
	public static final String DEFAULT_TAG_NAME = "DefaultImage";
	public static final String NEW_TAG_NAME = "NewImage";
	/**
	 * Placeholder text of an unpicked date button; validateFields and setBinder compare against it
	 * case-insensitively, so a date button still showing it counts as empty.
	 */
	public static final String PASSPORT_DATE_TEXT = "Select";
	/**
	 * Placeholder entry of the country spinner, compared after trimming.
	 */
	public static final String ADD_COUNTRY_TEXT = "Select";

	private EditText txtPassportNumber;
	/**
	 * Static so that the static picker fragments can set their text and errors.
	 */
	private static Button btn_ppIssueDate;
	private static Button btn_ppExpireDate;
	private TextView txtCountryIssue;
	private Spinner spnCountryIssue;
	/**
	 * Entries come from the array resource; setBinder finds a saved country by matching their text
	 * exactly.
	 */
	ArrayAdapter<CharSequence> adapter_spn_count;
	private ImageView imgUpload;
	/**
	 * Text of the spinner's selected entry; only CountryIssueSpinner sets it, and validateFields
	 * and storeDataStep2 read it.
	 */
	private String countryIssue;
	/**
	 * Uri of the picked image, replaced first by the rotation-corrected uri and then, when UriUtil
	 * returns one, by a MediaStore copy before cropping.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Bitmap from the last crop in this instance; while it is null, storeDataStep2 leaves the
	 * saved photo as it is.
	 */
	private Bitmap scaleImage;

	public AlertSms alertSms = new AlertSms();

	/**
	 * Seeds of the picker dialogs; months are zero-based, as in Calendar.
	 */
	private static int Issyy, Issmm, Issdd;
	private static int Exyy, Exmm, Exdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_app_frm2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Both pickers open at today's date until a date is accepted; since the seeds are static,
		// each onCreate resets them.
		final Calendar c = Calendar.getInstance();
		Issyy = Exyy = c.get(Calendar.YEAR);
		Issmm = Exmm = c.get(Calendar.MONTH);
		Issdd = Exdd = c.get(Calendar.DAY_OF_MONTH);

		txtPassportNumber = (EditText) findViewById(R.id.txt_passport_number);
		btn_ppIssueDate = (Button) findViewById(R.id.btn_ppIssueDate);
		btn_ppExpireDate = (Button) findViewById(R.id.btn_ppExpireDate);
		txtCountryIssue = (TextView) findViewById(R.id.txt_country_issue);
		spnCountryIssue = (Spinner) findViewById(R.id.spn_countryOfIssue);

		adapter_spn_count = ArrayAdapter.createFromResource(this, R.array.array_spn_cont, android.R.layout.simple_spinner_item);
		adapter_spn_count.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spnCountryIssue.setAdapter(adapter_spn_count);
		spnCountryIssue.setOnItemSelectedListener(new CountryIssueSpinner());

		imgUpload = (ImageView) findViewById(R.id.image_upload);
		imgUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectOptionDialog();
			}
		});

		// Runs last because it writes into the views and reads the adapter set up above.
		setBinder();
	}

	public void setBinder() {
		// A kept photo counts as chosen, so validateFields accepts it.
		if (CheckEvisaStatusMultiApply.apsdt.getBmImage() != null) {
			imgUpload.setImageBitmap(CheckEvisaStatusMultiApply.apsdt.getBmImage());
			imgUpload.setTag(NEW_TAG_NAME);
		}
		txtPassportNumber.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpPPNO());
		// Only a real saved date replaces the button text; a null or placeholder value leaves the
		// layout's text.
		if (CheckEvisaStatusMultiApply.apsdt.getStTmpPPIssue() != null && !CheckEvisaStatusMultiApply.apsdt.getStTmpPPIssue().equalsIgnoreCase(PASSPORT_DATE_TEXT)) {
			btn_ppIssueDate.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpPPIssue());
		}
		if (CheckEvisaStatusMultiApply.apsdt.getStTmpPPExpire() != null && !CheckEvisaStatusMultiApply.apsdt.getStTmpPPExpire().equalsIgnoreCase(PASSPORT_DATE_TEXT)) {
			btn_ppExpireDate.setText(CheckEvisaStatusMultiApply.apsdt.getStTmpPPExpire());
		}
		// The loop has no break, so the last matching entry wins; with no match, or a null saved
		// country, the selection stays where it was.
		for (int i = 0; i < adapter_spn_count.getCount(); i++) {
			if (adapter_spn_count.getItem(i).toString().equals(CheckEvisaStatusMultiApply.apsdt.getStTmpPPCountry())) {
				spnCountryIssue.setSelection(i);
			}
		}
	}

	private void selectOptionDialog() {
		final String[] items = new String[] { "Take from camera", "Select from gallery" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Image");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Position 0 launches the camera; any other position opens the gallery chooser.
				if (item == 0) {
					take_photo();
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The chooser's result also arrives as PICK_FROM_FILE and follows the same
					// crop path as the camera.
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});
		builder.create().show();
	}

	protected void take_photo() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "This device doesn't support the camera!", Toast.LENGTH_SHORT).show();
		}
	}

	private void performCrop() {
		try {
			// A picture that another app provides is copied to the MediaStore first.
			Uri uri_app = UriUtil.getImageUrlWithAuthority(this, mImageCaptureUri);
			if (uri_app != null) {
				mImageCaptureUri = uri_app;
			}
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(mImageCaptureUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 2);
			cropIntent.putExtra("aspectY", 2);
			cropIntent.putExtra("outputX", 400);
			cropIntent.putExtra("outputY", 350);
			// return-data asks for the cropped bitmap in the result extras, which onActivityResult
			// reads before falling back to the uri.
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, CROP_FROM_CAMERA);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The next steps answer 123 once the applicant is saved: this step closes too and passes it on.
		if (resultCode == 123) {
			setResult(123);
			finish();
			return;
		}
		// Comes after the 123 check because 123 is not RESULT_OK and would be dropped here; a
		// canceled pick or crop ends here and keeps the current photo.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case PICK_FROM_CAMERA:
		case PICK_FROM_FILE:
			// Camera and gallery results share this path: the returned uri is rotation-corrected,
			// then cropped.
			mImageCaptureUri = UriUtil.getCorrectUriImageRotation(this, data.getData());
			performCrop();
			break;
		case CROP_FROM_CAMERA:
			// With return-data the cropped bitmap comes in the "data" extra, else from its uri.
			Bundle extras = data.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				scaleImage = extras.getParcelable("data");
			} else {
				try {
					scaleImage = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The tag changes only when a bitmap was obtained, so a failed crop keeps the previous
			// photo state.
			if (scaleImage != null) {
				imgUpload.setImageBitmap(scaleImage);
				imgUpload.setTag(NEW_TAG_NAME);
			} else {
				Toast.makeText(this, "Content photo is null", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Zero-pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	public void verifyToNext(View v) {
		if (validateFields()) {
			// Saved before Step3 starts so that the next step finds the values in apsdt.
			storeDataStep2();
			// Request code 123, as the other steps: a result code 123 closes this step.
			startActivityForResult(new Intent(this, CheckEvisaStatusStep3.class), 123);
		}
	}

	/**
	 * The checks run in order (photo, passport number, issue date, expiry date, country) and only
	 * the first failure is reported and focused.
	 */
	public boolean validateFields() {
		// Old errors are cleared first, so only the first failing field of this run shows one.
		txtPassportNumber.setError(null);
		btn_ppIssueDate.setError(null);
		btn_ppExpireDate.setError(null);

		// The number is trimmed, so blanks alone fail; the date texts are compared as they stand.
		String passportNumber = txtPassportNumber.getText().toString().trim();
		String ppIssueDate = btn_ppIssueDate.getText().toString();
		String ppExpiryDate = btn_ppExpireDate.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (DEFAULT_TAG_NAME.equalsIgnoreCase((String) imgUpload.getTag())) {
			focusView = imgUpload;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :", "Upload your photo is required.", "OK", null, true, false);
		} else if (TextUtils.isEmpty(passportNumber)) {
			txtPassportNumber.setError(getString(R.string.error_field_required));
			focusView = txtPassportNumber;
			cancel = true;
		} else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppIssueDate)) {
			btn_ppIssueDate.setError(getString(R.string.error_field_required));
			focusView = btn_ppIssueDate;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :", "The passport issuing date field is required.", "OK", null, true, false);
		} else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppExpiryDate)) {
			btn_ppExpireDate.setError(getString(R.string.error_field_required));
			focusView = btn_ppExpireDate;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :", "The passport expiry date field is required.", "OK", null, true, false);
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryIssue.trim())) {
			txtCountryIssue.setError(getString(R.string.error_field_required));
			focusView = txtCountryIssue;
			cancel = true;
			alertSms.ShowAlertSms(this, "Message :", "The country issue field is required.", "OK", null, true, false);
		}

		if (cancel) {
			// Every branch that sets cancel also sets focusView, so it is not null here.
			focusView.requestFocus();
			return false;
		}
		return true;
	}

	public void showPPIssuedDatePickerDialog(View v) {
		new PPIssuedDatePickerFragment().show(getSupportFragmentManager(), "DatePicker");
	}

	public static class PPIssuedDatePickerFragment extends DialogFragment implements OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens at the last accepted issue date, or at today's if none was accepted.
			return new DatePickerDialog(getActivity(), this, Issyy, Issmm, Issdd);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// An issue date in the future is refused; the button keeps its text.
			if (GetAge.getAge(yy, mm, dd) < 0) {
				Toast.makeText(getActivity(), "Your issued date seens to be in furture, select other", Toast.LENGTH_SHORT).show();
				btn_ppIssueDate.setError(getString(R.string.error_field_required));
			} else {
				Issyy = yy;
				Issmm = mm;
				Issdd = dd;
				// DatePicker months are zero-based, so 5 March 2020 arrives as (2020, 2, 5) and
				// shows as "2020-03-05".
				btn_ppIssueDate.setText(new StringBuilder().append(yy).append("-").append(pad(mm + 1)).append("-").append(pad(dd)));
				btn_ppIssueDate.setError(null);
			}
		}
	}

	public void showPPExpiryDatePickerDialog(View v) {
		new PPExpiryDatePickerFragment().show(getSupportFragmentManager(), "DatePicker");
	}

	public static class PPExpiryDatePickerFragment extends DialogFragment implements OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens at the last accepted expiry date, or at today's; a refused date leaves the
			// seeds unchanged.
			return new DatePickerDialog(getActivity(), this, Exyy, Exmm, Exdd);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// An expiry date in the past is refused; the button keeps its text.
			if (GetAge.getAgeExpiry(yy, mm, dd) > 0) {
				Toast.makeText(getActivity(), "Your expired date seens to be in past, select other", Toast.LENGTH_SHORT).show();
				btn_ppExpireDate.setError(getString(R.string.error_field_required));
			} else {
				Exyy = yy;
				Exmm = mm;
				Exdd = dd;
				// Same yyyy-MM-dd text as the issue date, while the seeds above keep the
				// zero-based month.
				btn_ppExpireDate.setText(new StringBuilder().append(yy).append("-").append(pad(mm + 1)).append("-").append(pad(dd)));
				btn_ppExpireDate.setError(null);
			}
		}
	}

	/**
	 * Not static, since it writes countryIssue and txtCountryIssue of this activity.
	 */
	public class CountryIssueSpinner implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			countryIssue = parent.getItemAtPosition(pos).toString();
			// Choosing the placeholder leaves an earlier error in place.
			if (!ADD_COUNTRY_TEXT.equalsIgnoreCase(countryIssue.trim())) {
				txtCountryIssue.setError(null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish leads to onStop, which saves the current fields first.
			finish();
			break;
		}
		// Reached for Up as well, after finish.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A newly chosen photo is kept as Base64 JPEG (85%) for the upload and marked as new, so the
	 * review of an edited applicant sends it with updatepostfile.
	 */
	private void storeDataStep2() {
		if (scaleImage != null) {
			// Only a new crop is re-encoded; a photo restored by setBinder is already in apsdt.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			scaleImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			// Base64.DEFAULT breaks the text into lines, unlike the NO_WRAP output of Encrypt.
			CheckEvisaStatusMultiApply.apsdt.setStTmpImgPath(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			CheckEvisaStatusMultiApply.apsdt.setBmImage(scaleImage);
			CheckEvisaStatusMultiApply.apsdt.setBTmpImgPathUpdateV3(true);
		}
		// The texts are saved even when they are placeholders; setBinder skips those when it reads
		// them back.
		CheckEvisaStatusMultiApply.apsdt.setStTmpPPNO(txtPassportNumber.getText().toString());
		CheckEvisaStatusMultiApply.apsdt.setStTmpPPIssue(btn_ppIssueDate.getText().toString());
		CheckEvisaStatusMultiApply.apsdt.setStTmpPPExpire(btn_ppExpireDate.getText().toString());
		CheckEvisaStatusMultiApply.apsdt.setStTmpppCountry(countryIssue);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever another activity fully covers or replaces this one, as when Step3 starts
		// or Up closes it, so the fields are saved at those points too.
		storeDataStep2();
	}
}
