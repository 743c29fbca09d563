package com.bralavo.v3;

import android.app.Activity;
import com.bralavo.AppStoreDatas;

public class LoginFirst extends Activity {
	public static AppStoreDatas apsContact = new AppStoreDatas();
}
