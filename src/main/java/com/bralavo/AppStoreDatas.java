/*
 * Application subclass that holds process-wide state for the app's screens. It keeps a static
 * session cookie with a Retrofit RequestInterceptor that attaches it to requests, plus many
 * per-instance fields, mostly strings, behind plain getters and setters. onCreate configures the
 * Universal Image Loader singleton at start-up, so later image loads find it ready. Values live
 * only in memory for the life of the process; apart from getStCookie, each getter returns exactly
 * what the last setter stored, or the field's initial value.
 */
package com.bralavo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import retrofit.RequestInterceptor;

public class AppStoreDatas   extends Application{
	
	/**
	 * The interceptor reads stCookie on every request, not when it is built. A cookie set later
	 * through setStCookie therefore reaches every following request of any adapter that uses this
	 * interceptor, and no Cookie header is sent while the value is null or empty.
	 */
	public static RequestInterceptor requestInterceptorCookie = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            if(stCookie!=null && stCookie.length()>0)request.addHeader("Cookie", stCookie);
        }
    };
    
    /**
     * Static, so there is one cookie for the whole class rather than one per application instance.
     * It is shared by the interceptor and the static accessors.
     */
    private static String stCookie;
	private File file;
	/**
	 * The stTmp string fields below are stored as given, with no format or presence checks, and
	 * stay null until a setter runs.
	 */
	private String stTmpSurname;
	private String stTmpMiddleName;
	private String stTmpGivenName;
	private String stTmpSex;
	private String stTmpDOB;
	private String stTmpCountryOfBirth;
	private String stTmpNationality;
	private String stTmpResidentAdd;
	private String stTmpTime;
	private String stTmpPPNo;
	private String stTmpPPIssueDate;
	private String stTmpPPExpireDate;
	private String stTmpPPCountry;
	private String stTmpEntryDate;
	private String stTmpPortEntry;
	private String stTmpVisaType;
	private String stTmpModeTravel;
	private String stTmpVehicleNo;
	private String stTmpArrivalTime;
	private String stTmpPhoto;
	private String stTmpImgPath;
	private String stTmpImgPathUpdate;
	/**
	 * The setter keeps the caller's array reference without copying it, so later changes to that
	 * array show through the getter.
	 */
	private byte[] byteDataImage;
	/**
	 * The Boolean fields start at false rather than null, so their getters return false until a
	 * setter passes something else, including null.
	 */
	private Boolean BTmpImgPathUpdateV3 = false;
	private String stTmpRef;
	private String stTmpAmount;
	/**
	 * A bitmap held here stays reachable until replaced or until the process ends, because the
	 * application object lives that long.
	 */
	private Bitmap bmImage;
	private String stTmpApplyDate;
	private String stTmpPEmail;
	private String stLine;
	private String stTmpImagUrl;
	private String stUrlClick;
	private String StIfUpdateContact;
	private String stCfId;
	
	/**
	 * The stCf fields are plain strings like the stTmp ones; nothing in this class compares
	 * stCfPassword with stCfConfirmPassword.
	 */
	private String stCfUsername;
	
	private String stCfPassword;
	
	private String stCfConfirmPassword;
	
	private String stCfSurname;
	
	private String stCfGivenName;
	
	private String stCfCountryOfBirth;
	
	private String stCfPhoneNo;
	
	private String stCfPEmail;
	
	private String stCfSEmail;
	
	private String stCfHeardFrom ;
	
	private String stStatusFailed;
	
	private String stStatus;
	
	private String stPaymentFailed;
	
	private String stPaymentStatus;
	
	private String stMainPaymentStatus;
	
	/**
	 * Primitive field, so it defaults to false and can never be null.
	 */
	private boolean boolFailed;
	
	private String stApplyEdit;
	
	private Boolean bMultiApplyUpdate = false;
	
	private Boolean bAddMoreMultiApply = false;
	
	/**
	 * Starts as "1" rather than null, so getStTmpGetAppTmp returns "1" before any set.
	 */
	private String stTmpGetAppTmp = "1" ;
	
	private String rowSeleted ;
	
	private Boolean bIfClickOnReport = false ;
	
	private String stTmpMultiStatusNapply;
	
	private Boolean booleanReview = false ;

	private Boolean booleanUpdateContactUser = false;
	
	private String stTmpUrl;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity of the process is created, which puts the
		// loader configuration in place before any screen asks for images.
		initImageLoader(getApplicationContext());
		  
	}
	
	/**
	 * ImageLoader.getInstance is a process-wide singleton, so this configuration applies to every
	 * later load.
	 */
	public static void initImageLoader(Context context) {
		   // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
		   // The memory cache keeps one size per image, and disk cache files are named by the MD5
		   // of the image URI. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes,
		   // queued tasks run newest first (LIFO), and debug logs are written.
		   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		   .threadPriority(Thread.NORM_PRIORITY - 2)
		   .denyCacheImageMultipleSizesInMemory()
		   .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		   .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		   .tasksProcessingOrder(QueueProcessingType.LIFO)
		   .writeDebugLogs()
		   .build();
		   // Initialize ImageLoader with configuration.
		   ImageLoader.getInstance().init(config);
		}

	public static String getStCookie() {
		// Turns a null cookie into an empty string and stores it, so this getter never returns
		// null. The interceptor reads the raw field and does its own null check.
		if(stCookie==null) stCookie ="";
		return stCookie;
	}
	/**
	 * Accepts null; the interceptor then simply omits the header.
	 */
	public static void setStCookie(String stCookie) {
		AppStoreDatas.stCookie = stCookie;
	}
	
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getStTmpSurname() {
		return stTmpSurname;
	}

	public void setStTmpSurname(String stSurname) {
		this.stTmpSurname = stSurname;
	}

	public String getStTmpMiddleName() {
		return stTmpMiddleName;
	}

	public void setStTmpMiddleName(String stMiddleName) {
		this.stTmpMiddleName = stMiddleName;
	}

	public String getStTmpGivenName() {
		return stTmpGivenName;
	}

	public void setStTmpGivenName(String stGivenName) {
		this.stTmpGivenName = stGivenName;
	}

	public String getStTmpSex() {
		return stTmpSex;
	}

	public void setStTmpSex(String stSex) {
		this.stTmpSex = stSex;
	}

	public String getStTmpDob() {
		return stTmpDOB;
	}

	public void setStTmpDob(String stDob) {
		this.stTmpDOB = stDob;
	}
	
	/**
	 * This pair reads and writes stTmpCountryOfBirth.
	 */
	public String getStTmpCOB() {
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
	
	
	public String getStTmpTime() {
		return stTmpTime;
	}

	public void setStTmpTime(String stTmpTime) {
		this.stTmpTime = stTmpTime;
	}

	/**
	 * This pair reads and writes stTmpPPNo.
	 */
	public String getStTmpPPNO() {
		return stTmpPPNo;
	}

	public void setStTmpPPNO(String stPPNO) {
		this.stTmpPPNo = stPPNO;
	}
	
	/**
	 * This pair reads and writes stTmpPPIssueDate.
	 */
	public String getStTmpPPIssue() {
		return stTmpPPIssueDate;
	}

	public void setStTmpPPIssue(String stPPIsue) {
		this.stTmpPPIssueDate = stPPIsue;
	}
	
	/**
	 * This pair reads and writes stTmpPPExpireDate.
	 */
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
	 * The setter is spelled setStTmpppCountry while the getter is getStTmpPPCountry; callers must
	 * use these exact spellings.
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
	 * The FlightMode pair reads and writes stTmpModeTravel.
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
	public String getStTmpPhoto() {
		return stTmpPhoto;
	}

	public void setStTmpPhoto(String stTmpPhoto) {
		this.stTmpPhoto = stTmpPhoto;
	}
	
	public String getStTmpImgPath() {
		return stTmpImgPath;
	}

	public void setStTmpImgPath(String stImgPath) {
		this.stTmpImgPath = stImgPath;
	}
	
	/**
	 * Starts false, set through the matching setter.
	 */
	public Boolean getBTmpImgPathUpdateV3() {
		return BTmpImgPathUpdateV3;
	}

	public void setBTmpImgPathUpdateV3(Boolean BTmpImgPathUpdateV3) {
		this.BTmpImgPathUpdateV3 = BTmpImgPathUpdateV3;
	}
	
	public byte[] getByteDataImage() {
		return byteDataImage;
	}

	public void setByteDataImage(byte[] byteDataImage) {
		this.byteDataImage = byteDataImage;
	}
	
	public String getStTmpImgPathUpdate() {
		return stTmpImgPathUpdate;
	}

	public void setStTmpImgPathUpdate(String stImgPathUpdate) {
		this.stTmpImgPathUpdate = stImgPathUpdate;
	}

	public String getStTmpRef() {
		return stTmpRef;
	}

	public void setStTmpRef(String stTmpRef) {
		this.stTmpRef = stTmpRef;
	}
	
	public String getStTmpAmount() {
		return stTmpAmount;
	}

	public void setStTmpAmount(String stTmpAmount) {
		this.stTmpAmount = stTmpAmount;
	}
	
	public Bitmap getBmImage() {
		return bmImage;
	}

	/**
	 * Stores the reference only; recycling the bitmap elsewhere affects what this getter returns.
	 */
	public void setBmImage(Bitmap bmImage) {
		this.bmImage = bmImage;
	}
	
	public String getStTmpApplyDate() {
		return stTmpApplyDate;
	}

	public void setStTmpApplyDate(String stTmpApplyDate) {
		this.stTmpApplyDate = stTmpApplyDate;
	}
	
	public String getStTmpPEmail() {
		return stTmpPEmail;
	}

	public void setStTmpPEmail(String stTmpPEmail) {
		this.stTmpPEmail = stTmpPEmail;
	}
	
	public String getStLine() {
		return stLine;
	}

	public void setStLine(String stLine) {
		this.stLine = stLine;
	}
	
	public String getStTmpImagUrl() {
		return stTmpImagUrl;
	}

	public void setStTmpImagUrl(String stTmpImagUrl) {
		this.stTmpImagUrl = stTmpImagUrl;
	}
	
	public String getStUrlClick() {
		return stUrlClick;
	}

	public void setStUrlClick(String stUrlClick) {
		this.stUrlClick = stUrlClick;
	}
	
	public String getStIfUpdateContact() {
		return StIfUpdateContact;
	}

	public void setStIfUpdateContact(String StIfUpdateContact) {
		this.StIfUpdateContact = StIfUpdateContact;
	}
	
	public String getStCfId() {
		return stCfId;
	}

	public void setStCfId(String stCfId) {
		this.stCfId = stCfId;
	}
	
	public String getStCfUsername() {
		return stCfUsername;
	}

	public void setStCfUsername(String stCfUsername) {
		this.stCfUsername = stCfUsername;
	}
	
	public String getStCfPassword() {
		return stCfPassword;
	}

	public void setStCfPassword(String stCfPassword) {
		this.stCfPassword = stCfPassword;
	}
	public String getStCfConfirmPassword() {
		return stCfConfirmPassword;
	}

	public void setStCfConfirmPassword(String stCfConfirmPassword) {
		this.stCfConfirmPassword = stCfConfirmPassword;
	}
	public String getStCfSurname() {
		return stCfSurname;
	}

	public void setStCfSurname(String stCfSurname) {
		this.stCfSurname = stCfSurname;
	}
	public String getStCfGivenName() {
		return stCfGivenName;
	}

	public void setStCfGivenName(String stCfGivenName) {
		this.stCfGivenName = stCfGivenName;
	}
	public String getStCfCountryOfBirth() {
		return stCfCountryOfBirth;
	}

	public void setStCfCountryOfBirth(String stCfCountryOfBirth) {
		this.stCfCountryOfBirth = stCfCountryOfBirth;
	}
	public String getStCfPhoneNo() {
		return stCfPhoneNo;
	}

	public void setStCfPhoneNo(String stCfPhoneNo) {
		this.stCfPhoneNo = stCfPhoneNo;
	}
	public String getStCfPEmail() {
		return stCfPEmail;
	}

	public void setStCfPEmail(String stCfPEmail) {
		this.stCfPEmail = stCfPEmail;
	}
	public String getStCfSEmail() {
		return stCfSEmail;
	}

	public void setStCfSEmail(String stCfSEmail) {
		this.stCfSEmail = stCfSEmail;
	}
	public String getStCfHeardFrom() {
		return stCfHeardFrom;
	}

	public void setStCfHeardFrom(String stCfHeardFrom) {
		this.stCfHeardFrom = stCfHeardFrom;
	}

	public String getStStatusFailed() {
		return stStatusFailed;
	}

	public void setStStatusFailed(String stStatusFailed) {
		this.stStatusFailed = stStatusFailed;
	}
	
	public String getStStatus() {
		return stStatus;
	}

	public void setStStatus(String stStatus) {
		this.stStatus = stStatus;
	}
	
	public String getStPaymentFailed() {
		return stPaymentFailed;
	}

	public void setStPaymentFailed(String stPaymentFailed) {
		this.stPaymentFailed = stPaymentFailed;
	}
	
	public String getStPaymentStatus() {
		return stPaymentStatus;
	}

	public void setStPaymentStatus(String stPaymentStatus) {
		this.stPaymentStatus = stPaymentStatus;
	}
	
	public String getStMainPaymentStatus() {
		return stMainPaymentStatus;
	}

	public void setStMainPaymentStatus(String stMainPaymentStatus) {
		this.stMainPaymentStatus = stMainPaymentStatus;
	}
	
	/**
	 * Reads the primitive boolFailed, so the result is false until set.
	 */
	public boolean getBoolstatusFailed() {
		return boolFailed;
	}

	/**
	 * Returns the value it just stored, so a caller can set and test in one step: if
	 * (app.setBoolstatusFailed(x)) runs its body exactly when x is true.
	 */
	public boolean setBoolstatusFailed(boolean boolFailed) {
		this.boolFailed = boolFailed;
		return boolFailed;
	}
	
	public String getStApplyEdit() {
		return stApplyEdit;
	}

	public void setStApplyEdit(String stApplyEdit) {
		this.stApplyEdit = stApplyEdit;
	}
	
	/**
	 * Starts false, so update mode is off until a caller sets it.
	 */
	public Boolean getBMultiApplyUpdate() {
		return bMultiApplyUpdate;
	}

	public void setBMultiApplyUpdate(Boolean bMultiApplyUpdate) {
		this.bMultiApplyUpdate = bMultiApplyUpdate;
	}
	
	public Boolean getBAddMoreMultiApply() {
		return bAddMoreMultiApply;
	}

	public void setBAddMoreMultiApply(Boolean bAddMoreMultiApply) {
		this.bAddMoreMultiApply = bAddMoreMultiApply;
	}
	
	/**
	 * Returns "1" until a setter replaces it.
	 */
	public String getStTmpGetAppTmp() {
		return stTmpGetAppTmp;
	}

	public void setStTmpGetAppTmp(String stTmpGetAppTmp) {
		this.stTmpGetAppTmp = stTmpGetAppTmp;
	}
	
	/**
	 * This pair reads and writes the rowSeleted field.
	 */
	public String getStRowSeleted() {
		return rowSeleted;
	}

	public void setStRowSeleted(String rowSeleted) {
		this.rowSeleted = rowSeleted;
	}
	/**
	 * Starts false, like the other Boolean flags.
	 */
	public Boolean getBIfClickOnReport() {
		return bIfClickOnReport;
	}

	public void setBIfClickOnReport(Boolean bIfClickOnReport) {
		this.bIfClickOnReport = bIfClickOnReport;
	}
	
	public String getStTmpMultiStatusNapply() {
		return stTmpMultiStatusNapply;
	}

	public void setStTmpMultiStatusNapply(String stTmpMultiStatusNapply) {
		this.stTmpMultiStatusNapply = stTmpMultiStatusNapply;
	}
	
	public Boolean getBooleanReview() {
		return booleanReview;
	}

	public void setBooleanReview(Boolean booleanReview) {
		this.booleanReview = booleanReview;
	}
	
	/**
	 * Starts false until setBooleanUpdateContactUser is called.
	 */
	public Boolean getBooleanUpdateContactUser() {
		return booleanUpdateContactUser;
	}

	public void setBooleanUpdateContactUser(Boolean booleanUpdateContactUser) {
		this.booleanUpdateContactUser = booleanUpdateContactUser;
	}
	
	/**
	 * Null until setStTmpUrl runs.
	 */
	public String getStTmpUrl() {
		return stTmpUrl;
	}

	public void setStTmpUrl(String stTmpUrl) {
		this.stTmpUrl = stTmpUrl;
	}
	
	
}
