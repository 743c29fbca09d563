package com.bralavo.v3;

import android.app.Activity;


public class Step2 extends Activity {
}
