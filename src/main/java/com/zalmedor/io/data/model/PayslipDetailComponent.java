package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Earning or deduction line of a payslip. component_name is a string-resource name; total is the
 * formatted amount.
 */
public class PayslipDetailComponent {
    @SerializedName("component_name")
    private String componentName;

    @SerializedName("total")
    private String total;

    public String getComponentName() {
        return componentName;
    }

    public String getTotal() {
        return total;
    }
}
