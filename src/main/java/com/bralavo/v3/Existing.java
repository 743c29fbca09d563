package com.bralavo.v3;

import android.app.Activity;
import com.bralavo.AppStoreDatas;

import java.util.ArrayList;

public class Existing extends Activity {
	public static AppStoreDatas apsExiting = new AppStoreDatas();
	public static ArrayList<AppStoreDatas> arrayListStoreDataAppTmp = new ArrayList<AppStoreDatas>();

	public static boolean isExistData() {
		return false;
	}

	public static void clear() {
	}
}
