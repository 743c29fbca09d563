/*
 * Fetches the user's failed applications from FAILED_ULR, decrypts the reply in two stages and
 * parses it into rows showing apply date, time and reference number. The first load, a pull on the
 * list and a return from MultiStatus each run the same fetch, which empties and refills two lists
 * kept at matching indexes. Tapping a row copies that application and its applicants into the
 * static Existing state and opens MultiStatus for a result. Submitting a search opens
 * TransactionReportSearch and records in Existing that the search came from this report.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailedFragment extends SherlockFragment {

	/**
	 * Replaced with a new adapter on each successful load.
	 */
	private ItemAdapter itemAdapter;
	/**
	 * One row per fetched application, in server order. Index i here always pairs with index i in
	 * arrayListFailedDetails, and the click listener relies on that pairing.
	 */
	private ArrayList<AppStoreDatas> arrayListFailed;
	/**
	 * Each entry is the ListRef array of applicants for the application at the same index, kept
	 * unparsed until a row is tapped.
	 */
	private ArrayList<JSONArray> arrayListFailedDetails;

	/**
	 * Parses ApplyDate as sent by the server, with no zone part, so the time is read in the
	 * device's default zone.
	 */
	private SimpleDateFormat originalDate;
	private SimpleDateFormat convertDate;
	/**
	 * For example, a time part of 14:05:00 is shown as "2:05 PM". convertDate shows the month as a
	 * short name in the default locale.
	 */
	private SimpleDateFormat convertTime;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tvDateReport;
	private TextView tvRefReport;
	private TextView tvShowTotalReport;

	/**
	 * Read by both tasks and also copied into Existing when a search is submitted.
	 */
	public static final String FAILED_ULR = UrlConstant.MAIN_URL
			+ "/api/app/get_app_failed";

	/**
	 * Request code for MultiStatus; onActivityResult checks it to start a refresh.
	 */
	public static final int TRAN_FRG_STA_FAILD = 44;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.activity_report_merge, container, false);

		// Created before the first task starts, because both tasks and the click listener read
		// these lists.
		arrayListFailed = new ArrayList<AppStoreDatas>();
		arrayListFailedDetails = new ArrayList<JSONArray>();

		originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		convertDate = new SimpleDateFormat("MMM dd, yyyy");
		convertTime = new SimpleDateFormat("h:mm a");

		tvDateReport = (TextView) rootView.findViewById(R.id.tvDateReport);
		tvRefReport = (TextView) rootView.findViewById(R.id.tvRefReport);
		tvShowTotalReport = (TextView) rootView
				.findViewById(R.id.tvShowTotalReport);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);

		tvDateReport.setText("Applied Date");

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// The label shows when this pull began, not when the data arrived.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Uses the refresh task rather than AsyncTaskGetFailed, because only the
						// refresh task releases the pull indicator in its error branch.
						new AsyncTaskRefresh().execute();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new OnItemClickListenerListView());
		// The initial load blocks the screen with a dialog until it ends.
		new AsyncTaskGetFailed().execute();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the search item does not appear.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, reloads the list; data is ignored.
		if (requestCode == TRAN_FRG_STA_FAILD) {
			new AsyncTaskRefresh().execute();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add("Search");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The host must be a SherlockFragmentActivity or this cast throws. The themed context
		// makes the search field match the action bar.
		SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
		View searchView = SearchViewCompat.newSearchView(activity
				.getSupportActionBar().getThemedContext());
		// newSearchView returns null where the platform has no search widget; the item then stays
		// a plain icon with no action view.
		if (searchView != null) {
			SearchViewCompat.setOnQueryTextListener(searchView,
					new SearchViewCompat.OnQueryTextListenerCompat() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// Returning true marks the query as handled, so no default search is
							// started as well.
							Intent searchIntent = new Intent(getActivity(),
									TransactionReportSearch.class);
							searchIntent.putExtra("query", query);
							searchIntent.setAction(Intent.ACTION_SEARCH);
							startActivity(searchIntent);
							Existing.apsExiting.setStTmpUrl(FAILED_ULR);
							Existing.apsExiting.setStUrlClick("Failed");
							Existing.apsExiting.setBIfClickOnReport(true);
							return true;
						}
					});
			item.setActionView(searchView);
		}
	}

	/**
	 * Runs the first load. It shows a blocking dialog, fetches and decrypts in the background
	 * filling both lists, then builds the adapter on the UI thread.
	 */
	public class AsyncTaskGetFailed extends
			AsyncTask<String, String, Boolean> {
		private ProgressDialog pDialog;

		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private AlertSms alertSms = new AlertSms();
		/**
		 * Set to the length of the server array before the loop, so on success it equals the
		 * number of rows built.
		 */
		private int total = 0;
		private int i = 0;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the list cannot be touched while the lists are being cleared and
			// refilled. onPostExecute dismisses it unless the screen is gone.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Cleared first so a fetch never appends to earlier rows. On any failure the lists
				// stay empty or partly filled.
				arrayListFailed.clear();
				arrayListFailedDetails.clear();

				WebService service = new WebService();
				// Sends the stored session cookie, or an empty string when WebService holds none
				// yet.
				String msg = service.executeHttpGet(
						FAILED_ULR,
						(WebService.getStCookies() != null) ? WebService
								.getStCookies() : "");

				// Stage one: the decrypted text must be a form convertToHashMap turns into entries
				// named encryptedData, iv and salt.
				SecretKey secret2 = Encrypt.getSecretKey2("YOUR_FIRST_KEY_PASSWORD");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt
						.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				// A missing iv or salt gives null here, and decoding null throws, which ends in
				// the outer catch.
				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				// Stage two: the salt feeds the second key and the iv the second decryption. The
				// result must be the text of a JSON array.
				SecretKey secret2Decr = Encrypt.getSecretKey(
						"YOUR_SECOND_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,
						bIvDecr, stWBDecryptedS);

				// A parse error here is logged and takes the failure branch, so no partial list is
				// shown.
				try {
					JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
					total = jsonArrayListRef.length();

					// For example, an array of three objects gives a total of 3 and three rows,
					// provided every object parses.
					for (i = 0; i < jsonArrayListRef.length(); i++) {
						JSONObject jsonObject = jsonArrayListRef
								.getJSONObject(i);
						Map<String, Object> mapObject = Encrypt
								.convertArrayJsonToMap(jsonObject);
						// The ListRef value is turned back into text and reparsed, so it must
						// itself be JSON array text.
						String stAppTmp = mapObject.get("ListRef").toString();
						JSONArray inListRef = new JSONArray(stAppTmp);
						// The list was just cleared, so add at i appends and keeps the indexes
						// matched with arrayListFailed.
						arrayListFailedDetails.add(i, inListRef);

						String strGetRef = jsonObject
								.getString("ReferenceNo");
						String strGetApplyDate = jsonObject
								.getString("ApplyDate");
						String strGetPaymentStatus = jsonObject
								.getString("PaymentStatus");
						String strPEmail = jsonObject
								.getString("PrimaryEmail");

						AppStoreDatas apsReport = new AppStoreDatas();
						apsReport.setStTmpRef(strGetRef);
						// ApplyDate is parsed twice, once for the date column and once for the
						// time column. A parse failure jumps to the inner catch.
						apsReport.setStTmpApplyDate(convertDate
								.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStTmpTime(convertTime
								.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStPaymentStatus(strGetPaymentStatus);
						apsReport.setStCfPEmail(strPEmail);
						arrayListFailed.add(apsReport);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
				}

			} catch (Exception e) {
				// Reached on network, decryption or map failures. The message is chosen from the
				// WebService flags; socket timeout is checked last, so it wins when both are set.
				// If neither is set, the flag stays false and onPostExecute shows whatever rows
				// the lists hold.
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. "
							+ "Please check your network connection or try again later.";
				}
			}
			// The returned value is not read; CHECK_INTERNET_TIME_OUT alone decides which branch
			// onPostExecute takes.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Left or rotated while loading: the screen and the dialog's window are gone.
			if (getActivity() == null) return;
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(getActivity(), "Message:",
						stCheckInternetMessageError, "OK", null, true, false);
			} else {
				// Resource 0 is never inflated, because getView supplies its own row layout.
				itemAdapter = new ItemAdapter(getActivity(), 0);
				itemAdapter.addAll(arrayListFailed);
				// Stops the pull indicator in case a pull started while this first load was
				// running.
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				// For example, a total of 3 shows "3 application(s) not paid yet within 3 months."
				tvShowTotalReport.setText(new StringBuilder(String
						.valueOf(total))
						.append(" application(s) not paid yet within 3 months.")
						.toString());
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Same fetch as AsyncTaskGetFailed. It is started by a pull or by returning from
	 * MultiStatus, and it stops the refresh indicator in both branches.
	 */
	public class AsyncTaskRefresh extends AsyncTask<String, String, Boolean> {
		/**
		 * The dialog is not cancelable, as in AsyncTaskGetFailed.
		 */
		private ProgressDialog pDialog;

		private Boolean CHECK_INTERNET_TIME_OUT = false;
		private String stCheckInternetMessageError = null;
		private AlertSms alertSms = new AlertSms();
		private int total = 0;
		private int i = 0;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				arrayListFailed.clear();
				arrayListFailedDetails.clear();

				WebService service = new WebService();
				String msg = service.executeHttpGet(
						FAILED_ULR,
						(WebService.getStCookies() != null) ? WebService
								.getStCookies() : "");

				// Same two-stage decryption as AsyncTaskGetFailed, with the same reply format and
				// the same failure paths.
				SecretKey secret2 = Encrypt.getSecretKey2("YOUR_FIRST_KEY_PASSWORD");
				String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
				HashMap<String, String> stConvertToMap = Encrypt
						.convertToHashMap(stDecryptedF);
				String stWBDecryptedS = stConvertToMap.get("encryptedData");
				String stDecIv = stConvertToMap.get("iv");
				String stDecSalt = stConvertToMap.get("salt");

				byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
				byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
				SecretKey secret2Decr = Encrypt.getSecretKey(
						"YOUR_SECOND_KEY_PASSWORD", bSaltDescr);
				String stDecryptedS = Encrypt.decryptSecond(secret2Decr,
						bIvDecr, stWBDecryptedS);

				try {
					JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
					total = jsonArrayListRef.length();

					for (i = 0; i < jsonArrayListRef.length(); i++) {
						JSONObject jsonObject = jsonArrayListRef
								.getJSONObject(i);
						Map<String, Object> mapObject = Encrypt
								.convertArrayJsonToMap(jsonObject);
						String stAppTmp = mapObject.get("ListRef").toString();
						JSONArray inListRef = new JSONArray(stAppTmp);
						arrayListFailedDetails.add(i, inListRef);

						String strGetRef = jsonObject
								.getString("ReferenceNo");
						String strGetApplyDate = jsonObject
								.getString("ApplyDate");
						String strGetPaymentStatus = jsonObject
								.getString("PaymentStatus");
						String strPEmail = jsonObject
								.getString("PrimaryEmail");

						AppStoreDatas apsReport = new AppStoreDatas();
						apsReport.setStTmpRef(strGetRef);
						apsReport.setStTmpApplyDate(convertDate
								.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStTmpTime(convertTime
								.format(originalDate.parse(strGetApplyDate)));
						apsReport.setStPaymentStatus(strGetPaymentStatus);
						apsReport.setStCfPEmail(strPEmail);
						arrayListFailed.add(apsReport);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					CHECK_INTERNET_TIME_OUT = true;
					stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
				}

			} catch (Exception e) {
				if (WebService.CHECK_INTERNET_CONNECTION) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
					stCheckInternetMessageError = "Please check your internet connection.";
				}
				if (WebService.CHECK_SOCKET_TIME_OUT) {
					CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
					stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. "
							+ "Please check your network connection or try again later.";
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Left or rotated while loading: the screen and the dialog's window are gone.
			if (getActivity() == null) return;
			pDialog.dismiss();
			if (CHECK_INTERNET_TIME_OUT) {
				alertSms.ShowAlertSms(getActivity(), "Message:",
						stCheckInternetMessageError, "OK", null, true, false);
				// The lists were cleared for the fetch, so the shown rows go too.
				if (itemAdapter != null) itemAdapter.clear();
				// Called in both branches so the pull header never stays spinning.
				mPullRefreshListView.onRefreshComplete();
			} else {
				itemAdapter = new ItemAdapter(getActivity(), 0);
				itemAdapter.addAll(arrayListFailed);
				mPullRefreshListView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				// Called after the new adapter is set, so the list has its rows when the indicator
				// closes.
				mPullRefreshListView.onRefreshComplete();
				tvShowTotalReport.setText(new StringBuilder(String
						.valueOf(total))
						.append(" application(s) not paid yet within 3 months.")
						.toString());
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one row per AppStoreDatas showing apply date, time and reference number. Rows are
	 * reused through a ViewHolder kept in each view's tag.
	 */
	private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
		private LayoutInflater inflater;
		private ViewHolder holder;

		public ItemAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reassigned on every call; the holder field is also overwritten each time and is only
			// used within the call.
			inflater = LayoutInflater.from(getActivity());
			View view = convertView;

			// A recycled view already carries its holder in its tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				view = inflater.inflate(R.layout.activity_list_report, parent,
						false);

				holder = new ViewHolder();
				holder.applyDate = (TextView) view.findViewById(R.id.dateApply);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.referenceNo = (TextView) view
						.findViewById(R.id.referenceNo);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// getItem uses the adapter's own positions, which need no header offset, unlike the
			// click listener.
			holder.applyDate.setText(getItem(position).getStTmpApplyDate());
			holder.time.setText(getItem(position).getStTmpTime());
			holder.referenceNo.setText(getItem(position).getStTmpRef());
			return view;
		}

		private class ViewHolder {
			TextView applyDate;
			TextView time;
			TextView referenceNo;
		}

	}

	/**
	 * Copies the tapped application and its applicants into the static Existing state, then opens
	 * MultiStatus.
	 */
	public class OnItemClickListenerListView implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cleared first so MultiStatus sees only this application's applicants.
			Existing.arrayListStoreDataAppTmp.clear();
			// The pull-to-refresh list counts its header row, so position 1 maps to element 0 of
			// both lists.
			Existing.apsExiting.setStTmpRef(arrayListFailed.get(position - 1)
					.getStTmpRef());
			Existing.apsExiting.setStCfPEmail(arrayListFailed
					.get(position - 1).getStCfPEmail());
			Existing.apsExiting.setStPaymentStatus(arrayListFailed
					.get(position - 1).getStPaymentStatus());
			Existing.apsExiting.setStTmpGetAppTmp("1");
			// A JSONException from any applicant stops the loop. Applicants already added stay,
			// and MultiStatus still opens.
			try {
				for (int j = 0; j < arrayListFailedDetails.get(position - 1)
						.length(); j++) {
					JSONObject applicant = arrayListFailedDetails.get(position - 1)
							.getJSONObject(j);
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

					// For example, Path "a/" and Photo "b.jpg" give MAIN_URL plus the photos
					// folder plus "a/Thumbnail_b.jpg". No separator is added, so Path must end
					// with its own slash.
					String ImagePathUrl = new StringBuilder(
							UrlConstant.MAIN_URL)
							.append("/photos/20110211photos/")
							.append(serialPath).append("Thumbnail_")
							.append(serialPhoto).toString();

					aps.setStTmpImagUrl(ImagePathUrl);
					Existing.arrayListStoreDataAppTmp.add(aps);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Existing.apsExiting.setBIfClickOnReport(true);
			Intent intent = new Intent(getActivity(), MultiStatus.class);
			intent.putExtra("status_transaction_report_view",
					"status_transaction_report_view");
			// Started for a result so that coming back triggers a refresh through
			// onActivityResult.
			startActivityForResult(intent, TRAN_FRG_STA_FAILD);
		}
	}
}
