package com.bralavo.apply_no_acc;


import com.bralavo.AppStoreDatas;

public class DownloadNoAcc {
	public static AppStoreDatas asdEdit = new AppStoreDatas();
}
