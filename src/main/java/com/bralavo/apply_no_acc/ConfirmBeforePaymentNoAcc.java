package com.bralavo.apply_no_acc;

import android.app.Activity;


public class ConfirmBeforePaymentNoAcc extends Activity {
}
