package com.bralavo.check_status_no_acc;

import android.app.Activity;


public class CheckEvisaStatusDetail extends Activity {
}
