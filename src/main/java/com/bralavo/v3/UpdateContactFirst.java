package com.bralavo.v3;

import android.app.Activity;


public class UpdateContactFirst extends Activity {
}
