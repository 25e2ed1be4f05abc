/*
 * Holds a company record read by Gson from JSON, with getters only: app and company identifiers,
 * contact details, an emp_count, an ip_address and port, payroll text and a secret_key. Missing
 * keys read as null for the Strings and as 0 for appId, empCount and port.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class DataCompanyDesktop {
    public int getAppId() {
        return appId;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    /**
     * company_id is a String here, so a JSON number is stored as its text, and matching it against
     * DataCompany's int company_id needs a conversion.
     */
    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getEmpCount() {
        return empCount;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPayroll() {
        return payroll;
    }

    public int getPort() {
        return port;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @SerializedName("app_id")
    private int appId;

    @SerializedName("company_address")
    private String companyAddress;

    @SerializedName("company_email")
    private String companyEmail;

    @SerializedName("company_id")
    private String companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("contact_name")
    private String contactName;

    @SerializedName("contact_phone")
    private String contactPhone;

    @SerializedName("emp_count")
    private int empCount;

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("payroll")
    private String payroll;

    /**
     * port is a plain int with no range check; it is also 0 when the key is missing.
     */
    @SerializedName("port")
    private int port;

    @SerializedName("secret_key")
    private String secretKey;

}
