/*
 * Shows the approved applications fetched from the server, refreshes them on a pull gesture,
 * offers a search box, and opens one entry's applicants when a row is tapped. Each load runs in a
 * background task that downloads the response, decrypts it in two stages, and parses a JSON array
 * into two parallel lists. One list holds a summary row per application and the other holds that
 * application's applicant array at the same index. Back on the UI thread, a new adapter is built
 * from the summaries and the total count is shown. A tap copies that row's summary and applicants
 * into the shared holders in Existing and then starts MultiStatus.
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

import com.actionbarsherlock.app.ActionBar;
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

public class ApprovedFragment extends SherlockFragment {

    private TextView tvDateReport, tvShowTotalReport;
    private PullToRefreshListView mPullRefreshListView;
    private ItemAdapter itemAdapter;
    /**
     * Summary rows in server order. The click handler indexes this list directly, so it must stay
     * in step with the rows the adapter shows.
     */
    private ArrayList<AppStoreDatas> arrayListApproved;
    /**
     * Each entry is the ListRef array of the summary at the same index in arrayListApproved. Both
     * lists are cleared and filled together in one loop.
     */
    private ArrayList<JSONArray> arrayListApprovedDetails;
    /**
     * originalDate parses the server's ApplyDate, which has no zone part, so the device's default
     * zone applies. The other two only format the parsed value; for example, 14:05:00 becomes
     * "2:05 PM" under convertTime.
     */
    private SimpleDateFormat originalDate, convertDate, convertTime;

    /**
     * Fetched by both loading tasks and also stored in Existing.apsExiting when a search is
     * submitted.
     */
    public static final String APPROVED_ULR = UrlConstant.MAIN_URL + "/api/app/get_app_approved";

    /**
     * Creates the formats and lists before starting the first fetch, because AsyncTaskGetApproved
     * clears and fills them in doInBackground.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_report_merge, container, false);

        originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        convertDate = new SimpleDateFormat("MMM dd, yyyy");
        convertTime = new SimpleDateFormat("h:mm a");

        arrayListApproved = new ArrayList<AppStoreDatas>();
        arrayListApprovedDetails = new ArrayList<JSONArray>();
        // Drops applicant details left from an earlier tap, so a freshly created screen starts
        // with an empty shared list.
        Existing.arrayListStoreDataAppTmp.clear();

        tvDateReport = (TextView) rootView.findViewById(R.id.tvDateReport);
        tvShowTotalReport = (TextView) rootView.findViewById(R.id.tvShowTotalReport);

        // Get a reference to the PullToRefreshListView
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        tvDateReport.setText("Payment Date");


        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Stamps the pull header with the current time, then empties the summary list and the
            // shared applicant list. It then runs AsyncTaskRefresh, which ends the refresh
            // animation whether the load succeeds or fails.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                arrayListApproved.clear();
                Existing.arrayListStoreDataAppTmp.clear();
                new AsyncTaskRefresh().execute();

            }
        });

        mPullRefreshListView.setOnItemClickListener(new OnItemClickListenerListView());

        // The first load shows a blocking progress dialog; later loads come from the pull gesture.
        new AsyncTaskGetApproved().execute();

        return rootView;
    }

    /**
     * Without setHasOptionsMenu the host does not call onCreateOptionsMenu for this fragment, so
     * the search item would never be added.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The query is not applied to this list. Submitting it opens TransactionReportSearch with the
     * query and ACTION_SEARCH, and records this screen's URL and the "Approved" tag in
     * Existing.apsExiting.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.add("Search");
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        // SearchViewCompat returns null where the platform has no SearchView. In that case the
        // item keeps only its icon and gets no action view.
        View searchView = SearchViewCompat.newSearchView(actionBar.getThemedContext());
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Intent intent = new Intent(getActivity(), TransactionReportSearch.class);
                    intent.putExtra("query", query);
                    intent.setAction(Intent.ACTION_SEARCH);
                    startActivity(intent);
                    Existing.apsExiting.setStTmpUrl(APPROVED_ULR);
                    Existing.apsExiting.setStUrlClick("Approved");
                    Existing.apsExiting.setBIfClickOnReport(true);
                    // Returning true marks the submit as handled by this listener.
                    return true;
                }
            });

            searchItem.setActionView(searchView);
        }
    }

    /**
     * Runs the initial load. doInBackground returns true on every path, so success or failure is
     * carried by CHECK_INTERNET_TIME_OUT and the message string, which onPostExecute reads.
     */
    public class AsyncTaskGetApproved extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pDialog;
        /**
         * When true, onPostExecute shows stCheckInternetMessageError in an alert instead of
         * building the list.
         */
        private Boolean CHECK_INTERNET_TIME_OUT = false;
        private String stCheckInternetMessageError = null;
        private AlertSms alertSms = new AlertSms();
        /**
         * Length of the decrypted array, set before the rows are parsed and later shown in the
         * total label.
         */
        private int total = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Both lists are emptied first so a repeated load does not append to old rows. It
                // also lets add(i, ...) below start from index 0.
                arrayListApproved.clear();
                arrayListApprovedDetails.clear();
                WebService service = new WebService();
                // Sends the session cookie held by WebService when there is one, and an empty
                // string otherwise.
                String msg = service.executeHttpGet(APPROVED_ULR, WebService.getStCookies() != null ? WebService.getStCookies() : "");
                // this is first decrypted
                SecretKey secret2 = Encrypt.getSecretKey2("FIRST_KEY_PASSWORD_PLACEHOLDER");
                String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
                HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
                String stWBDecryptedS = stConvertToMap.get("encryptedData");
                String stDecIv = stConvertToMap.get("iv");
                String stDecSalt = stConvertToMap.get("salt");

                byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
                byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
                // Second stage: a key derived from a second fixed password and the server's
                // decoded salt decrypts encryptedData with the server's decoded iv. This yields
                // the JSON array text.
                SecretKey secret2Decr = Encrypt.getSecretKey("SECOND_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);
                String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);

                try {
                    // Each element is one application. Its ListRef holds the applicants as JSON
                    // text, which is parsed again into inListRef. ReferenceNo, ApplyDate,
                    // PaymentStatus and PrimaryEmail fill the summary row.
                    JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
                    total = jsonArrayListRef.length();
                    for (int i = 0; i < jsonArrayListRef.length(); i++) {
                        JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
                        Map<String, Object> mapObject = Encrypt.convertArrayJsonToMap(jsonObject);
                        String stAppTmp = mapObject.get("ListRef").toString();
                        JSONArray inListRef = new JSONArray(stAppTmp);
                        // Inserting at i keeps details[i] matched to the row arrayListApproved
                        // will hold at i. add(i, ...) needs the list to be exactly i long, which
                        // holds because each pass adds one entry to an emptied list.
                        arrayListApprovedDetails.add(i, inListRef);
                        String strGetRef = jsonObject.getString("ReferenceNo");
                        String strGetApplyDate = jsonObject.getString("ApplyDate");
                        String strGetPaymentStatus = jsonObject.getString("PaymentStatus");
                        String strPEmail = jsonObject.getString("PrimaryEmail");

                        AppStoreDatas apsReport = new AppStoreDatas();
                        apsReport.setStTmpRef(strGetRef);
                        // The same ApplyDate is parsed twice, once for the date column and once
                        // for the time column. A value not matching originalDate throws
                        // ParseException and goes to the inner catch.
                        apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStPaymentStatus(strGetPaymentStatus);
                        apsReport.setStCfPEmail(strPEmail);
                        arrayListApproved.add(apsReport);
                    }
                    // A parse failure in the loop skips this return and takes the failure branch,
                    // so no partial list is shown.
                    return true;
                } catch (Exception e) {
                    // Parse failures end up here after the fetch itself worked, so a generic load
                    // message is used rather than a network one.
                    e.printStackTrace();
                    CHECK_INTERNET_TIME_OUT = true;
                    stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
                }

            } catch (Exception e) {
                // Exceptions from the request, key setup or decryption land here, and the message
                // depends on flags WebService sets. If both flags are set, the timeout text wins
                // because it is assigned last. If neither is set, the flag stays false and
                // onPostExecute builds the list from whatever the lists hold.
                if (WebService.CHECK_INTERNET_CONNECTION) {
                    CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
                    stCheckInternetMessageError = "Please check your internet connection.";
                }
                if (WebService.CHECK_SOCKET_TIME_OUT) {
                    CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
                    stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
                }
            }

            // onPostExecute branches on CHECK_INTERNET_TIME_OUT, not on this value.
            return true;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog is not cancelable, so the user
         * waits until the fetch finishes.
         */
        @Override
        protected void onPreExecute() {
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
            } else {
                // ArrayAdapter.addAll copies the rows into the adapter's own list. The shown rows
                // and arrayListApproved are therefore separate lists in the same order.
                itemAdapter = new ItemAdapter(getActivity(), 0);
                itemAdapter.addAll(arrayListApproved);
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                // The total counts the entries of the decrypted array, so it equals the number of
                // shown rows when every entry parsed.
                tvShowTotalReport.setText(total + " application(s) approved within 3 months.");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Performs the same fetch and parse as AsyncTaskGetApproved but is started by the pull
     * gesture. Only onPostExecute differs: it always ends the pull animation, and on failure it
     * empties the visible rows.
     */
    public class AsyncTaskRefresh extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pDialog;
        private Boolean CHECK_INTERNET_TIME_OUT = false;
        private String stCheckInternetMessageError = null;
        private AlertSms alertSms = new AlertSms();
        private int total = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Repeated even though onRefresh already cleared arrayListApproved, because
                // arrayListApprovedDetails must also be empty before add(i, ...) runs.
                arrayListApproved.clear();
                arrayListApprovedDetails.clear();
                WebService service = new WebService();
                String msg = service.executeHttpGet(APPROVED_ULR, WebService.getStCookies() != null ? WebService.getStCookies() : "");
                // this is first decrypted
                SecretKey secret2 = Encrypt.getSecretKey2("FIRST_KEY_PASSWORD_PLACEHOLDER");
                String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
                HashMap<String, String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
                String stWBDecryptedS = stConvertToMap.get("encryptedData");
                String stDecIv = stConvertToMap.get("iv");
                String stDecSalt = stConvertToMap.get("salt");

                byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
                byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
                SecretKey secret2Decr = Encrypt.getSecretKey("SECOND_KEY_PASSWORD_PLACEHOLDER", bSaltDescr);
                String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);

                try {
                    JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
                    total = jsonArrayListRef.length();
                    for (int i = 0; i < jsonArrayListRef.length(); i++) {
                        JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
                        Map<String, Object> mapObject = Encrypt.convertArrayJsonToMap(jsonObject);
                        String stAppTmp = mapObject.get("ListRef").toString();
                        JSONArray inListRef = new JSONArray(stAppTmp);
                        arrayListApprovedDetails.add(i, inListRef);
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
                        arrayListApproved.add(apsReport);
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
                    stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
                }
            }

            // Reached only after an exception; the alert in onPostExecute is chosen by the flag
            // set above.
            return true;
        }

        @Override
        protected void onPreExecute() {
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
                // Called in both branches so the pull header does not stay in its refreshing
                // state.
                mPullRefreshListView.onRefreshComplete();
            } else {
                // A fresh adapter replaces the old one, so rows from the previous load are not
                // kept alongside the new ones.
                itemAdapter = new ItemAdapter(getActivity(), 0);
                itemAdapter.addAll(arrayListApproved);
                mPullRefreshListView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
                tvShowTotalReport.setText(total + " application(s) approved within 3 months.");
            }

            super.onPostExecute(result);
        }
    }

    //  Item adapter
    private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
        /**
         * Re-fetched from the activity on each getView call and kept in a field shared across
         * calls.
         */
        private LayoutInflater inflater;
        /**
         * Holds the views of the row currently being bound. It is overwritten on each getView
         * call, so it is only meaningful during that call.
         */
        private ViewHolder holder;

        /**
         * Resource 0 is never inflated, because getView below supplies every row view.
         */
        public ItemAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Reuses a recycled row when one is offered and reads its TextViews from the tag set at
         * inflation. This way findViewById runs once per row view rather than on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = LayoutInflater.from(getActivity());
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_list_report, parent, false);
                holder = new ViewHolder();
                holder.applyDate = (TextView) convertView.findViewById(R.id.dateApply);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.referenceNo = (TextView) convertView.findViewById(R.id.referenceNo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows show only the date, time and reference. Status and email stay in
            // arrayListApproved for the click handler.
            holder.applyDate.setText(getItem(position).getStTmpApplyDate());
            holder.time.setText(getItem(position).getStTmpTime());
            holder.referenceNo.setText(getItem(position).getStTmpRef());
            return convertView;
        }

        /**
         * Cached views of one row, stored as that row's tag.
         */
        private class ViewHolder {
            TextView applyDate, time, referenceNo;
        }
    }

    /**
     * Loads the tapped row's data into Existing and then starts MultiStatus.
     */
    public class OnItemClickListenerListView implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Existing.arrayListStoreDataAppTmp.clear();
            // The position counts the pull-to-refresh header row ahead of the data. Subtracting
            // one maps position 1 to index 0 in both arrayListApproved and
            // arrayListApprovedDetails.
            String tmpRef = arrayListApproved.get(position - 1).getStTmpRef();
            Existing.apsExiting.setStTmpRef(tmpRef);
            String stEmail = arrayListApproved.get(position - 1).getStCfPEmail();
            Existing.apsExiting.setStCfPEmail(stEmail);
            String stPaymentStatus = arrayListApproved.get(position - 1).getStPaymentStatus();
            Existing.apsExiting.setStPaymentStatus(stPaymentStatus);
            Existing.apsExiting.setStTmpGetAppTmp("0");
            try {
                // Each applicant object in the row's ListRef becomes one AppStoreDatas in
                // Existing.arrayListStoreDataAppTmp, in array order. The list was cleared above,
                // so only this row's applicants remain.
                for (int j = 0; j < arrayListApprovedDetails.get(position - 1).length(); j++) {
                    JSONObject applicant = arrayListApprovedDetails.get(position - 1).getJSONObject(j);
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
                    // No separator is added between Path and the Thumbnail_ prefix, so Path must
                    // carry its own trailing slash. For example, Path "a/" and Photo "b.jpg" end
                    // the URL in "a/Thumbnail_b.jpg".
                    String ImagePathUrl = UrlConstant.MAIN_URL + "/photos/20110211photos/" + serialPath + "Thumbnail_" + serialPhoto;
                    aps.setStTmpImagUrl(ImagePathUrl);
                    Existing.arrayListStoreDataAppTmp.add(aps);
                }
            } catch (JSONException e) {
                // A missing field stops the loop at that applicant. The applicants already added
                // stay in the list, and MultiStatus still opens.
                e.printStackTrace();
            }
            Existing.apsExiting.setBIfClickOnReport(true);
            // Starts MultiStatus only after Existing holds this row's summary fields and its
            // applicants.
            startActivity(new Intent(getActivity(), MultiStatus.class));
        }
    }
}
