package com.bralavo;

/**
 * Where the e-Visa server lives. Here it is the stand-in server on this machine (loopback); its
 * port is 8089 unless the system property "evisa.port" names another one. No trailing slash: every
 * caller appends a path that begins with "/".
 */
public class UrlConstant {

	public static final String MAIN_URL = "http://127.0.0.1:" + System.getProperty("evisa.port", "8089");

}
