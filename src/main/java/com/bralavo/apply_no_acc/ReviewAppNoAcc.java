package com.bralavo.apply_no_acc;

import android.app.Activity;


public class ReviewAppNoAcc extends Activity {
}
