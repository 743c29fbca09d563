package com.bralavo.v3;

import android.app.Activity;


public class First extends Activity {
}
