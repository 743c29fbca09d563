package com.bralavo.v3;

import android.app.Activity;


public class MultiApply extends Activity {
	public void postDeleteRow(String[] stsql) {
	}
}
