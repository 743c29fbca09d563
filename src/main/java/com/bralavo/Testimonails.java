package com.bralavo;

import android.app.Activity;


public class Testimonails extends Activity {
}
