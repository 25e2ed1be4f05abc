/*
 * Holds one entry of an employee's data history as Gson reads it, with old_data and new_data kept
 * as raw strings next to the type, type_code and description that label the change. There are only
 * getters, so the fields are set by deserialization, and the class is Serializable so an entry can
 * be passed on whole.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeDataHistoryRecordsData implements Serializable {
    @SerializedName("company_id")
    private int companyId;
    /**
     * old_data and new_data are stored as unparsed text; any structure inside them is left to
     * whoever reads them.
     */
    @SerializedName("old_data")
    private String oldData;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("created_by")
    private int createdBy;
    @SerializedName("description")
    private String description;
    @SerializedName("emp_id")
    private int empId;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("created_from")
    private int createdFrom;
    @SerializedName("type")
    private int type;
    @SerializedName("type_code")
    private String typeCode;
    @SerializedName("new_data")
    private String newData;

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public int getCreatedFrom() {
        return createdFrom;
    }

    public String getDescription() {
        return description;
    }

    public int getEmpId() {
        return empId;
    }

    public String getEmpPin() {
        return empPin;
    }

    public String getNewData() {
        return newData;
    }

    public String getOldData() {
        return oldData;
    }

    public int getType() {
        return type;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
