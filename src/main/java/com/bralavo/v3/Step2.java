/*
 * Collects the passport part of an application: a cropped photo from the camera or gallery, the
 * passport number, issue and expiry dates picked in dialogs, and the country of issue from a
 * spinner. onCreate builds the views and calls setBinder to refill them from the shared
 * Existing.apsExiting record. onStop and verifyToNext write the fields back through
 * storeDataStep2, so leaving for the camera or gallery keeps what was typed. A photo goes from
 * camera or gallery, through UriUtil, to the crop action, and then to storePhoto. The date dialogs
 * are static fragments that reach the buttons and the last picked dates through static fields.
 */
package com.bralavo.v3;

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
import com.bralavo.StringUtils;
import com.bralavo.tool.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Passport step of the logged-in form: photo, passport number, issue and expiry dates and country of
 * issue, kept in Existing.apsExiting. onStop writes them and setBinder reads them back.
 */
public class Step2 extends FragmentActivity {

	/**
	 * Request codes for onActivityResult. Camera and gallery results both lead to the crop
	 * request, and only the crop result becomes the photo.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;
	public static final String DEFAULT_TAG_NAME = "DefaultImage";
	public static final String NEW_TAG_NAME = "NewImage";
	/**
	 * An unpicked date button and the placeholder spinner entry are both matched
	 * case-insensitively against "Select". setBinder skips saved values equal to it, and
	 * validateFields treats it as not chosen.
	 */
	public static final String PASSPORT_DATE_TEXT = "Select";
	public static final String ADD_COUNTRY_TEXT = "Select";

	private EditText txtPassportNumber;
	/**
	 * Static so that the static picker fragments can set their text and errors; they point at the
	 * views of the latest created instance.
	 */
	private static Button btn_ppIssueDate;
	private static Button btn_ppExpireDate;
	private TextView txtCountryIssue;
	private Spinner spnCountryIssue;
	ArrayAdapter<CharSequence> adapter_spn_count;
	private ImageView imgUpload;
	/**
	 * Set by CountryIssueSpinner on every selection and read by validateFields and storeDataStep2.
	 */
	private String countryIssue;
	/**
	 * URI of the taken or picked image, replaced by UriUtil's rotation-corrected URI and, in
	 * performCrop, by the URI with authority when UriUtil returns one.
	 */
	private Uri mImageCaptureUri;
	private Bitmap scaleImage;
	public AlertSms alertSms = new AlertSms();

	/**
	 * Starting dates of the two picker dialogs. onCreate resets all six to today, with the month
	 * 0-based as Calendar gives it. Each accepted pick replaces its own set, so reopening a picker
	 * starts at the last accepted date.
	 */
	private static int Issyy, Issmm, Issdd;
	private static int Exyy, Exmm, Exdd;

	/**
	 * Closes this screen on return once both Step1 status values are non-empty, as Step3 does.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_COMMPLET)
				&& StringUtils.isNotEmpty(Step1.STATUS_TRANSACTION_REPORT_VIEW)) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_app_frm2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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

		setBinder();
	}

	/**
	 * Refills the views from Existing.apsExiting. Saved dates and country equal to the "Select"
	 * text are skipped, so the layout's own text stays. A shown bitmap gets NEW_TAG_NAME, so
	 * validateFields counts the photo as present.
	 */
	public void setBinder() {
		if (Existing.apsExiting.getBmImage() != null) {
			imgUpload.setImageBitmap(Existing.apsExiting.getBmImage());
			imgUpload.setTag(NEW_TAG_NAME);
		}
		txtPassportNumber.setText(Existing.apsExiting.getStTmpPPNO());
		if (Existing.apsExiting.getStTmpPPIssue() != null && !Existing.apsExiting.getStTmpPPIssue().equalsIgnoreCase(PASSPORT_DATE_TEXT)) {
			btn_ppIssueDate.setText(Existing.apsExiting.getStTmpPPIssue());
		}
		if (Existing.apsExiting.getStTmpPPExpire() != null && !Existing.apsExiting.getStTmpPPExpire().equalsIgnoreCase(PASSPORT_DATE_TEXT)) {
			btn_ppExpireDate.setText(Existing.apsExiting.getStTmpPPExpire());
		}
		if (Existing.apsExiting.getStTmpPPCountry() != null && !Existing.apsExiting.getStTmpPPCountry().equalsIgnoreCase(ADD_COUNTRY_TEXT)) {
			// The country is compared exactly with every adapter entry and each match sets the
			// selection, so with duplicates the last one wins. A name not in the list leaves the
			// spinner unchanged.
			for (int i = 0; i < adapter_spn_count.getCount(); i++) {
				if (Existing.apsExiting.getStTmpPPCountry().equals(adapter_spn_count.getItem(i).toString())) {
					spnCountryIssue.setSelection(i);
				}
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
				// Position 0 is the camera entry. Any other position opens a chooser for an image
				// of any type.
				if (item == 0) {
					take_photo();
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * The camera intent carries no output URI, so onActivityResult reads the image from the
	 * returned intent's data.
	 */
	protected void take_photo() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends mImageCaptureUri to the system crop action with return-data set, so the cropped bitmap
	 * comes back in the result's "data" extra. If UriUtil returns null, the current URI is kept.
	 */
	private void performCrop() {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			Uri uri_app = UriUtil.getImageUrlWithAuthority(this, mImageCaptureUri);
			if (uri_app != null) {
				mImageCaptureUri = uri_app;
			}
			cropIntent.setDataAndType(mImageCaptureUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 2);
			cropIntent.putExtra("aspectY", 2);
			cropIntent.putExtra("outputX", 400);
			cropIntent.putExtra("outputY", 350);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, CROP_FROM_CAMERA);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop result leaves the shown photo unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
		case PICK_FROM_FILE:
			// Camera and gallery results share this path: the returned URI goes through UriUtil
			// and cropping starts at once. Nothing is stored until the crop result arrives.
			mImageCaptureUri = UriUtil.getCorrectUriImageRotation(this, data.getData());
			performCrop();
			break;
		case CROP_FROM_CAMERA:
			Bitmap photo = null;
			// With return-data set on the crop intent, the cropped bitmap comes back in the "data"
			// extra; otherwise it is read from the returned URI.
			if (data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
				photo = data.getExtras().getParcelable("data");
			} else if (data.getData() != null) {
				try {
					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (photo != null) {
				// storePhoto reads scaleImage, so it has to be set first.
				scaleImage = photo;
				storePhoto();
				imgUpload.setImageBitmap(photo);
				imgUpload.setTag(NEW_TAG_NAME);
			} else {
				Toast.makeText(this, "Content photo is null", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * The photo goes to ReviewApp as Base64 JPEG text (Base64.DEFAULT, so with line breaks) next to
	 * the bitmap shown.
	 */
	private void storePhoto() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 85 of 100. Both the Base64 text and the bitmap are kept, so setBinder
		// can show the bitmap without decoding the text.
		scaleImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		Existing.apsExiting.setStTmpImgPath(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
		Existing.apsExiting.setBmImage(scaleImage);
	}

	/**
	 * Left-pads to two digits: pad(3) gives "03" and pad(12) gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * The fields are saved and Step3 opened only when every check passes. Otherwise the first
	 * error stays shown here.
	 */
	public void verifyToNext(View v) {
		if (validateFields()) {
			storeDataStep2();
			startActivity(new Intent(this, Step3.class));
		}
	}

	/**
	 * The checks run in order (photo, passport number, issue date, expiry date, country) and only the
	 * first failure is reported and focused.
	 */
	public boolean validateFields() {
		txtPassportNumber.setError(null);
		btn_ppIssueDate.setError(null);
		btn_ppExpireDate.setError(null);
		String passportNumber = txtPassportNumber.getText().toString().trim();
		String ppIssueDate = btn_ppIssueDate.getText().toString();
		String ppExpiryDate = btn_ppExpireDate.getText().toString();
		boolean cancel = false;
		View focusView = null;

		// A null tag never equals DEFAULT_TAG_NAME, so only a view still carrying that tag counts
		// as missing a photo.
		if (DEFAULT_TAG_NAME.equalsIgnoreCase((String) imgUpload.getTag())) {
			focusView = imgUpload;
			cancel = true;
			alertSms.ShowAlertSms(Step2.this, "Message :", "Upload your photo is required.", "OK", null, true, false);
		} else if (TextUtils.isEmpty(passportNumber)) {
			txtPassportNumber.setError(getString(R.string.error_field_required));
			focusView = txtPassportNumber;
			cancel = true;
		} else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppIssueDate)) {
			btn_ppIssueDate.setError(getString(R.string.error_field_required));
			focusView = btn_ppIssueDate;
			cancel = true;
			alertSms.ShowAlertSms(Step2.this, "Message :", "The passport issuing date field is required.", "OK", null, true, false);
		} else if (PASSPORT_DATE_TEXT.equalsIgnoreCase(ppExpiryDate)) {
			btn_ppExpireDate.setError(getString(R.string.error_field_required));
			focusView = btn_ppExpireDate;
			cancel = true;
			alertSms.ShowAlertSms(Step2.this, "Message :", "The passport expiry date field is required.", "OK", null, true, false);
		} else if (ADD_COUNTRY_TEXT.equalsIgnoreCase(countryIssue.trim())) {
			txtCountryIssue.setError(getString(R.string.error_field_required));
			focusView = txtCountryIssue;
			cancel = true;
			alertSms.ShowAlertSms(Step2.this, "Message :", "The country issue field is required.", "OK", null, true, false);
		}

		// Every failing branch sets focusView, so it is not null when cancel is true.
		if (cancel) {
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
			// Opens at the last accepted issue date, or at today after onCreate.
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
				// DatePicker months are 0-based, so mm + 1 is shown. A pick of 2015, 2, 5 gives
				// "2015-03-05", the text setBinder later puts back on the button.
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
			// Opens at the last accepted expiry date, or at today after onCreate.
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
				// Same yyyy-MM-dd text as the issue date, with the month shifted from 0-based.
				btn_ppExpireDate.setText(new StringBuilder().append(yy).append("-").append(pad(mm + 1)).append("-").append(pad(dd)));
				btn_ppExpireDate.setError(null);
			}
		}
	}

	public class CountryIssueSpinner implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Runs for every selection, including the placeholder entry. The error is cleared only
			// once a real country is chosen.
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish leads to onStop, which saves the current fields first.
			finish();
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the texts as they stand, so an unpicked date is saved as "Select" and countryIssue
	 * may be the placeholder entry. setBinder filters these out when reading back.
	 */
	private void storeDataStep2() {
		Existing.apsExiting.setStTmpPPNO(txtPassportNumber.getText().toString());
		Existing.apsExiting.setStTmpPPIssue(btn_ppIssueDate.getText().toString());
		Existing.apsExiting.setStTmpPPExpire(btn_ppExpireDate.getText().toString());
		Existing.apsExiting.setStTmpppCountry(countryIssue);
	}

	@Override
	protected void onStop() {
		// Saving on every stop keeps the fields when the camera, gallery or crop activity covers
		// this screen, as well as on Up, back, or moving to Step3.
		super.onStop();
		storeDataStep2();
	}
}
