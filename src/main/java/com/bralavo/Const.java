package com.bralavo;

/**
 * The app's settings, in one place. They point at the stand-in server on this machine (see
 * UrlConstant.MAIN_URL), which is not the production server, so the home screen shows "Demo".
 */
public class Const {

	private static Const instance;

	public static Const getInstance() {
		if (instance == null) instance = new Const();
		return instance;
	}

	public boolean getProductionStatus() {
		return false;
	}

	/** Base of the 2C2P payment page; the stand-in serves "/payment.aspx" under it. */
	public String getDomainPayment() {
		return UrlConstant.MAIN_URL;
	}

	public String getProductInfo() {
		return "Cambodia e-Visa";
	}

	/** The merchant secret that ends the 2C2P checksum; the stand-in gateway holds the same one. */
	public String getAuthKey() {
		return "stand-in-merchant-key";
	}

	/** The two secrets of the request envelope (p.Encrypt), shared with the stand-in server. */
	public String getInnerSecret() {
		return "stand-in-inner-secret";
	}

	public String getOuterSecret() {
		return "stand-in-outer-secret";
	}

	/** The app's store page, which tool.CheckApp reads the newest version from. */
	public String getStoreUrl() {
		return UrlConstant.MAIN_URL + "/store/apps/details?id=com.bralavo&hl=en";
	}
}
