package com.bralavo.v3;

import com.actionbarsherlock.app.SherlockFragmentActivity;


public class TransactionReport extends SherlockFragmentActivity {
}
