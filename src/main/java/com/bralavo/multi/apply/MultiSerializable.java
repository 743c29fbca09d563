/*
 * Holds one applicant's entries as a single object: each value is stored exactly as passed in,
 * with no parsing, trimming or null checks. The only constructor takes all twenty-five values at
 * once, so any value not yet known must still be passed in, for example as null, and can be
 * replaced later through its setter. Each getter/setter pair reads or replaces one field and
 * touches no other state. MultiSimpleAdapter reads the surname, given name, date of birth and
 * image string from this object to draw each list row.
 */
package com.bralavo.multi.apply;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Form data for one applicant in the multi-apply list, covering personal, passport, travel and
 * payment details. Every value, dates and amount included, is kept as an unchecked String. Bitmap
 * is not Serializable, so bmImage is not serialized and is null in a copy.
 */
public class MultiSerializable implements Serializable
{
	/**
	 * Identity fields shown in the list row; serialDob is free text, so any date format the form
	 * produced is kept unchanged.
	 */
	private String			serialSurName;
	private String			serialMiddleName;
	private String			serialGivenName;
	private String			serialSex;
	private String			serialDob;
	
	private String 			stTmpCountryOfBirth;
	private String 			stTmpNationality;
	private String 			stTmpResidentAdd;
	
	private String			stTmpPPNo;
	private String			stTmpPPIssueDate;
	private String			stTmpPPExpireDate;
	private String			stTmpPPCountry;
	private String 			stTmpEntryDate;
	private String			stTmpPortEntry;
	private String			stTmpVisaType;
	
	private String			stTmpModeTravel;
	private String			stTmpVehicleNo;
	private String			stTmpArrivalTime;
		
	private String 			serialLine;
	private String			serialPEmail;
	private String			serialAmount;
	
	/**
	 * Despite its name, MultiSimpleAdapter.getView decodes this value as Base64 image data, so it
	 * must hold encoded image bytes rather than a file path. Because bmImage is transient, this
	 * string is the only copy of the photo that survives serialization.
	 */
	private String 			stTmpImgPath;
	
	private String			serialReferenceNo;
	private String			serialPatchImgUpdate;
	private transient Bitmap 			bmImage;
	
	/**
	 * The argument order differs from the field order: the image path and bitmap come right after
	 * the resident address, and the amount comes before the email. Since almost every parameter is
	 * a String, passing two of them in the wrong order still compiles and silently stores each
	 * value in the wrong field.
	 */
	public MultiSerializable(String serialSurName, String serialMiddleName, String serialGivenName, String serialSex,
							   String serialDob, String stCOB, String stNationality,
							   String stResidentAdd, String stImgPath, Bitmap 	bmImage, String stPPNO, String stPPIsue,
							   String stPPExpire, String stPPCountry, String stEntryDate,
							   String stPortEntry, String stVisaType, String stFMode, String stVehicleNo,
							   String stArrivalTime, String serialLine, String serialAmount,
							   String serialPEmail, String serialReferenceNo, String serialPatchImgUpdate) {
		this.serialSurName = serialSurName;
		this.serialMiddleName = serialMiddleName;
		this.serialGivenName = serialGivenName;
		this.serialSex = serialSex;
		this.serialDob = serialDob;
		this.stTmpCountryOfBirth = stCOB;
		this.stTmpNationality = stNationality;
		this.stTmpResidentAdd = stResidentAdd;
		this.stTmpImgPath = stImgPath;
		this.bmImage = bmImage;
		this.stTmpPPNo = stPPNO;
		this.stTmpPPIssueDate = stPPIsue;
		this.stTmpPPExpireDate = stPPExpire;
		this.stTmpPPCountry = stPPCountry;
		this.stTmpEntryDate = stEntryDate;
		this.stTmpPortEntry = stPortEntry;
		this.stTmpVisaType = stVisaType;
		this.stTmpModeTravel = stFMode;
		this.stTmpVehicleNo = stVehicleNo;
		this.stTmpArrivalTime = stArrivalTime;
		this.serialLine = serialLine;
		this.serialPEmail = serialPEmail;
		this.serialAmount = serialAmount;
		this.serialReferenceNo = serialReferenceNo;
		this.serialPatchImgUpdate = serialPatchImgUpdate;
	}
	
	public String getSerialSurName() {
		return serialSurName;
	}
	public void setSerialSurName(String serialSurName) {
		this.serialSurName = serialSurName;
	}
	public String getSerialMiddleName() {
		return serialMiddleName;
	}
	public void setSerialMiddleName(String serialMiddleName) {
		this.serialMiddleName = serialMiddleName;
	}
	public String getSerialGivenName() {
		return serialGivenName;
	}
	public void setSerialGivenName(String serialGivenName) {
		this.serialGivenName = serialGivenName;
	}
		
		public String getSerialSex() {
		return serialSex;
	}
	public void setSerialSex(String serialSex) {
		this.serialSex = serialSex;
	}
	public String getSerialDob() {
		return serialDob;
	}
	public void setSerialDob(String serialDob) {
		this.serialDob = serialDob;
	}
	//Tourist Information
	public String getStTmpCOB() {
		// The accessors named with COB read and write stTmpCountryOfBirth; the field and accessor
		// names do not match.
		return stTmpCountryOfBirth;
	}
	public void setStTmpCOB(String stCOB) {
		this.stTmpCountryOfBirth = stCOB;
	}
	public String getStTmpNationality() {
		return stTmpNationality;
	}
	public void setStTmpNationality(String stNationality) {
		this.stTmpNationality = stNationality;
	}
	public String getStTmpResidentAdd() {
		return stTmpResidentAdd;
	}
	public void setStTmpResidentAdd(String stResidentAdd) {
		this.stTmpResidentAdd = stResidentAdd;
	}
	
	public String getStTmpImgPath() {
		return stTmpImgPath;
	}
	public void setStTmpImgPath(String stImgPath) {
		this.stTmpImgPath = stImgPath;
	}
	/**
	 * Returns whatever bitmap was last given in memory; on an object read back from a serialized
	 * stream this is null, because the field is transient.
	 */
	public Bitmap getBmImage() {
		return bmImage;
	}
	public void setBmImage(Bitmap 	bmImage) {
		this.bmImage = 	bmImage;
	}
	
	//Passport Information
	public String getStTmpPPNO() {
		return stTmpPPNo;
	}
	public void setStTmpPPNO(String stPPNO) {
		this.stTmpPPNo = stPPNO;
	}
	/**
	 * Returns stTmpPPIssueDate as raw text; nothing here compares it with the expiry date, so any
	 * ordering check has to be done by the caller.
	 */
	public String getStTmpPPIssue() {
		return stTmpPPIssueDate;
	}
	public void setStTmpPPIssue(String stPPIsue) {
		this.stTmpPPIssueDate = stPPIsue;
	}
	public String getStTmpPPExpire() {
		return stTmpPPExpireDate;
	}
	public void setStTmpPPExpire(String stPPExpire) {
		this.stTmpPPExpireDate = stPPExpire;
	}
	public String getStTmpPPCountry() {
		return stTmpPPCountry;
	}
	/**
	 * This setter is spelled setStTmpppCountry, unlike its getter getStTmpPPCountry, so code that
	 * looks up accessors by a shared property name will not pair them.
	 */
	public void setStTmpppCountry(String stPPCountry) {
		this.stTmpPPCountry = stPPCountry;
	}
	public String getStTmpEntryDate() {
		return stTmpEntryDate;
	}
	public void setStTmpEntryDate(String stEntryDate) {
		this.stTmpEntryDate = stEntryDate;
	}
	public String getStTmpPortEntry() {
		return stTmpPortEntry;
	}
	public void setStTmpPortEntry(String stPortEntry) {
		this.stTmpPortEntry = stPortEntry;
	}
	public String getStTmpVisaType() {
		return stTmpVisaType;
	}
	public void setStTmpVisaType(String stVisaType) {
		this.stTmpVisaType = stVisaType;
	}
	//Travel Information
	public String getStTmpFlightMode() {
		// The FlightMode accessors read and write stTmpModeTravel, which holds the travel mode in
		// general.
		return stTmpModeTravel;
	}
	public void setStTmpFlightMode(String stFMode) {
		this.stTmpModeTravel = stFMode;
	}
	public String getStTmpVehicleNo() {
		return stTmpVehicleNo;
	}
	public void setStTmpVehicleNo(String stVehicleNo) {
		this.stTmpVehicleNo = stVehicleNo;
	}
	public String getStTmpArrivalTime() {
		return stTmpArrivalTime;
	}
	public void setStTmpArrivalTime(String stArrivalTime) {
		this.stTmpArrivalTime = stArrivalTime;
	}
	//payment 
	public String getSerialLine() {
		return serialLine;
	}
	public void setSerialLine(String serialLine) {
		this.serialLine = serialLine;
	}
	public String getSerialPEmail() {
		return serialPEmail;
	}
	public void setSerialPEmail(String serialPEmail) {
		this.serialPEmail = serialPEmail;
	}
	public String getSerialAmount() {
		// The amount is kept as a String, so a caller that needs a number must parse it and handle
		// input that is empty or not numeric.
		return serialAmount;
	}
	public void setSerialAmount(String serialAmount) {
		this.serialAmount = serialAmount;
	}
	public String getSerialReferenceNo() {
		return serialReferenceNo;
	}
	public void setSerialReferenceNo(String serialReferenceNo) {
		this.serialReferenceNo = serialReferenceNo;
	}
	public String getSerialPatchImgUpdate() {
		return serialPatchImgUpdate;
	}
	public void setSerialPatchImgUpdate(String serialPatchImgUpdate) {
		this.serialPatchImgUpdate = serialPatchImgUpdate;
	}

}
