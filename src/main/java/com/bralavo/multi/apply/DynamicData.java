/*
 * Shared static state used across screens: application entries as JSON objects, a list of
 * integers, and a string that MultiApply overwrites with the remaining-application count.
 */
package com.bralavo.multi.apply;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicData {
    public static ArrayList<JSONObject> child = new ArrayList<JSONObject>();
    public static ArrayList<Integer> intCountAmount = new ArrayList<Integer>();

    private static String StFirstLine="1";

    public static void setStFirstLine(String stFirstLine) {
        StFirstLine=stFirstLine;
    }

    public static String getStFirstLine() {
        return StFirstLine;
    }
}
