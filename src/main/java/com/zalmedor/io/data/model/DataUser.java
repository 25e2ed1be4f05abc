package com.zalmedor.io.data.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The logged-in session: the "data" object of the login/verification_data reply, stored as JSON
 * in the preferences and read back with Gson (Fin.getDataUser). Gson fills it by reflection and
 * it has no setters; an absent key leaves its field 0 or null.
 */
public class DataUser {
    @SerializedName("user_id")
    private int userId;

    @SerializedName("user_type")
    private int userType;

    @SerializedName("user_full_name")
    private String userFullName;

    @SerializedName("user_phone")
    private String userPhone;

    @SerializedName("user_phone_code")
    private String userPhoneCode;

    @SerializedName("app_imei")
    private String appImei;

    @SerializedName("firebase_email")
    private String firebaseEmail;

    @SerializedName("firebase_password")
    private String firebasePassword;

    @SerializedName("app_allow_biometric")
    private int appAllowBiometric;

    @SerializedName("app_allow_daily_report")
    private int appAllowDailyReport;

    @SerializedName("app_allow_geofences")
    private int appAllowGeofences;

    @SerializedName("app_allow_scan_other")
    private int appAllowScanOther;

    @SerializedName("app_allow_sos")
    private int appAllowSos;

    @SerializedName("app_have_face")
    private int appHaveFace;

    @SerializedName("app_scan_attachment")
    private int appScanAttachment;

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

    @SerializedName("data_company")
    private DataCompany dataCompany;

    @SerializedName("data_emp")
    private DataEmp dataEmp;

    @SerializedName("data_log_type")
    private List<LogTypeData> dataLogType;

    @SerializedName("data_menu_app")
    private List<DataMenuAppItem> dataMenuApp;

    @SerializedName("data_menu_app_offline")
    private List<DataMenuAppItem> dataMenuAppOffline;

    @SerializedName("data_gps_tracking_schedule")
    private JsonElement dataGpsTrackingSchedule;

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserPhoneCode() {
        return userPhoneCode;
    }

    public String getAppImei() {
        return appImei;
    }

    public String getFirebaseEmail() {
        return firebaseEmail;
    }

    public String getFirebasePassword() {
        return firebasePassword;
    }

    public int getAppAllowBiometric() {
        return appAllowBiometric;
    }

    public int getAppAllowDailyReport() {
        return appAllowDailyReport;
    }

    public int getAppAllowGeofences() {
        return appAllowGeofences;
    }

    public int getAppAllowScanOther() {
        return appAllowScanOther;
    }

    public int getAppAllowSos() {
        return appAllowSos;
    }

    public int getAppHaveFace() {
        return appHaveFace;
    }

    public int getAppScanAttachment() {
        return appScanAttachment;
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

    public DataCompany getDataCompany() {
        return dataCompany;
    }

    public DataEmp getDataEmp() {
        return dataEmp;
    }

    public List<LogTypeData> getDataLogType() {
        return dataLogType;
    }

    public List<DataMenuAppItem> getDataMenuApp() {
        return dataMenuApp;
    }

    public List<DataMenuAppItem> getDataMenuAppOffline() {
        return dataMenuAppOffline;
    }

    public JsonElement getDataGpsTrackingSchedule() {
        return dataGpsTrackingSchedule;
    }

    /**
     * The employee record of the session ("data_emp").
     */
    public static class DataEmp {
        @SerializedName("emp_id")
        private int empId;

        @SerializedName("emp_pin")
        private String empPin;

        @SerializedName("emp_name")
        private String empName;

        @SerializedName("emp_nik")
        private String empNik;

        @SerializedName("emp_photo")
        private String empPhoto;

        @SerializedName("emp_gender")
        private int empGender;

        @SerializedName("emp_email")
        private String empEmail;

        @SerializedName("emp_phone")
        private String empPhone;

        @SerializedName("join_date")
        private String joinDate;

        @SerializedName("company_id")
        private int companyId;

        @SerializedName("position_id")
        private int positionId;

        @SerializedName("position_name")
        private String positionName;

        @SerializedName("location_id")
        private int locationId;

        @SerializedName("location_name")
        private String locationName;

        @SerializedName("location_latitude")
        private double locationLatitude;

        @SerializedName("location_longitude")
        private double locationLongitude;

        @SerializedName("location_radius")
        private double locationRadius;

        @SerializedName("location_wifi_ssid")
        private String locationWifiSsid;

        @SerializedName("location_wifi_mac_address")
        private String locationWifiMacAddress;

        @SerializedName("zone_name")
        private String zoneName;

        @SerializedName("app_allow_ewa")
        private int appAllowEwa;

        public int getEmpId() {
            return empId;
        }

        public String getEmpPin() {
            return empPin;
        }

        public String getEmpName() {
            return empName;
        }

        public String getEmpNik() {
            return empNik;
        }

        public String getEmpPhoto() {
            return empPhoto;
        }

        public int getEmpGender() {
            return empGender;
        }

        public String getEmpEmail() {
            return empEmail;
        }

        public String getEmpPhone() {
            return empPhone;
        }

        public String getJoinDate() {
            return joinDate;
        }

        public int getCompanyId() {
            return companyId;
        }

        public int getPositionId() {
            return positionId;
        }

        public String getPositionName() {
            return positionName;
        }

        public int getLocationId() {
            return locationId;
        }

        public String getLocationName() {
            return locationName;
        }

        public double getLocationLatitude() {
            return locationLatitude;
        }

        public double getLocationLongitude() {
            return locationLongitude;
        }

        public double getLocationRadius() {
            return locationRadius;
        }

        public String getLocationWifiSsid() {
            return locationWifiSsid;
        }

        public String getLocationWifiMacAddress() {
            return locationWifiMacAddress;
        }

        public String getZoneName() {
            return zoneName;
        }

        public int getAppAllowEwa() {
            return appAllowEwa;
        }
    }
}
