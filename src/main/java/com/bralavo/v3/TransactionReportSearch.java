/*
 * Runs a text search over one category of transaction report and lists the matches. A search
 * intent, from the system or from this screen's own SearchView, starts AsyncTaskSearch. The task
 * fetches the report URL held in Existing.apsExiting, decrypts it in two stages, filters the JSON
 * records by the query, and fills arrayListSearch plus a parallel detail list. onPostExecute sets
 * the column headers for the category and binds arrayListSearch to ItemAdapter. Tapping a row
 * copies that record's applicants into the shared Existing.arrayListStoreDataAppTmp and opens
 * MultiStatus, so each detail list must stay index-aligned with arrayListSearch.
 */
package com.bralavo.v3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportSearch extends Activity {
	/**
	 * Password string handed to Encrypt.getSecretKey2 for the first decryption stage of the server
	 * response.
	 */
	private static final String ENCRIP_ID = "FIRST_KEY_PASSWORD_PLACEHOLDER";
	/**
	 * Password string combined with the salt carried in the response to build the key for the
	 * second decryption stage.
	 */
	private static final String ENCRIP_ID_2 = "SECOND_KEY_PASSWORD_PLACEHOLDER";

	private ListView lvSearchResult;
	/**
	 * Rows shown in the list; row i of the ListView is entry i here.
	 */
	private ArrayList<AppStoreDatas> arrayListSearch;
	/**
	 * For Approved, Failed and Pending searches, entry i holds the ListRef applicants array of row
	 * i, which ClickListviewResult reads back.
	 */
	private ArrayList<JSONArray> arrayListSearchDetails;
	/**
	 * For Entered searches, entry i holds the whole JSON record behind row i.
	 */
	private ArrayList<JSONObject> arrayListSearchDetailsForEntered;
	private TextView tvDateReport, tvRefReport;
	private ItemAdapter itemAdapter;
	/**
	 * originalDate parses the server's timestamps, and convertDate and convertTime split one
	 * timestamp into the date and time columns.
	 */
	private SimpleDateFormat originalDate, convertDate, convertTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar feature has to be requested before setContentView, or the window rejects
		// the request.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_report_merge_search);
	    
	    arrayListSearch = new ArrayList<AppStoreDatas>();
	    arrayListSearchDetails = new ArrayList<JSONArray>();
	    arrayListSearchDetailsForEntered = new ArrayList<JSONObject>();
	    
	    originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    convertDate = new SimpleDateFormat 	("MMM dd, yyyy");
	    convertTime = new SimpleDateFormat	("h:mm a");
	    
	    lvSearchResult = (ListView) findViewById(R.id.lv_search);
	    tvDateReport = (TextView) findViewById(R.id.tvDateReportResult);
	    tvRefReport = (TextView) findViewById(R.id.tvRefReportResult);
	    lvSearchResult.setOnItemClickListener(new ClickListviewResult());
	    
		Intent intent = getIntent();
	    handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
	    // Any other action, such as a plain launch, leaves the list empty and starts no task.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		ActionBar ab = getActionBar();
	    		ab.setTitle(query);
	        }
	        // The task arguments are the report URL, the category name (Approved, Failed, Pending
	        // or Entered) and the query, read back as params[0], params[1] and params[2].
	        new AsyncTaskSearch().execute(Existing.apsExiting.getStTmpUrl(),Existing.apsExiting.getStUrlClick(),query);
	    }
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.search, menu);
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		    SearchView searchView  = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		    // Binds the SearchView to this activity's searchable configuration.
		    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		    searchView.setIconifiedByDefault(true);
		    // Submitting relaunches this activity with ACTION_SEARCH and the query under the key
		    // "query", which is the value of SearchManager.QUERY that handleIntent reads.
		    // Returning true stops the SearchView's own submit handling.
		    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					Intent searchIntent= new  Intent(TransactionReportSearch.this, TransactionReportSearch.class);
					searchIntent.putExtra("query", query);
					searchIntent.setAction("android.intent.action.SEARCH");
					startActivity(searchIntent);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Returning false leaves text changes to the SearchView's default behaviour,
					// so nothing is searched while typing.
					return false;
				}
	        });
	    }
	    return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
			// Up finishes the screen, and the item still goes on to the superclass afterwards.
			case android.R.id.home:
					finish();
				break; 
		}
		return super.onOptionsItemSelected(item); 
	} 
	
	/**
	 * <strong>AsyncTaskSearch Download JSON Page</strong>
	 */
	public class AsyncTaskSearch extends AsyncTask<String, String, Boolean> {
	    private ProgressDialog pDialog;
	    /**
	     * Set when a WebService failure flag is raised; onPostExecute then shows
	     * stCheckInternetMessageError instead of the list.
	     */
	    private Boolean CHECK_INTERNET_TIME_OUT = false;
	    private String stCheckInternetMessageError = null;
	    private AlertSms alertSms = new AlertSms();
	    /**
	     * Number of matching records; zero triggers the not-found toast.
	     */
	    private int totalSearch = 0;
	    @Override
		protected Boolean doInBackground(String... params) {
			// Both lists are emptied first, so a repeated run does not append to old rows.
			arrayListSearch.clear();
			arrayListSearchDetails.clear();
			try {
					WebService service = new WebService();
		       		// Sends the stored session cookies, or an empty string when none are held.
		       		String msg = service.executeHttpGet(params[0], null != WebService.getStCookies() ? WebService.getStCookies() : "");
	        		// First stage: decrypting the body with the ENCRIP_ID key yields text that
	        		// Encrypt.convertToHashMap turns into a map holding encryptedData, iv and
	        		// salt.
	        		SecretKey secret2 = Encrypt.getSecretKey2(ENCRIP_ID);
	        		String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
	        		 //Convert to Hash Map
					HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
	        		 //Get value from Map 
					String stWBDecryptedS = stConvertToMap.get("encryptedData");
					String stDecIv = stConvertToMap.get("iv");
					String stDecSalt = stConvertToMap.get("salt");
					 //Convert String to bytes
					byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
		    	   	byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
		    	   	//Begin to decrypt Second
		    	   	SecretKey secret2Decr = Encrypt.getSecretKey(ENCRIP_ID_2, bSaltDescr);
		    	   	String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
					
					// A JSON or date parse failure here ends the loop but keeps the rows already
					// added, and raises no alert.
					try {
						JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
						for (int i=0; i<jsonArrayListRef.length(); i++) {
							JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
							// Every category keeps only records whose ReferenceNo contains the query
							// ("Entered" also those whose VisaNo does). contains is case-sensitive,
							// and an empty query matches every record.
							if (params[1] == "Entered") {
								if (!jsonObject.getString("ReferenceNo").contains(params[2]) && !jsonObject.getString("VisaNo").contains(params[2]))
									continue;
								// The record and its row are added in the same pass, which keeps
								// arrayListSearchDetailsForEntered aligned with arrayListSearch.
								arrayListSearchDetailsForEntered.add(jsonObject);
								// Entered rows show the visa number and the entry status date in
								// place of the reference number and apply date.
								String strGetRef 			 = jsonObject.getString("VisaNo");
								String strGetApplyDate		 = jsonObject.getString("EntryStatusDate");
								String strGetPaymentStatus 	 = jsonObject.getString("PaymentStatus");
								String strPEmail 	 		 = jsonObject.getString("PrimaryEmail");	
								AppStoreDatas apsReport 	 = new AppStoreDatas();
								apsReport.setStTmpRef(strGetRef);
								// The same timestamp fills both columns. With h:mm a, a time part
								// of 14:07:00 shows as 2:07 PM, and MMM dd, yyyy gives the
								// abbreviated month, the day and the year.
								apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
								apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
								apsReport.setStPaymentStatus(strGetPaymentStatus);
								apsReport.setStCfPEmail(strPEmail);
								arrayListSearch.add(apsReport);
								totalSearch++;
							} else {
								// Each record carries a ListRef array of applicants. It is parsed
								// before the match test, so an unparseable ListRef jumps to the
								// catch below even for a record that would not match.
								Map<String,Object> mapObject = Encrypt.convertArrayJsonToMap(jsonObject);
								String stAppTmp = mapObject.get("ListRef").toString();
								JSONArray inListRef = new JSONArray(stAppTmp);
								
								if (jsonObject.getString("ReferenceNo").contains(params[2])) {
									totalSearch++;
									// The ListRef array is stored at the same index as the row
									// added below.
									arrayListSearchDetails.add(inListRef);
									String strGetRef 			 = jsonObject.getString("ReferenceNo");
									String strGetApplyDate		 = jsonObject.getString("ApplyDate");
									String strStatusDate	 	 = jsonObject.getString("StatusDate");
									String strGetPaymentStatus 	 = jsonObject.getString("PaymentStatus");
									String strPEmail 	 		 = jsonObject.getString("PrimaryEmail");	
									AppStoreDatas apsReport = new AppStoreDatas();
									// Approved rows are dated by StatusDate, which matches the
									// Payment Date header set in onPostExecute; Failed and Pending
									// rows use ApplyDate.
									if (params[1] == "Approved") {
										apsReport.setStTmpRef(strGetRef);
										apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strStatusDate)));
										apsReport.setStTmpTime(convertTime.format(originalDate.parse(strStatusDate)));
										apsReport.setStPaymentStatus(strGetPaymentStatus);
										apsReport.setStCfPEmail(strPEmail);
									} else if (params[1] == "Failed") {
										apsReport.setStTmpRef(strGetRef);
										apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
										apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
										apsReport.setStPaymentStatus(strGetPaymentStatus);
										apsReport.setStCfPEmail(strPEmail);
									} else if (params[1] == "Pending") {
										apsReport.setStTmpRef(strGetRef);
										apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
										apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
										apsReport.setStPaymentStatus(strGetPaymentStatus);
										apsReport.setStCfPEmail(strPEmail);
									}
									// The row is added whichever branch ran, so both lists grow
									// together.
									arrayListSearch.add(apsReport);
								} 
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
				    }
				} catch (Exception e) {
					// If both WebService flags are set, the socket timeout message wins because it
					// is assigned second.
					if (WebService.CHECK_INTERNET_CONNECTION) {
		   				CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
		   				stCheckInternetMessageError = "Please check your internet connection.";
		   			}
		   			
		   			if (WebService.CHECK_SOCKET_TIME_OUT) {
		   				CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
		   				stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
		   			}
				}
	        // Failures are reported through CHECK_INTERNET_TIME_OUT, not through the return value,
	        // which is always true.
	        return true;
	    }

	    @Override
	    protected void onPreExecute() {
	        pDialog = new ProgressDialog(TransactionReportSearch.this);
	        pDialog.setMessage("Please wait...");
	        // Back and outside touches cannot dismiss the dialog; it closes only in onPostExecute.
	        pDialog.setCancelable(false);
	        pDialog.show();
	        super.onPreExecute();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	pDialog.dismiss();
	    	// Column headers follow the category: Entered shows Visa Number and Entered Date, and
	    	// the other categories show ReferenceNo with a payment or applied date.
	    	if (Existing.apsExiting.getStUrlClick() == "Approved") {
	    		tvDateReport.setText("Payment Date");
	    		tvRefReport.setText("ReferenceNo");
	    	} else if (Existing.apsExiting.getStUrlClick() == "Failed") {
	    		tvDateReport.setText("Applied Date");
	    		tvRefReport.setText("ReferenceNo");
	    	} else if (Existing.apsExiting.getStUrlClick() == "Pending") {
	    		tvDateReport.setText("Applied Date");
	    		tvRefReport.setText("ReferenceNo");
	    	} else if (Existing.apsExiting.getStUrlClick() == "Entered"){
	    		tvDateReport.setText("Entered Date");
	    		tvRefReport.setText("Visa Number");
	    	}
	    	
	    	// The toast also appears alongside the alert when a network error left the count at
	    	// zero.
	    	if (totalSearch == 0) 
	    		Toast.makeText(TransactionReportSearch.this, "Result not found." , Toast.LENGTH_SHORT).show();
	    	if (CHECK_INTERNET_TIME_OUT) {
	  			alertSms.ShowAlertSms(TransactionReportSearch.this, "Message:", stCheckInternetMessageError, "OK", null, true, false);
	    	} else {
	    		// Resource 0 is not used, because getView inflates its own row layout.
	    		itemAdapter = new ItemAdapter(TransactionReportSearch.this, 0);
	     	    itemAdapter.addAll(arrayListSearch);
	     	    lvSearchResult.setAdapter(itemAdapter);
	     	   	itemAdapter.notifyDataSetChanged();
	    	}
	        super.onPostExecute(result);
	    }
	}
	
	
	/**
	* Adapter to set elements in list
	*/
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		private LayoutInflater inflater;
		private ViewHolder holder;
		
		public ItemAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a new row is inflated. The holder field is reassigned on every call before it is
			// used.
			inflater = LayoutInflater.from(TransactionReportSearch.this);
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.activity_list_report, parent, false);
				holder 				= new ViewHolder();
				holder.applyDate 	= (TextView) view.findViewById(R.id.dateApply);
				holder.time 	 	= (TextView) view.findViewById(R.id.time);
				holder.referenceNo 	= (TextView) view.findViewById(R.id.referenceNo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.applyDate.setText(getItem(position).getStTmpApplyDate());
			holder.time.setText(getItem(position).getStTmpTime());
			holder.referenceNo.setText(getItem(position).getStTmpRef());
	        return view;
	    }
		
		private class ViewHolder {
		    TextView applyDate, referenceNo, time;
		}
	}
	
	/**
	 * Opens MultiStatus for the tapped row after loading that row's applicants into
	 * Existing.arrayListStoreDataAppTmp.
	 */
	private class ClickListviewResult implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The shared list is cleared first, so MultiStatus sees only this row's applicants.
			Existing.arrayListStoreDataAppTmp.clear();
			Existing.apsExiting.setBIfClickOnReport(true);
			// Reference, email and payment status come from the row's summary item. position
			// indexes both arrayListSearch and the matching detail list.
			Existing.apsExiting.setStTmpRef(arrayListSearch.get(position).getStTmpRef());
			Existing.apsExiting.setStCfPEmail(arrayListSearch.get(position).getStCfPEmail());
			Existing.apsExiting.setStPaymentStatus(arrayListSearch.get(position).getStPaymentStatus());
			// As the report tabs do: the unpaid (Failed) list reads the temporary store.
			Existing.apsExiting.setStTmpGetAppTmp("Failed".equals(Existing.apsExiting.getStUrlClick()) ? "1" : "0");
			try {
				if (Existing.apsExiting.getStUrlClick() == "Entered") {
					// An Entered row maps to exactly one applicant, the record itself.
					JSONObject applicant = arrayListSearchDetailsForEntered.get(position);
					// The row shows the visa number; MultiStatus needs the reference.
					Existing.apsExiting.setStTmpRef(applicant.getString("ReferenceNo"));
					AppStoreDatas aps = new AppStoreDatas();
					 aps.setStTmpSurname(applicant.getString("SurName"));
					 aps.setStTmpGivenName(applicant.getString("GivenName"));
					 aps.setStStatus(applicant.getString("Status"));
					 aps.setStPaymentStatus(applicant.getString("PaymentStatus"));
					 aps.setStTmpAmount(applicant.getString("Amount"));
					 aps.setStTmpPPNO(applicant.getString("PassportNo"));
					 aps.setStLine(applicant.getString("Line"));
					 String serialPhoto = applicant.getString("Photo");
					 String serialPath  = applicant.getString("Path");
					 aps.setStTmpPhoto(serialPhoto);
					 aps.setStTmpImgPath(serialPath);
					 // The thumbnail URL is MAIN_URL, then /photos/20110211photos/, then Path,
					 // Thumbnail_ and Photo. With Path a/ and Photo p.jpg it ends in
					 // /photos/20110211photos/a/Thumbnail_p.jpg.
					 String 
					 ImagePathUrl = new StringBuilder(UrlConstant.MAIN_URL)
					 .append("/photos/20110211photos/")
					 .append(serialPath).append("Thumbnail_")
					 .append(serialPhoto)
					 .toString();
					 aps.setStTmpImagUrl(ImagePathUrl);
					 Existing.arrayListStoreDataAppTmp.add(aps);
				} else {
					// The other categories add one item per applicant in the stored ListRef array,
					// in array order.
					for (int j = 0; j < arrayListSearchDetails.get(position).length(); j++) {
						JSONObject applicant = arrayListSearchDetails.get(position).getJSONObject(j);
						AppStoreDatas aps = new AppStoreDatas();
						 aps.setStTmpSurname(applicant.getString("SurName"));
						 aps.setStTmpGivenName(applicant.getString("GivenName"));
						 aps.setStStatus(applicant.getString("Status"));
						 aps.setStPaymentStatus(applicant.getString("PaymentStatus"));
						 aps.setStTmpAmount(applicant.getString("Amount"));
						 aps.setStTmpPPNO(applicant.getString("PassportNo"));
						 aps.setStLine(applicant.getString("Line"));
						 String serialPhoto = applicant.getString("Photo");
						 String serialPath  = applicant.getString("Path");
						 aps.setStTmpPhoto(serialPhoto);
						 aps.setStTmpImgPath(serialPath);
						 String 
						 ImagePathUrl = new StringBuilder(UrlConstant.MAIN_URL)
						 .append("/photos/20110211photos/")
						 .append(serialPath).append("Thumbnail_")
						 .append(serialPhoto)
						 .toString();
						 aps.setStTmpImagUrl(ImagePathUrl);
						 Existing.arrayListStoreDataAppTmp.add(aps);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(new Intent(TransactionReportSearch.this, MultiStatus.class));
		}
	}
}
