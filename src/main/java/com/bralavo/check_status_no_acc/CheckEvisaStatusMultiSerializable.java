/*
 * Holds one applicant's details as a Serializable record of String fields plus one Bitmap. The
 * constructor sets every field in one call. After that, each getter and setter only reads or
 * replaces its field, with no validation, trimming or copying. Because the Bitmap is transient, an
 * instance that is serialized and restored keeps all its Strings, including the image path, but
 * loses the image itself.
 */
package com.bralavo.check_status_no_acc;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Plain value holder. Nothing here checks for null or empty strings, so each getter returns
 * exactly what the constructor or the matching setter last stored, null included.
 */
public class CheckEvisaStatusMultiSerializable implements Serializable {
    private String serialSurName;
    private String serialMiddleName;
    private String serialGivenName;
    private String serialSex;
    /**
     * This is a String path, so unlike bmImage it survives serialization, and a restored copy can
     * still refer to the image by this path.
     */
    private String stTmpImgPath;
    /**
     * The constructor stores the Bitmap reference alongside stTmpImgPath, so either or both may be
     * null. Bitmap is not Serializable, so the image is not serialized and is null in a copy.
     */
    private transient Bitmap bmImage;
    private String stTmpPPCountry;
    private String stTmpEntryDate;
    private String stTmpPortEntry;
    private String stTmpVisaType;
    private String stTmpModeTravel;
    private String stTmpVehicleNo;
    private String stTmpArrivalTime;

    private String serialReferenceNo;
    private String serialPEmail;
    private String serialLine;
    private String serialAmount;
    private String serialPatchImgUpdate;

    /**
     * The last five parameters come in the order line, amount, email, reference number, patch
     * image, which differs from the field order above. They are all Strings, so the compiler
     * cannot catch a swap: a call ending (..., "A", "B", "C", "D", "E") stores serialLine=A,
     * serialAmount=B, serialPEmail=C, serialReferenceNo=D, serialPatchImgUpdate=E.
     */
    public CheckEvisaStatusMultiSerializable(String serialSurName, String serialMiddleName, String serialGivenName, String serialSex, String stTmpImgPath, Bitmap bmImage, String stTmpPPCountry, String stTmpEntryDate, String stTmpPortEntry, String stTmpVisaType, String stTmpModeTravel, String stTmpVehicleNo, String stTmpArrivalTime, String serialLine, String serialAmount, String serialPEmail, String serialReferenceNo, String serialPatchImgUpdate) {
        this.serialSurName = serialSurName;
        this.serialMiddleName = serialMiddleName;
        this.serialGivenName = serialGivenName;
        this.serialSex = serialSex;
        this.stTmpImgPath = stTmpImgPath;
        this.bmImage = bmImage;

        this.stTmpPPCountry = stTmpPPCountry;
        this.stTmpEntryDate = stTmpEntryDate;
        this.stTmpPortEntry = stTmpPortEntry;
        this.stTmpVisaType = stTmpVisaType;
        this.stTmpModeTravel = stTmpModeTravel;
        this.stTmpVehicleNo = stTmpVehicleNo;
        this.stTmpArrivalTime = stTmpArrivalTime;

        this.serialReferenceNo= serialReferenceNo;
        this.serialPEmail= serialPEmail;
        this.serialLine= serialLine;
        this.serialAmount= serialAmount;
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

    public String getStTmpImgPath() {
        return stTmpImgPath;
    }

    public void setStTmpImgPath(String stImgPath) {
        this.stTmpImgPath = stImgPath;
    }

    /**
     * Returns the reference that was passed in, or null on an instance rebuilt from serialized
     * data, because the field is transient.
     */
    public Bitmap getBmImage() {
        return bmImage;
    }

    public void setBmImage(Bitmap bmImage) {
        this.bmImage = bmImage;
    }

    public String getStTmpPPCountry() {
        return stTmpPPCountry;
    }

    /**
     * Pairs with getStTmpPPCountry even though its name is spelled setStTmpppCountry, so callers
     * must use this exact spelling.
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

    /**
     * This getter and setStTmpFlightMode both read and write stTmpModeTravel, the value the
     * constructor receives as stTmpModeTravel. No accessor carries the ModeTravel name.
     */
    public String getStTmpFlightMode() {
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

    /**
     * Reads the value passed as the fourteenth constructor argument, which comes before amount,
     * email and reference number.
     */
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
