/*
 * Shows the pending applications fetched from the server, with pull-to-refresh and an action-bar
 * search. Creating the view starts AsyncTaskGetPending and a pull starts AsyncTaskRefresh. Both
 * GET PENDING_ULR with the stored cookie, run the body through two Encrypt decryption stages and
 * parse the resulting JSON array into two index-aligned lists: row summaries and each row's
 * ListRef array. On the main thread the summaries fill a new ItemAdapter and the total label, or
 * an alert shows the failure message. Tapping a row copies that row's summary and applicants into
 * Existing's static fields and opens MultiStatus.
 */
package com.bralavo.v3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SearchViewCompat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralavo.AlertSms;
import com.bralavo.AppStoreDatas;
import com.bralavo.R;
import com.bralavo.UrlConstant;
import com.bralavo.WebService;
import com.bralavo.p.Encrypt;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment extends SherlockFragment {

	/**
	 * Built once from MAIN_URL when the class loads; the search action also hands it to the next
	 * screen through Existing.
	 */
	public static final String PENDING_ULR = new StringBuilder(UrlConstant.MAIN_URL).append("/api/app/get_app_pending").toString();

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One summary per JSON row, in response order; the adapter shows this list.
	 */
	private ArrayList<AppStoreDatas> arrayListPending;
	/**
	 * Must stay index-aligned with arrayListPending, because a row click reads both lists at the
	 * same index; both are cleared and filled together.
	 */
	private ArrayList<JSONArray> arrayListPendingDetails;
	private ItemAdapter itemAdapter;

	/**
	 * originalDate parses the server's ApplyDate text, and the same parsed instant is formatted
	 * twice: convertDate as short month, day and year, convertTime as a 12-hour clock time.
	 */
	private SimpleDateFormat originalDate,convertDate, convertTime;

	private TextView tvDateReport;
	private TextView tvShowTotalReport;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		this.setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_report_merge, container, false);

		// Fresh lists for each created view.
		arrayListPending = new ArrayList<AppStoreDatas>();
		arrayListPendingDetails = new ArrayList<JSONArray>();
		// Emptied so applicant details from an earlier row tap do not carry over into this screen.
		Existing.arrayListStoreDataAppTmp.clear();

		originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		convertDate = new SimpleDateFormat("MMM dd, yyyy");
		convertTime = new SimpleDateFormat("h:mm a");

		tvDateReport = (TextView) rootView.findViewById(R.id.tvDateReport);
		tvShowTotalReport = (TextView) rootView.findViewById(R.id.tvShowTotalReport);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

		tvDateReport.setText("Applied Date");

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time, abbreviated, shown in the pull header as the last update.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new AsyncTaskRefresh().execute();
			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListenerListView());
		// First load; its progress dialog blocks input until the rows or an alert appear.
		new AsyncTaskGetPending().execute();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The Search item is pinned to the action bar; if newSearchView returns null, the item
		// stays a plain icon with no query listener.
		MenuItem item = menu.add("Search");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
		View searchView = SearchViewCompat.newSearchView(activity.getSupportActionBar().getThemedContext());
		if (searchView != null) {
			SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					Intent searchIntent = new Intent(getActivity(), TransactionReportSearch.class);
					searchIntent.putExtra("query", query);
					searchIntent.setAction(Intent.ACTION_SEARCH);
					startActivity(searchIntent);
					// These setters run in the same main-thread callback as startActivity, so they
					// are done before the search screen starts; they pass it this screen's URL and
					// label and set the report-click flag.
					Existing.apsExiting.setStTmpUrl(PENDING_ULR);
					Existing.apsExiting.setStUrlClick("Pending");
					Existing.apsExiting.setBIfClickOnReport(true);
					return true;
				}
			});
			item.setActionView(searchView);
		}
	}

	/**
	 * Initial load. Its error flag and message are written in doInBackground and read in
	 * onPostExecute, and they decide which branch runs there.
	 */
	public class AsyncTaskGetPending extends AsyncTask<String, String, Boolean> {

		private ProgressDialog pDialog;
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private AlertSms alertSms = new AlertSms();

		/**
		 * Set from the array length before any row is parsed, so the label counts every row in the
		 * response.
		 */
		private int total = 0;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Cleared before the fetch, so if any later step throws, both lists stay empty.
				arrayListPending.clear();
				arrayListPendingDetails.clear();

				WebService webService = new WebService();
				// Sends the stored cookie, or an empty string when none is held.
				String stResultWeb = webService.executeHttpGet(PENDING_ULR, (WebService.getStCookies() != null ? WebService.getStCookies() : ""));
				// First stage: a key built from a fixed password decrypts the whole response body,
				// and the plain text is parsed into a map.
				SecretKey key2 = Encrypt.getSecretKey2("YOUR_FIRST_KEY_PASSWORD");
				String stDecryptedF = Encrypt.decryptFirst(key2, stResultWeb);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				// The map must supply encryptedData, iv and salt; any exception while decoding or
				// decrypting lands in the outer catch.
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				// Second stage: a key derived from another fixed password and the decoded salt,
				// used with the decoded iv, turns encryptedData into the JSON array text.
				SecretKey skey = Encrypt.getSecretKey("YOUR_SECOND_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(skey, bIvDecr, stWBDecryptedS);

				try {
					JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
					total = jsonArrayListRef.length();
					for (int i = 0; i < jsonArrayListRef.length(); i++) {
						JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
						Map<String, Object> mapObject = Encrypt.convertArrayJsonToMap(jsonObject);
						// A row without ListRef makes toString throw NullPointerException, which
						// the inner catch turns into the failure message.
						String stAppTmp = mapObject.get("ListRef").toString();
						JSONArray inListRef = new JSONArray(stAppTmp);
						// Here i always equals the current size, so this appends and keeps the
						// same index as the summary added below.
						arrayListPendingDetails.add(i, inListRef);

						String strGetRef = jsonObject.getString("ReferenceNo");
						String strGetApplyDate = jsonObject.getString("ApplyDate");
						String strGetPaymentStatus = jsonObject.getString("PaymentStatus");
						String strPEmail = jsonObject.getString("PrimaryEmail");

						AppStoreDatas apsReport = new AppStoreDatas();
						apsReport.setStTmpRef(strGetRef);
						// An ApplyDate that does not match yyyy-MM-dd'T'HH:mm:ss throws
						// ParseException, which the inner catch turns into the failure message. A
						// time of 14:05:00 shows as 2:05 PM.
						apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStPaymentStatus(strGetPaymentStatus);
						apsReport.setStCfPEmail(strPEmail);
						arrayListPending.add(apsReport);
					}

					// Leaves before the trailing return; the value itself is never read.
					return true;

				} catch (Exception e) {
					e.printStackTrace();
					// A row that cannot be read takes the failure branch, not a partial list.
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
				}

			} catch (Exception e) {
				// Network or decryption failures: the WebService flags pick the message. If both
				// are set, the socket time-out message wins because it is assigned second.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}

			// Always true; onPostExecute ignores the result and decides by
			// CHECK_INTERNET_TIME_OUT. If no row failed and neither WebService flag was set, it
			// takes the success path with whatever rows were added, possibly none.
			return true;
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot tap stale rows while the shared lists are being
			// rebuilt.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Left or rotated while loading: the screen and the dialog's window are gone.
			if (getActivity() == null) return;
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(getActivity(), "Message:", stCheckInternetMessageError, "OK", null, true, false);

			}
			else{
				// A new adapter on each success; resource 0 is never inflated because getView
				// inflates its own row layout.
				itemAdapter = new ItemAdapter(getActivity(), 0);
				itemAdapter.addAll(arrayListPending);

				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				
				// For example, 4 rows give "4 application(s) pending within 3 months."
				tvShowTotalReport.setText(new StringBuilder(String.valueOf(total)).append(" application(s) pending within 3 months.").toString());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds each summary to a row showing its apply date, time and reference number.
	 */
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {

		private LayoutInflater inflater;
		private ViewHolder holder;

		public ItemAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched from the activity on each call; only new rows use it.
			inflater = LayoutInflater.from(getActivity());
			View v = convertView;
			// A null convertView means no row can be reused: inflate one and cache its three
			// TextViews in the tag. Otherwise reuse the cached holder.
			if (v == null) {
				v = inflater.inflate(R.layout.activity_list_report, parent, false);
				holder = new ViewHolder();
				holder.applyDate = (TextView) v.findViewById(R.id.dateApply);
				holder.time = (TextView) v.findViewById(R.id.time);
				holder.referenceNo = (TextView) v.findViewById(R.id.referenceNo);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.applyDate.setText(getItem(position).getStTmpApplyDate());
			holder.time.setText(getItem(position).getStTmpTime());
			holder.referenceNo.setText(getItem(position).getStTmpRef());

			return v;
		}

		/**
		 * Caches one row's TextViews so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView applyDate;
			TextView time;
			TextView referenceNo;
		}

	}

	/**
	 * Opens the detail screen for the tapped application.
	 */
	public class OnItemClickListenerListView implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Cleared first so the list holds only the tapped application's applicants.
			Existing.arrayListStoreDataAppTmp.clear();
			// position - 1 maps the list position back to the data index; the pull-to-refresh
			// header sits ahead of the first data row, so position 1 is element 0.
			Existing.apsExiting.setStTmpRef(arrayListPending.get(position - 1).getStTmpRef());
			Existing.apsExiting.setStCfPEmail(arrayListPending.get(position - 1).getStCfPEmail());
			Existing.apsExiting.setStPaymentStatus(arrayListPending.get(position - 1).getStPaymentStatus());
			Existing.apsExiting.setStTmpGetAppTmp("0");

			try {
				// Builds one AppStoreDatas per applicant in that row's ListRef array, in array
				// order.
				for (int j = 0; j < arrayListPendingDetails.get(position - 1).length(); j++) {

					JSONObject applicant = arrayListPendingDetails.get(position - 1).getJSONObject(j);
					AppStoreDatas aps = new AppStoreDatas();
					aps.setStTmpSurname(applicant.getString("SurName"));
					aps.setStTmpGivenName(applicant.getString("GivenName"));
					aps.setStStatus(applicant.getString("Status"));
					aps.setStPaymentStatus(applicant.getString("PaymentStatus"));
					aps.setStTmpAmount(applicant.getString("Amount"));
					aps.setStTmpPPNO(applicant.getString("PassportNo"));
					aps.setStLine(applicant.getString("Line"));

					String serialPhoto = applicant.getString("Photo");
					String serialPath = applicant.getString("Path");
					aps.setStTmpPhoto(serialPhoto);
					aps.setStTmpImgPath(serialPath);
					
					// Thumbnail URL: with Path "a/" and Photo "p.jpg" it ends in
					// "/photos/20110211photos/a/Thumbnail_p.jpg" after MAIN_URL.
					String ImagePathUrl = new StringBuilder(UrlConstant.MAIN_URL).append("/photos/20110211photos/").append(serialPath).append("Thumbnail_").append(serialPhoto).toString();
					aps.setStTmpImagUrl(ImagePathUrl);
					Existing.arrayListStoreDataAppTmp.add(aps);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Existing.apsExiting.setBIfClickOnReport(true);
			startActivity(new Intent(getActivity(), MultiStatus.class));

		}

	}

	/**
	 * Same fetch as AsyncTaskGetPending, run from pull-to-refresh.
	 */
	public class AsyncTaskRefresh extends AsyncTask<String, String, Boolean> {

		/**
		 * Same state as the initial load's task; each run starts with the flag false.
		 */
		private ProgressDialog pDialog;
		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private AlertSms alertSms = new AlertSms();

		private int total = 0;

		/**
		 * Same fetch, decryption and parsing as AsyncTaskGetPending; both rebuild the shared
		 * lists.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Clearing here also empties the lists behind any rows still shown until
				// onPostExecute runs.
				arrayListPending.clear();
				arrayListPendingDetails.clear();

				WebService webService = new WebService();
				String stResultWeb = webService.executeHttpGet(PENDING_ULR, (WebService.getStCookies() != null ? WebService.getStCookies() : ""));
				
				SecretKey key2 = Encrypt.getSecretKey2("YOUR_FIRST_KEY_PASSWORD");
				
				String stDecryptedF = Encrypt.decryptFirst(key2, stResultWeb);
				HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
				
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");
				
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				
				SecretKey skey = Encrypt.getSecretKey("YOUR_SECOND_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(skey, bIvDecr, stWBDecryptedS);

				try {
					JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
					// Set before parsing, so the label shows the response's row count.
					total = jsonArrayListRef.length();
					for (int i = 0; i < jsonArrayListRef.length(); i++) {
						JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
						Map<String, Object> mapObject = Encrypt.convertArrayJsonToMap(jsonObject);
						String stAppTmp = mapObject.get("ListRef").toString();
						JSONArray inListRef = new JSONArray(stAppTmp);
						// Appends at the same index as the matching summary.
						arrayListPendingDetails.add(i, inListRef);

						String strGetRef = jsonObject.getString("ReferenceNo");
						String strGetApplyDate = jsonObject.getString("ApplyDate");
						String strGetPaymentStatus = jsonObject.getString("PaymentStatus");
						String strPEmail = jsonObject.getString("PrimaryEmail");
						
						AppStoreDatas apsReport = new AppStoreDatas();
						apsReport.setStTmpRef(strGetRef);
						apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStPaymentStatus(strGetPaymentStatus);
						apsReport.setStCfPEmail(strPEmail);
						arrayListPending.add(apsReport);
					}

					return true;

				} catch (Exception e) {
					e.printStackTrace();
					// A row that cannot be read takes the failure branch, not a partial list.
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
				}

			} catch (Exception e) {
				// If both WebService flags are set, the second assignment wins and the time-out
				// message shows.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
				}
			}

			// Always true; onPostExecute ignores the result and decides by
			// CHECK_INTERNET_TIME_OUT. If no row failed and neither WebService flag was set, it
			// takes the success path with whatever rows were added, possibly none.
			return true;
		}

		@Override
		protected void onPreExecute() {
			// Shown while the pull header is still refreshing and stays until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Left or rotated while loading: the screen and the dialog's window are gone.
			if (getActivity() == null) return;
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(getActivity(), "Message:", stCheckInternetMessageError, "OK", null, true, false);
				// The lists were cleared for the fetch, so the shown rows go too.
				if (itemAdapter != null) itemAdapter.clear();
				// Called in both branches so the pull header always leaves its refreshing state.
				mPullRefreshListView.onRefreshComplete();
			}
			else{
				// Replaces the old adapter instead of updating it; the rows come from the freshly
				// filled arrayListPending.
				itemAdapter = new ItemAdapter(getActivity(), 0);
				itemAdapter.addAll(arrayListPending);

				mPullRefreshListView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				// Ends the pull animation only after the new adapter is in place.
				mPullRefreshListView.onRefreshComplete();
				
				// Same count format as the initial load, from this refresh's own total.
				tvShowTotalReport.setText(new StringBuilder(String.valueOf(total)).append(" application(s) pending within 3 months.").toString());
			} 
			
			super.onPostExecute(result);
		}
		
	}

}
