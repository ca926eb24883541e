/*
 * Holds one driver record as Gson fills it from snake_case JSON keys, with each field exposed
 * through a getter and setter and printed by toString. Every field is a String except mVehicleImg,
 * which is an Object, so ids, dates and flags all arrive as text and callers must parse them.
 * Unlike the other models here, it does not implement Serializable.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

public class Driver {

    /**
     * The m prefix exists only on the Java side; SerializedName ties each field to its JSON key,
     * so renaming a field keeps the mapping but changing the annotation string breaks it.
     */
    @SerializedName("android_key")
    private String mAndroidKey;
    @SerializedName("area_group")
    private String mAreaGroup;
    @SerializedName("branch_id")
    private String mBranchId;
    @SerializedName("img_path")
    private String mImgPath;
    /**
     * Kept as the raw text from the server with no date parsing, and the same goes for
     * mLicenseEndDate.
     */
    @SerializedName("last_time_active")
    private String mLastTimeActive;
    @SerializedName("license_end_date")
    private String mLicenseEndDate;
    @SerializedName("license_num")
    private String mLicenseNum;
    /**
     * This is a string, not a boolean, so any check on it must compare text.
     */
    @SerializedName("logged_in")
    private String mLoggedIn;
    @SerializedName("model")
    private String mModel;
    @SerializedName("name")
    private String mName;
    @SerializedName("national_id")
    private String mNationalId;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("role")
    private String mRole;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("store_id")
    private String mStoreId;
    @SerializedName("user_id")
    private String mUserId;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("vehicle_color")
    private String mVehicleColor;
    @SerializedName("vehicle_id")
    private String mVehicleId;
    /**
     * Declared Object, so Gson stores whatever JSON type arrives: a String for text, a Double for
     * a number, a map for an object, or null.
     */
    @SerializedName("vehicle_img")
    private Object mVehicleImg;
    @SerializedName("vehicle_type")
    private String mVehicleType;

    /**
     * Returns Object although the field and the setter use String, so callers must cast or call
     * toString to get text; a missing key returns null.
     */
    public Object getAndroidKey() {
        return mAndroidKey;
    }

    public void setAndroidKey(String androidKey) {
        mAndroidKey = androidKey;
    }

    public String getAreaGroup() {
        return mAreaGroup;
    }

    public void setAreaGroup(String areaGroup) {
        mAreaGroup = areaGroup;
    }

    public String getBranchId() {
        return mBranchId;
    }

    public void setBranchId(String branchId) {
        mBranchId = branchId;
    }

    /**
     * Uses the same Object return over a String field as getAndroidKey.
     */
    public Object getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String imgPath) {
        mImgPath = imgPath;
    }

    public String getLastTimeActive() {
        return mLastTimeActive;
    }

    public void setLastTimeActive(String lastTimeActive) {
        mLastTimeActive = lastTimeActive;
    }

    public String getLicenseEndDate() {
        return mLicenseEndDate;
    }

    public void setLicenseEndDate(String licenseEndDate) {
        mLicenseEndDate = licenseEndDate;
    }

    public String getLicenseNum() {
        return mLicenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        mLicenseNum = licenseNum;
    }

    public String getLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        mLoggedIn = loggedIn;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNationalId() {
        return mNationalId;
    }

    public void setNationalId(String nationalId) {
        mNationalId = nationalId;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        mRole = role;
    }

    /**
     * Status and role are free text, and this class defines no allowed values for them.
     */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Store, branch, user and vehicle ids are held as strings, so comparing them with numeric ids
     * needs a parse first.
     */
    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getVehicleColor() {
        return mVehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        mVehicleColor = vehicleColor;
    }

    public String getVehicleId() {
        return mVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        mVehicleId = vehicleId;
    }

    public Object getVehicleImg() {
        return mVehicleImg;
    }

    /**
     * Accepts any object, so what getVehicleImg returns depends on whether the value came from
     * Gson or from this setter.
     */
    public void setVehicleImg(Object vehicleImg) {
        mVehicleImg = vehicleImg;
    }

    public String getVehicleType() {
        return mVehicleType;
    }

    public void setVehicleType(String vehicleType) {
        mVehicleType = vehicleType;
    }

    /**
     * Lists every field in declaration order, including mPassword and mNationalId as stored, with
     * String values in quotes; mVehicleImg is printed through its own toString without quotes, and
     * nulls print as null.
     */
    @Override
    public String toString() {
        return "Driver{" +
                "mAndroidKey='" + mAndroidKey + '\'' +
                ", mAreaGroup='" + mAreaGroup + '\'' +
                ", mBranchId='" + mBranchId + '\'' +
                ", mImgPath='" + mImgPath + '\'' +
                ", mLastTimeActive='" + mLastTimeActive + '\'' +
                ", mLicenseEndDate='" + mLicenseEndDate + '\'' +
                ", mLicenseNum='" + mLicenseNum + '\'' +
                ", mLoggedIn='" + mLoggedIn + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mName='" + mName + '\'' +
                ", mNationalId='" + mNationalId + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mRole='" + mRole + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mStoreId='" + mStoreId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mVehicleColor='" + mVehicleColor + '\'' +
                ", mVehicleId='" + mVehicleId + '\'' +
                ", mVehicleImg=" + mVehicleImg +
                ", mVehicleType='" + mVehicleType + '\'' +
                '}';
    }
}
