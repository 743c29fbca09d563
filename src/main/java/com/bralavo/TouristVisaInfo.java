package com.bralavo;

import android.app.Activity;


public class TouristVisaInfo extends Activity {
}
