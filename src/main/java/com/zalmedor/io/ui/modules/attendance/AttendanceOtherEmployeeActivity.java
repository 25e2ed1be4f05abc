package com.zalmedor.io.ui.modules.attendance;

import android.app.Activity;
import android.content.Intent;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.Attlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance on behalf of a colleague, from the QR his "My QR" screen shows (type 201, decoded JSON
 * in extra "data": company_id, emp_id, emp_pin, emp_name, emp_nik, emp_location_*, emp_position_*,
 * emp_photo, app_date_time). The record is the colleague's, made at the scanner's position against
 * the scanner's location, with created_by = the scanner's pin and log source 3 (other location).
 * RESULT_OK when the server saved it.
 */
public class AttendanceOtherEmployeeActivity extends AttendanceLocationActivity {

    public static void navigate(Activity activity, String data, int requestCode) {
        Intent i = new Intent(activity, AttendanceOtherEmployeeActivity.class);
        i.putExtra("data", data);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.screens_attendance_other_employee_title);
    }

    @Override
    protected void readQrData() throws JSONException {
        mLocationId = mDataUser.getDataEmp().getLocationId();
        mLocationName = mDataUser.getDataEmp().getLocationName();
        mLocationLatitude = mDataUser.getDataEmp().getLocationLatitude();
        mLocationLongitude = mDataUser.getDataEmp().getLocationLongitude();
        mLocationRadius = mDataUser.getDataEmp().getLocationRadius();
        mLogSource = 3;
    }

    @Override
    protected void setEmployee(Attlog attlog) {
        try {
            attlog.setCompanyId(mQrData.getInt("company_id"));
            attlog.setEmpId(mQrData.getInt("emp_id"));
            attlog.setEmpPin(mQrData.getString("emp_pin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attlog.setCreatedBy(mDataUser.getDataEmp().getEmpPin());
    }

    @Override
    protected void showHeader() {
        tvTitle.setText(mQrData.optString("emp_name") + " (" + mQrData.optString("emp_pin") + ")");
        tvSubtitle.setText(mQrData.optString("emp_position_name") + ", " + mQrData.optString("emp_location_name"));
    }

    @Override
    protected void putExtraParams(JSONObject param) throws JSONException {
        super.putExtraParams(param);
        param.put("created_by_name", mDataUser.getDataEmp().getEmpName());
    }
}
