/*
 * Shows a pull-to-refresh list of entered visa applications fetched from the server, and passes a
 * tapped row or a search query on to other screens. onCreateView builds the views and date
 * formats, then starts AsyncTaskGetEntered. On a worker thread, that task downloads the response,
 * removes its two encryption layers and parses the JSON array into two lists filled in the same
 * order: arrayListEntered holds display rows and arrayListEnteredDetails holds the raw objects.
 * onPostExecute then either loads ItemAdapter on the UI thread or shows an error dialog. Row
 * clicks and search submissions write the chosen data into static fields of Existing, which the
 * started activity reads.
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

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the list, its two loader tasks, the row adapter and the click handler; all of
 * them share the fields below.
 */
public class EnteredFragment extends SherlockFragment {

    /**
     * Used by both loader tasks, and handed through Existing to the search screen so it can query
     * the same endpoint.
     */
    public static final String ENTERED_ULR = UrlConstant.MAIN_URL + "/api/app/get_app_entered";
    /**
     * originalDate parses the server timestamp; convertDate and convertTime format the parsed
     * value into the row's date and time columns.
     */
    private SimpleDateFormat convertDate, convertTime, originalDate;
    private TextView tvDateReport, tvRefReport, tvShowTotalReport;
    /**
     * Filled in the same loop as arrayListEntered, so index i in both lists refers to the same
     * application; the click handler depends on this pairing.
     */
    private ArrayList<JSONObject> arrayListEnteredDetails;
    private ArrayList<AppStoreDatas> arrayListEntered;
    private PullToRefreshListView mPullRefreshListView;
    private ItemAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_report_merge, container, false);
        arrayListEntered = new ArrayList<>();
        arrayListEnteredDetails = new ArrayList<>();
        // Empties the shared list of selected applicants, so an earlier selection is not carried
        // into this screen.
        Existing.arrayListStoreDataAppTmp.clear();
        // DateFormat.parse(String) ignores text after the seconds field, so a value such as one
        // with fractional seconds still parses; text that is missing a field throws instead.
        originalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        convertDate = new SimpleDateFormat("MMM dd, yyyy");
        convertTime = new SimpleDateFormat("h:mm a");
        tvDateReport = (TextView) rootView.findViewById(R.id.tvDateReport);
        tvRefReport = (TextView) rootView.findViewById(R.id.tvRefReport);
        tvShowTotalReport = (TextView) rootView.findViewById(R.id.tvShowTotalReport);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        tvRefReport.setText("Visa Number");
        tvDateReport.setText("Entered Date");
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull header's "last updated" label gets the current date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refresh by restarting the hosting activity
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new OnItemClickListenerListView());
        // Runs each time the view is created, so a recreated view starts a fresh download.
        new AsyncTaskGetEntered().execute();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.add("Search");
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SherlockFragmentActivity fa=(SherlockFragmentActivity) getActivity();
        // SearchViewCompat returns null on platforms that lack SearchView; there the item stays a
        // plain menu entry with no search box.
        View searchView = SearchViewCompat.newSearchView(fa.getSupportActionBar().getThemedContext());
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView,
                    new SearchViewCompat.OnQueryTextListenerCompat() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // The query travels as an extra, and the Existing fields set next tell
                            // the search screen which URL to use and that the request came from
                            // the Entered report.
                            Intent intent=new Intent(getActivity(),TransactionReportSearch.class);
                            intent.putExtra("query",query);
                            intent.setAction(Intent.ACTION_SEARCH);
                            startActivity(intent);
                            Existing.apsExiting.setStTmpUrl(ENTERED_ULR);
                            Existing.apsExiting.setStUrlClick("Entered");
                            Existing.apsExiting.setBIfClickOnReport(true);
                            return true;
                        }
                    });
            searchItem.setActionView(searchView);
        }
    }

    /**
     * Reports its outcome through the CHECK_INTERNET_TIME_OUT flag and message rather than through
     * the Boolean result, which is always true.
     */
    public class AsyncTaskGetEntered extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pDialog;
        private Boolean CHECK_INTERNET_TIME_OUT = false;
        private String stCheckInternetMessageError = null;
        private AlertSms alertSms = new AlertSms();
        /**
         * Array length from the last successful parse; it feeds the footer count.
         */
        private int total = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            String msg;
            try {
                // Both lists are cleared together so their indexes stay paired.
                arrayListEntered.clear();
                arrayListEnteredDetails.clear();
                WebService service = new WebService();
                // When no session cookie is stored, an empty cookie string is sent.
                msg = service.executeHttpGet(ENTERED_ULR,WebService.getStCookies()!=null?WebService.getStCookies():"");
                // The response is encrypted twice: the outer layer holds the inner payload with its iv and salt
                SecretKey secret2 = Encrypt.getSecretKey2("OUTER_KEY_PLACEHOLDER");
                // The first layer uses a fixed key; its plaintext is converted into a map whose
                // "encryptedData", "iv" and "salt" entries carry the inner layer. The salt goes
                // into deriving the inner key, and the iv goes into the second decryption.
                String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
                HashMap<String,String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
                String stWBDecryptedS = stConvertToMap.get("encryptedData");
                String stDecIv = stConvertToMap.get("iv");
                String stDecSalt = stConvertToMap.get("salt");
                // A missing map entry yields null, and Base64.decode then throws; that lands in
                // the outer catch, not in the JSON failure branch.
                byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
                byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
                SecretKey secret2Decr = Encrypt.getSecretKey("INNER_KEY_PLACEHOLDER", bSaltDescr);
                String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
                try{
                    JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
                    total = jsonArrayListRef.length();
                    for (int i = 0; i < jsonArrayListRef.length(); i++) {
                        JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
                        arrayListEnteredDetails.add(jsonObject);
                        // getString throws JSONException when a field is absent, sending the whole
                        // load into the inner catch.
                        String strVisaNo = jsonObject.getString("VisaNo");
                        String strGetRef = jsonObject.getString("ReferenceNo");
                        String strGetApplyDate = jsonObject.getString("EntryStatusDate");
                        String strGetPaymentStatus = jsonObject.getString("PaymentStatus");
                        String strPEmail = jsonObject.getString("PrimaryEmail");
                        AppStoreDatas apsReport = new AppStoreDatas();
                        apsReport.setStTmpRef(strVisaNo);
                        apsReport.setStTmpPPNO(strGetRef);
                        // The same timestamp is parsed twice, once for the date column and once
                        // for a 12-hour time, so "14:05:00" shows as "2:05 PM". A value not
                        // matching yyyy-MM-dd'T'HH:mm:ss throws and takes the failure branch.
                        apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStPaymentStatus(strGetPaymentStatus);
                        apsReport.setStCfPEmail(strPEmail);
                        arrayListEntered.add(apsReport);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // A row that cannot be read takes the failure branch, not a partial list.
                    CHECK_INTERNET_TIME_OUT = true;
                    stCheckInternetMessageError = "Sorry, the applications could not be loaded. Please try again.";
                }
            } catch (Exception e) {
                // If neither WebService flag is set, an exception here leaves
                // CHECK_INTERNET_TIME_OUT false, and onPostExecute shows the lists as they stand
                // after clearing.
                if (WebService.CHECK_INTERNET_CONNECTION) {
                    CHECK_INTERNET_TIME_OUT = WebService.CHECK_INTERNET_CONNECTION;
                    stCheckInternetMessageError = "Please check your internet connection.";
                }
                // Checked second, so when both flags are set the timeout message is the one shown.
                if (WebService.CHECK_SOCKET_TIME_OUT) {
                    CHECK_INTERNET_TIME_OUT = WebService.CHECK_SOCKET_TIME_OUT;
                    stCheckInternetMessageError = "Sorry, Fetching Failed to reach EVisa servers. Please check your network connection or try again later.";
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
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
                // The resource id 0 is never inflated, because getView inflates its own row
                // layout.
                itemAdapter = new ItemAdapter(getActivity(), 0);
                itemAdapter.addAll(arrayListEntered);
                // Closes the pull-to-refresh header in case a pull was in progress.
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                // With four applications, for example, the footer reads "4 visa application(s)
                // used within 3 months."
                tvShowTotalReport.setText(total + " visa application(s) used within 3 months.");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Same download and decryption as AsyncTaskGetEntered, but a failure while reading rows only
     * logs. It also ends the refresh animation on both branches and does not check for a detached
     * activity.
     */
    public class AsyncTaskRefresh extends AsyncTask<String, String, Boolean> {
        private ProgressDialog pDialog;
        private Boolean CHECK_INTERNET_TIME_OUT = false;
        private String stCheckInternetMessageError = null;
        private AlertSms alertSms = new AlertSms();
        private int total = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            String msg;
            try {
                arrayListEntered.clear();
                arrayListEnteredDetails.clear();
                WebService service = new WebService();
                msg = service.executeHttpGet(ENTERED_ULR,WebService.getStCookies()!=null?WebService.getStCookies():"");
                SecretKey secret2 = Encrypt.getSecretKey2("OUTER_KEY_PLACEHOLDER");
                String stDecryptedF = Encrypt.decryptFirst(secret2, msg);
                HashMap<String,String> stConvertToMap = Encrypt.convertToHashMap(stDecryptedF);
                String stWBDecryptedS = stConvertToMap.get("encryptedData");
                String stDecIv = stConvertToMap.get("iv");
                String stDecSalt = stConvertToMap.get("salt");
                byte[] bIvDecr = Base64.decode(stDecIv, Base64.DEFAULT);
                byte[] bSaltDescr = Base64.decode(stDecSalt, Base64.DEFAULT);
                SecretKey secret2Decr = Encrypt.getSecretKey("INNER_KEY_PLACEHOLDER", bSaltDescr);
                String stDecryptedS = Encrypt.decryptSecond(secret2Decr, bIvDecr, stWBDecryptedS);
                try{
                    JSONArray jsonArrayListRef = new JSONArray(stDecryptedS);
                    total = jsonArrayListRef.length();
                    for (int i = 0; i < jsonArrayListRef.length(); i++) {
                        JSONObject jsonObject = jsonArrayListRef.getJSONObject(i);
                        arrayListEnteredDetails.add(jsonObject);
                        String strVisaNo = jsonObject.getString("VisaNo");
                        String strGetRef = jsonObject.getString("ReferenceNo");
                        String strGetApplyDate = jsonObject.getString("EntryStatusDate");
                        String strGetPaymentStatus = jsonObject.getString("PaymentStatus");
                        String strPEmail = jsonObject.getString("PrimaryEmail");
                        AppStoreDatas apsReport = new AppStoreDatas();
                        apsReport.setStTmpRef(strVisaNo);
                        apsReport.setStTmpPPNO(strGetRef);
                        apsReport.setStTmpApplyDate(convertDate.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStTmpTime(convertTime.format(originalDate.parse(strGetApplyDate)));
                        apsReport.setStPaymentStatus(strGetPaymentStatus);
                        apsReport.setStCfPEmail(strPEmail);
                        arrayListEntered.add(apsReport);
                    }
                }catch(Exception e){
                    // Rows read before the failing one stay in the list and the flag stays false.
                    // If the third of five rows fails, two rows are shown while the footer still
                    // says 5.
                    e.printStackTrace();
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
            pDialog.dismiss();
            if (CHECK_INTERNET_TIME_OUT) {
                alertSms.ShowAlertSms(getActivity(), "Message:", stCheckInternetMessageError, "OK", null, true, false);
                // Ends the refresh animation even on error, so the header does not stay in its
                // loading state.
                mPullRefreshListView.onRefreshComplete();
            } else {
                itemAdapter = new ItemAdapter(getActivity(), 0);
                itemAdapter.addAll(arrayListEntered);
                mPullRefreshListView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
                tvShowTotalReport.setText(total + " visa application(s) used within 3 months.");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Renders each AppStoreDatas row as date, time and visa number, reusing recycled row views.
     */
    private class ItemAdapter extends ArrayAdapter<AppStoreDatas> {
        private LayoutInflater inflater;
        /**
         * Reassigned on every getView call, so it only refers to the current row while that call
         * runs.
         */
        private ViewHolder holder;
        private class ViewHolder {
            TextView applyDate, time, referenceNo;
        }

        public ItemAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates through the fragment's activity rather than the adapter's context.
            inflater = LayoutInflater.from(getActivity());
            View view = convertView;
            // New rows store their holder as the view tag; recycled rows read it back instead of
            // looking up the TextViews again.
            if (null == convertView) {
                view = inflater.inflate(R.layout.activity_list_report, parent, false);
                holder = new ViewHolder();
                holder.applyDate = (TextView) view.findViewById(R.id.dateApply);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.referenceNo = (TextView) view.findViewById(R.id.referenceNo);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.applyDate.setText(getItem(position).getStTmpApplyDate());
            holder.time.setText(getItem(position).getStTmpTime());
            // getStTmpRef holds the VisaNo field, because the loader stores the visa number there.
            holder.referenceNo.setText(getItem(position).getStTmpRef());
            return view;
        }
    }

    /**
     * Copies the tapped application into Existing's shared fields and list, then opens
     * MultiStatus.
     */
    public class OnItemClickListenerListView implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position - 1 skips the pull-to-refresh header row
            Existing.arrayListStoreDataAppTmp.clear();
            // The loader stores ReferenceNo under StTmpPPNO, so Existing's StTmpRef receives the
            // reference number, not the visa number.
            Existing.apsExiting.setStTmpRef(arrayListEntered.get(position - 1).getStTmpPPNO());
            Existing.apsExiting.setStCfPEmail(arrayListEntered.get(position - 1).getStCfPEmail());
            Existing.apsExiting.setStPaymentStatus(arrayListEntered.get(position - 1).getStPaymentStatus());
            Existing.apsExiting.setStTmpGetAppTmp("0");
            try {
                // The same position - 1 index reaches the matching raw object, because both lists
                // are filled in the same order.
                JSONObject applicant = arrayListEnteredDetails.get(position - 1);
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
                // Thumbnail URL is MAIN_URL, then the fixed photos folder, then Path, then
                // "Thumbnail_" and Photo. With Path "a/" and Photo "b.jpg" it ends in
                // "/photos/20110211photos/a/Thumbnail_b.jpg".
                String ImagePathUrl=UrlConstant.MAIN_URL+"/photos/20110211photos/"+serialPath+"Thumbnail_"+serialPhoto;
                aps.setStTmpImagUrl(ImagePathUrl);
                Existing.arrayListStoreDataAppTmp.add(aps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set just before startActivity, in the same callback, so the flag is already in place
            // when MultiStatus reads Existing.
            Existing.apsExiting.setBIfClickOnReport(true);
            startActivity(new Intent(getActivity(), MultiStatus.class));
        }
    }
}
