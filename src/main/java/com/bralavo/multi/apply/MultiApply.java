/*
 * Lists the visa applications stored as JSON in DynamicData.child and lets the user add, delete or
 * edit them, up to appReq entries. On create, AsyntaskLoadDataMulti turns each JSON entry into a
 * MultiSerializable off the main thread. It then fills the list, works out how many more entries
 * may be added, and publishes that count through appLeft and DynamicData. Tapping a row arms its
 * delete and edit icons. Delete removes the JSON entry and restarts this activity so the load runs
 * again; edit copies the row's fields into the shared First.asdconinf object and opens ReviewApp,
 * and the add icon opens Step1.
 */
package com.bralavo.multi.apply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavo.R;
import com.bralavo.apply_no_acc.First;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiApply extends Activity{
    /**
     * Keys that storeDatasToSerial reads from each JSON entry; getString throws JSONException for
     * any missing key, and that stops the load at that entry.
     */
    public static final String APPTMP_SURNAME_PARAM = "SurName";
    public static final String APPTMP_MIDDLENAME_PARAM = "MiddleName";
    public static final String APPTMP_GIVENNAME_PARAM = "GivenName";
    public static final String APPTMP_SEX_PARAM = "Sex";
    public static final String APPTMP_DOB_PARAM = "DOB";
    public static final String APPTMP_COUNTRY_BIRTH_PARAM = "CountryOfBirth";
    public static final String APPTMP_NATIONALITY_PARAM = "Nationality";
    public static final String APPTMP_RESIDENTIAL_ADDRESS_PARAM = "ResidentialAddress";
    public static final String APPTMP_IMAGE_PARAM = "image1";
    public static final String APPTMP_PASSPORT_NO_PARAM = "PassportNo";
    public static final String APPTMP_PASSPORT_ISSUE_DATE_PARAM = "PassportIssueDate";
    public static final String APPTMP_PASSPORT_EXPIRY_DATE_PARAM = "PassportExpiryDate";
    public static final String APPTMP_PASSPORT_COUNTRY_PARAM = "PassportCountry";
    public static final String APPTMP_ENTRY_DATE_PARAM = "EntryDate";
    public static final String APPTMP_POINT_OF_ENTRY_PARAM = "PointOfEntry";
    public static final String APPTMP_VISA_TYPE_PARAM = "VisaType";
    public static final String APPTMP_TRAVEL_MODE_PARAM = "TravelMode";
    public static final String APPTMP_ARRIVAL_VEHICLE_NO_PARAM = "ArrivalVehicleNo";
    public static final String APPTMP_ARRIVAL_TIME_PARAM = "ArrivalTime";
    public static final String APPTMP_LINE_PARAM = "Line";
    public static final String APPTMP_AMOUNT_SGD_PARAM = "Amoung_SGD";
    public static final String APPTMP_AMOUNT_PARAM = "Amount";

    //number of listed applications and maximum allowed
    private int lvCount = 0;
    private int appReq = 9;


    /**
     * Static, so the value outlives this activity instance; each load rewrites it, including the
     * reload that follows a restart after delete.
     */
    public static int appLeft = 0;
    private ImageView mAddMore;
    private TextView tvAdd;
    private ListView lvApplyMulti;

    private MultiSimpleAdapter multiAdpt;
    /**
     * Row index picked for deletion; AsyncTaskDelete removes this index from DynamicData.child, so
     * it must be set before that task runs.
     */
    private int idIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws; requesting the action bar here also lets getActionBar below return a
        // bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_parent_multi_apply);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mAddMore = (ImageView)findViewById(R.id.imv_addMore);
        lvApplyMulti = (ListView)findViewById(R.id.lv_add_multi_appy);
        tvAdd = (TextView)findViewById(R.id.tv_upTo9);
        // Starts with an empty list; onPostExecute swaps in the parsed entries.
        multiAdpt = new MultiSimpleAdapter(new ArrayList<MultiSerializable>(), this);
        // The task's onPostExecute is posted to the main thread and so runs only after onCreate
        // returns, which puts it after the listeners below are attached.
        loadDataToShow();

        // setOnClickListener makes the view clickable, but the later onPostExecute calls
        // setClickable(appLeft > 0), so the limit check has the last word.
        mAddMore.setOnClickListener(new OnClickListenerMAddMore());
        lvApplyMulti.setOnItemClickListener(new OnClickListenerItem());

    }//public void onCreate

    private void loadDataToShow() {
        // An AsyncTask instance can execute only once, so each reload builds a new one.
        new AsyntaskLoadDataMulti().execute();
    }

    private void deleteData() {
        new AsyncTaskDelete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }//public boolean onCreateOptionsMenu(Menu menu)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen; the item is still passed to super.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }//public boolean onOptionsItemSelected(MenuItem item)

    /**
     * Writes one row's values into the shared First.asdconinf object, grouped by form steps 1 to
     * 4, so the screen opened next can read them from there.
     */
    protected void parseDataAllStepToReviewApp(
            String surName, String middleName, String givenName, String sex, String dob, String country, String nationality,
            String residentAdd, Bitmap bmImage,
            String stTmpPPNo, String stTmpPPIssueDate, String stTmpPPExpireDate, String stTmpPPCountry,
            String stTmpEntryDate, String stTmpPortEntry, String stTmpVisaType, String stTmpModeTravel, String stTmpVehicleNo,
            String stTmpArrivalTime, String referenceNo

            ,String line, String pEmail, String stTmpAmount
    ) {

        //step 1
        First.asdconinf.setStTmpSurname(surName);
        First.asdconinf.setStTmpMiddleName(middleName);
        First.asdconinf.setStTmpGivenName(givenName);
        First.asdconinf.setStTmpSex(sex);
        First.asdconinf.setStTmpDob(dob);
        First.asdconinf.setStTmpCOB(country);
        First.asdconinf.setStTmpNationality(nationality);

        //step 2
        First.asdconinf.setStTmpResidentAdd(residentAdd);
        First.asdconinf.setBmImage(bmImage);

        //step 3
        First.asdconinf.setStTmpPPNO(stTmpPPNo);
        First.asdconinf.setStTmpPPIssue(stTmpPPIssueDate);
        First.asdconinf.setStTmpPPExpire(stTmpPPExpireDate);
        First.asdconinf.setStTmpppCountry(stTmpPPCountry);

        //step 4
        First.asdconinf.setStTmpEntryDate(stTmpEntryDate);
        First.asdconinf.setStTmpPortEntry(stTmpPortEntry);
        First.asdconinf.setStTmpVisaType(stTmpVisaType);
        First.asdconinf.setStTmpFlightMode(stTmpModeTravel);
        First.asdconinf.setStTmpVehicleNo(stTmpVehicleNo);
        First.asdconinf.setStTmpArrivalTime(stTmpArrivalTime);
    }//protected void parseDataAllStepToReviewApp()

    //asyntask load data
    public class AsyntaskLoadDataMulti extends AsyncTask<String, String, List<MultiSerializable> > {

        private ProgressDialog pDialog;
        @Override
        protected List<MultiSerializable> doInBackground(String... params) {
            List<MultiSerializable> addAppTemp = new ArrayList<MultiSerializable>();

            // A JSONException on any entry ends the loop, and the catch falls through to return
            // the entries parsed before it, so index i of the result still matches index i of
            // DynamicData.child.
            try{
                //parse to appTemp
                final int childCount = DynamicData.child.size();
                for(int i=0; i< childCount; ++i) {
                    JSONObject json = DynamicData.child.get(i);
                    addAppTemp.add(storeDatasToSerial(json));
                }

                return addAppTemp;

            }catch (JSONException e) {
                e.printStackTrace();
            }
            return addAppTemp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown in onPreExecute on the main thread before doInBackground starts, and dismissed
            // in onPostExecute.
            pDialog = new ProgressDialog(MultiApply.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }//protected void onPreExecute()

        @Override
        protected void onPostExecute(List<MultiSerializable> result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            // The adapter takes the new list, then notifyDataSetChanged redraws the rows from it.
            multiAdpt.setItemList(result);
            lvApplyMulti.refreshDrawableState();
            lvApplyMulti.setAdapter(multiAdpt);
            multiAdpt.notifyDataSetChanged();

            // Read after setAdapter so it counts the rows just supplied; an empty child list gives
            // 0 here and appLeft equal to appReq.
            lvCount = lvApplyMulti.getCount();
            // Example: with appReq 9 and 3 rows listed, appLeft is 6. It goes negative if more
            // than 9 entries exist.
            appLeft = (appReq-lvCount);   //get appl left
            // Other screens read this value through DynamicData instead of appLeft.
            DynamicData.setStFirstLine(Integer.toString(appLeft));

            // Shows the same count that was stored in DynamicData above.
            tvAdd.setText("You can up to " + appLeft + " applications. To add more, click add.");
            // With 9 rows, appLeft is 0 and the add icon stops responding until a delete and
            // reload bring the count below appReq.
            mAddMore.setClickable(appLeft > 0);

        }//protected void onPostExecute(List<MultiSerializable> result)

        /**
         * Builds one MultiSerializable from a JSON entry. Form fields come from the entry's keys,
         * the photo is decoded from its Base64 text, and the reference number, email and amount
         * come from the shared First.asdconinf. Any missing key throws JSONException to the
         * caller.
         */
        public MultiSerializable storeDatasToSerial(JSONObject jsonAppTmp) throws JSONException{

                //personal information data
                    String serialSurName = jsonAppTmp.getString(APPTMP_SURNAME_PARAM);

                    String serialMiddleName = jsonAppTmp.getString(APPTMP_MIDDLENAME_PARAM);
                    String serialGivenName = jsonAppTmp.getString(APPTMP_GIVENNAME_PARAM);
                    String serialSex = jsonAppTmp.getString(APPTMP_SEX_PARAM);
                    String serialDob = jsonAppTmp.getString(APPTMP_DOB_PARAM);
                    String stTmpCountryOfBirth = jsonAppTmp.getString(APPTMP_COUNTRY_BIRTH_PARAM);
                    String stTmpNationality = jsonAppTmp.getString(APPTMP_NATIONALITY_PARAM);
                    //step 2
                    String stTmpResidentAdd = jsonAppTmp.getString(APPTMP_RESIDENTIAL_ADDRESS_PARAM);
                    // Each entry carries its own photo as Base64 text, the form the row shows.
                    String stTmpImgPath = jsonAppTmp.getString(APPTMP_IMAGE_PARAM);

                    byte[] bytesImage = Base64.decode(stTmpImgPath, Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not an image, so bmImage can
                    // be null even when the text decodes.
                    Bitmap bmImage = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);

                    //step 3
                    String stTmpPPNo = jsonAppTmp.getString(APPTMP_PASSPORT_NO_PARAM);
                    String stTmpPPIssueDate = jsonAppTmp.getString(APPTMP_PASSPORT_ISSUE_DATE_PARAM);
                    String stTmpPPExpireDate = jsonAppTmp.getString(APPTMP_PASSPORT_EXPIRY_DATE_PARAM);
                    String stTmpPPCountry = jsonAppTmp.getString(APPTMP_PASSPORT_COUNTRY_PARAM);

                    //step 4
                    String stTmpEntryDate = jsonAppTmp.getString(APPTMP_ENTRY_DATE_PARAM);
                    String stTmpPortEntry = jsonAppTmp.getString(APPTMP_POINT_OF_ENTRY_PARAM);
                    String stTmpVisaType = jsonAppTmp.getString(APPTMP_VISA_TYPE_PARAM);
                    String stTmpModeTravel = jsonAppTmp.getString(APPTMP_TRAVEL_MODE_PARAM);
                    String stTmpVehicleNo = jsonAppTmp.getString(APPTMP_ARRIVAL_VEHICLE_NO_PARAM);
                    String stTmpArrivalTime = jsonAppTmp.getString(APPTMP_ARRIVAL_TIME_PARAM);

                    //step 5
                    String serialReferenceNo = First.asdconinf.getStTmpRef();
                    String serialLine = jsonAppTmp.getString(APPTMP_LINE_PARAM);

                    String serialPEmail = First.asdconinf.getStCfPEmail();
                    String serialAmount = First.asdconinf.getStTmpAmount();

            //return values
                    return new MultiSerializable(
                            //personal information data
                            serialSurName, serialMiddleName, serialGivenName, serialSex, serialDob, stTmpCountryOfBirth, stTmpNationality,
                            //step 2
                            stTmpResidentAdd, stTmpImgPath, bmImage,
                            //step 3
                            stTmpPPNo, stTmpPPIssueDate, stTmpPPExpireDate, stTmpPPCountry,
                            //step 4
                            stTmpEntryDate, stTmpPortEntry, stTmpVisaType, stTmpModeTravel, stTmpVehicleNo, stTmpArrivalTime,
                            //step 5
                            serialLine, serialAmount,
                            serialPEmail, serialReferenceNo, serialAmount
                    );
        }//public MultiSerializable storeDatasToSerial(JSONObject jsonAppTmp)




    }//public class AsyntaskLoadDataMulti extends AsyncTask<String, String, List<MultiSerializable> >



    /**
     * Removes the entry at idIndex from DynamicData.child in the background and then reloads the
     * list. If idIndex is outside the list, ArrayList.remove throws IndexOutOfBoundsException.
     */
    public class AsyncTaskDelete extends AsyncTask<String,Boolean,Boolean> {

        private ProgressDialog pDialog;
        @Override
        protected Boolean doInBackground(String... params) {
            DynamicData.child.remove(idIndex);
            return true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MultiApply.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }//protected void onPreExecute()

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // doInBackground returns true whenever it finishes, so the reload always follows a
            // completed removal.
            if(result) {
                loadDataToShow();
            }
        }//protected void onPostExecute(Boolean result)
    }//public class AsyncTaskDelete extends AsyncTask<String,Boolean,Boolean>

    public class OnClickListenerMAddMore implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Starts a new application; whether this icon responds depends on the setClickable
            // call in onPostExecute.
            startActivity(new Intent(MultiApply.this, Step1.class));
        }
    }

    public class OnClickListenerItem implements AdapterView.OnItemClickListener{


        /**
         * The delete and edit listeners are attached to the icons inside the tapped row view only
         * when the row is clicked, and another tap on the row replaces them. Every value is copied
         * into a final local so the handlers use this row's data.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            ImageView imgDelete = (ImageView)view.findViewById(R.id.img_delete);
            ImageView imgDetail = (ImageView)view.findViewById(R.id.img_edit);

            final String surName = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialSurName();
            final String middleName = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialMiddleName();
            final String givenName = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialGivenName();
            final String sex = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialSex();
            final String dob = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialDob();
            final String country = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpCOB();
            final String nationality = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpNationality();
            final String residentAdd = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpResidentAdd();
            final Bitmap bmImage = ((MultiSerializable)parent.getItemAtPosition(position)).getBmImage();
            final String imgPath = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpImgPath();
            final String stTmpPPNo = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpPPNO();
            final String stTmpPPIssueDate = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpPPIssue();
            final String stTmpPPExpireDate = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpPPExpire();
            final String stTmpPPCountry = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpPPCountry();
            final String stTmpEntryDate = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpEntryDate();
            final String stTmpPortEntry = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpPortEntry();
            final String stTmpVisaType = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpVisaType();
            final String stTmpModeTravel = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpFlightMode();
            final String stTmpVehicleNo = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpVehicleNo();
            final String stTmpArrivalTime = ((MultiSerializable)parent.getItemAtPosition(position)).getStTmpArrivalTime();
            final String referenceNo = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialReferenceNo();
            final String line = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialLine();
            final String pEmail = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialPEmail();
            final String amount = ((MultiSerializable)parent.getItemAtPosition(position)).getSerialAmount();

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is a valid index into DynamicData.child because the loader keeps
                    // list order, and it stops at the first failing entry without skipping any.
                    idIndex = position;
                    DynamicData.child.remove(position);
                    // The toast prints the remaining entries using the list's toString.
                    Toast.makeText(getApplicationContext(), "Click Delete On " + DynamicData.child, Toast.LENGTH_SHORT).show();

                    // Finishing and restarting with the same intent gives a new instance whose
                    // onCreate reloads the list and recomputes appLeft from the shorter child
                    // list.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });//imgDelete.setOnClickListener(new View.OnClickListener()

            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The edit icon on the first row (position 0) does nothing.
                    if(position != 0) {

                        parseDataAllStepToReviewApp(
                                surName, middleName, givenName, sex, dob, country, nationality,
                                residentAdd, bmImage, stTmpPPNo,
                                stTmpPPIssueDate, stTmpPPExpireDate, stTmpPPCountry,
                                stTmpEntryDate, stTmpPortEntry, stTmpVisaType, stTmpModeTravel, stTmpVehicleNo,
                                stTmpArrivalTime,
                                referenceNo, line, pEmail, amount
                        );

                        // Set on the shared object before ReviewApp starts, so it is in place when
                        // ReviewApp runs.
                        First.asdconinf.setBMultiApplyUpdate(true);
                        // ReviewApp sends the photo from this text, so it is the row's own.
                        First.asdconinf.setStTmpImgPath(imgPath);
                        startActivity(new Intent(MultiApply.this, ReviewApp.class));

                    }//if(position != 0)
                }//public void onClick(View v)
            });//imgDetail.setOnClickListener(new View.OnClickListener()
        }
    }


}//public class MultiApply extends Activity
