package com.bralavo.login_google;

import android.app.Activity;


public class GGSignUp extends Activity {
}
