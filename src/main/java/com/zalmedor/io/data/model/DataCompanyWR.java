package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Company and reader settings of the WR (wireless reader) mode: the QR 801 / register_wr data stored in the preferences and read by Fin.getDataCompanyWR.
 */
public class DataCompanyWR {
    @SerializedName("app_id")
    private int appId;

    @SerializedName("company_id")
    private int companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("company_email")
    private String companyEmail;

    @SerializedName("company_address")
    private String companyAddress;

    @SerializedName("contact_name")
    private String contactName;

    @SerializedName("contact_phone")
    private String contactPhone;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("port")
    private int port;

    @SerializedName("serial_number")
    private String serialNumber;

    @SerializedName("cloud_id")
    private String cloudId;

    @SerializedName("status")
    private int status;

    public int getAppId() {
        return appId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getStatus() {
        return status;
    }
}
