package com.bralavo;

import android.app.Activity;


public class Create_new_acc2 extends Activity {
}
