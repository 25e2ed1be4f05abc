/*
 * Holds a company's configuration and account record as read from JSON by Gson: contact details,
 * keys, feature switches, limits, billing fields and timestamps. Gson fills the private fields by
 * reflection, and the class offers getters only, so after parsing other code can read the values
 * but not change them. Every numeric field is an int, so missing keys read as 0, and every text
 * field reads as null when absent. No value is checked or interpreted here; what the codes and
 * limits mean is left to the callers.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Java supplies the implicit no-argument constructor; since nothing but Gson assigns the fields,
 * an instance built with new stays all null and 0.
 */
public class DataCompany {

    /**
     * apikey, apikey_fps and apikey_ftm are returned as is by their getters with no trimming, and
     * toString is not overridden, so printing the object shows only the class name and hash.
     */
    @SerializedName("apikey")
    private String apikey;

    @SerializedName("apikey_fps")
    private String apikeyFps;

    /**
     * Fields such as apikey_fps_status and the app_* entries are int codes kept as sent; Gson
     * accepts a number or numeric string that fits in an int and throws JsonSyntaxException on a
     * fraction like 0.5.
     */
    @SerializedName("apikey_fps_status")
    private int apikeyFpsStatus;

    @SerializedName("apikey_ftm")
    private String apikeyFtm;

    @SerializedName("app_ewa")
    private int appEwa;

    @SerializedName("app_gps_tracking")
    private int appGpsTracking;

    /**
     * Interval and timeout values are bare ints with no unit attached here; callers must agree on
     * the unit with whatever produced the JSON.
     */
    @SerializedName("app_gps_tracking_interval")
    private int appGpsTrackingInterval;

    @SerializedName("app_scan_attachment")
    private int appScanAttachment;

    @SerializedName("app_scan_auto_approved")
    private int appScanAutoApproved;

    @SerializedName("app_scan_face_recognition")
    private int appScanFaceRecognition;

    @SerializedName("app_scan_gps")
    private int appScanGps;

    @SerializedName("app_scan_interval")
    private int appScanInterval;

    @SerializedName("app_scan_note")
    private int appScanNote;

    @SerializedName("app_scan_photo")
    private int appScanPhoto;

    @SerializedName("app_scan_quota")
    private int appScanQuota;

    @SerializedName("app_scan_timeout")
    private int appScanTimeout;

    @SerializedName("app_screenlock")
    private int appScreenlock;

    @SerializedName("auto_pin")
    private int autoPin;

    @SerializedName("billing_id")
    private int billingId;

    @SerializedName("billing_status")
    private int billingStatus;

    /**
     * code_wilayah is text, not a number, so any leading zeros in the JSON string are kept.
     */
    @SerializedName("code_wilayah")
    private String codeWilayah;

    @SerializedName("company_address")
    private String companyAddress;

    @SerializedName("company_email")
    private String companyEmail;

    /**
     * company_id is an int here, while DataCompanyDesktop keeps its company_id as a String, so
     * comparing the two needs a conversion.
     */
    @SerializedName("company_id")
    private int companyId;

    @SerializedName("company_name")
    private String companyName;

    /**
     * The company_npwp group holds four separate Strings with no link enforced between them; any
     * of them may be null on its own.
     */
    @SerializedName("company_npwp")
    private String companyNpwp;

    @SerializedName("company_npwp_address")
    private String companyNpwpAddress;

    @SerializedName("company_npwp_name")
    private String companyNpwpName;

    @SerializedName("company_npwp_telp")
    private String companyNpwpTelp;

    @SerializedName("company_phone")
    private String companyPhone;

    @SerializedName("company_type")
    private int companyType;

    @SerializedName("contact_name")
    private String contactName;

    @SerializedName("contact_phone")
    private String contactPhone;

    /**
     * created_at, due_date and updated_at stay as the JSON text without parsing, so date
     * arithmetic or ordering needs a parse first.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("device_port")
    private int devicePort;

    @SerializedName("due_date")
    private String dueDate;

    /**
     * Limit fields are raw ints; a missing key gives 0, which this class does not distinguish from
     * an explicit zero limit.
     */
    @SerializedName("limit_api")
    private int limitApi;

    @SerializedName("limit_app_employee")
    private int limitAppEmployee;

    @SerializedName("limit_app_manager")
    private int limitAppManager;

    @SerializedName("limit_app_owner")
    private int limitAppOwner;

    @SerializedName("limit_device")
    private int limitDevice;

    @SerializedName("limit_merchant")
    private int limitMerchant;

    @SerializedName("limit_push_server")
    private int limitPushServer;

    @SerializedName("limit_scan_gps")
    private int limitScanGps;

    /**
     * lock_device and its companion fields are stored separately; lock_device_key is text while
     * the period and pin values are ints.
     */
    @SerializedName("lock_device")
    private int lockDevice;

    @SerializedName("lock_device_key")
    private String lockDeviceKey;

    @SerializedName("lock_device_periode")
    private int lockDevicePeriode;

    @SerializedName("lock_device_pin")
    private int lockDevicePin;

    @SerializedName("logo_app")
    private String logoApp;

    @SerializedName("logo_web")
    private String logoWeb;

    @SerializedName("marketing_id")
    private int marketingId;

    /**
     * merchant_max_attlog and merchant_min_attlog are read independently; nothing here checks that
     * the minimum is not above the maximum.
     */
    @SerializedName("merchant_max_attlog")
    private int merchantMaxAttlog;

    @SerializedName("merchant_min_attlog")
    private int merchantMinAttlog;

    @SerializedName("package_id")
    private int packageId;

    @SerializedName("payment_update")
    private int paymentUpdate;

    /**
     * pin_equal_nik and pin_start_from are independent ints; nothing here relates them to each
     * other or to auto_pin.
     */
    @SerializedName("pin_equal_nik")
    private int pinEqualNik;

    @SerializedName("pin_start_from")
    private int pinStartFrom;

    @SerializedName("reminder_scan_gps")
    private int reminderScanGps;

    @SerializedName("service_type")
    private int serviceType;

    /**
     * settings is a String, so the JSON value must be a string, number or boolean; an object or
     * array under this key makes Gson throw while parsing, and any structured text inside must be
     * parsed separately.
     */
    @SerializedName("settings")
    private String settings;

    @SerializedName("showroom_id")
    private int showroomId;

    @SerializedName("timezone_id")
    private int timezoneId;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Each getter returns its field unchanged, with no copying or defaulting.
     */
    public String getApikey() {
        return apikey;
    }

    public String getApikeyFps() {
        return apikeyFps;
    }

    public int getApikeyFpsStatus() {
        return apikeyFpsStatus;
    }

    public String getApikeyFtm() {
        return apikeyFtm;
    }

    public int getAppEwa() {
        return appEwa;
    }

    public int getAppGpsTracking() {
        return appGpsTracking;
    }

    public int getAppGpsTrackingInterval() {
        return appGpsTrackingInterval;
    }

    public int getAppScanAttachment() {
        return appScanAttachment;
    }

    public int getAppScanAutoApproved() {
        return appScanAutoApproved;
    }

    public int getAppScanFaceRecognition() {
        return appScanFaceRecognition;
    }

    public int getAppScanGps() {
        return appScanGps;
    }

    public int getAppScanInterval() {
        return appScanInterval;
    }

    public int getAppScanNote() {
        return appScanNote;
    }

    public int getAppScanPhoto() {
        return appScanPhoto;
    }

    public int getAppScanQuota() {
        return appScanQuota;
    }

    public int getAppScanTimeout() {
        return appScanTimeout;
    }

    public int getAppScreenlock() {
        return appScreenlock;
    }

    public int getAutoPin() {
        return autoPin;
    }

    public int getBillingId() {
        return billingId;
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public String getCodeWilayah() {
        return codeWilayah;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyNpwp() {
        return companyNpwp;
    }

    public String getCompanyNpwpAddress() {
        return companyNpwpAddress;
    }

    public String getCompanyNpwpName() {
        return companyNpwpName;
    }

    public String getCompanyNpwpTelp() {
        return companyNpwpTelp;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public int getCompanyType() {
        return companyType;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getLimitApi() {
        return limitApi;
    }

    public int getLimitAppEmployee() {
        return limitAppEmployee;
    }

    public int getLimitAppManager() {
        return limitAppManager;
    }

    public int getLimitAppOwner() {
        return limitAppOwner;
    }

    public int getLimitDevice() {
        return limitDevice;
    }

    public int getLimitMerchant() {
        return limitMerchant;
    }

    public int getLimitPushServer() {
        return limitPushServer;
    }

    public int getLimitScanGps() {
        return limitScanGps;
    }

    public int getLockDevice() {
        return lockDevice;
    }

    public String getLockDeviceKey() {
        return lockDeviceKey;
    }

    public int getLockDevicePeriode() {
        return lockDevicePeriode;
    }

    public int getLockDevicePin() {
        return lockDevicePin;
    }

    public String getLogoApp() {
        return logoApp;
    }

    public String getLogoWeb() {
        return logoWeb;
    }

    public int getMarketingId() {
        return marketingId;
    }

    public int getMerchantMaxAttlog() {
        return merchantMaxAttlog;
    }

    public int getMerchantMinAttlog() {
        return merchantMinAttlog;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getPaymentUpdate() {
        return paymentUpdate;
    }

    public int getPinEqualNik() {
        return pinEqualNik;
    }

    public int getPinStartFrom() {
        return pinStartFrom;
    }

    public int getReminderScanGps() {
        return reminderScanGps;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getSettings() {
        return settings;
    }

    public int getShowroomId() {
        return showroomId;
    }

    public int getTimezoneId() {
        return timezoneId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
