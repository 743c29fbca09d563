package com.bralavo.v3;

import android.app.Activity;


public class UpdateAccountUserSecond extends Activity {
}
