/*
 * Second Firestore mapping for an attendance entry, using snake_case accessors so the document
 * keys come out as app_date_time, emp_pin, log_type, sync, data and created_at. Compared with
 * OfflineAttendance it has no company id and a sync number in place of status, while the excluded
 * display flags and the server-stamped creation time work the same way.
 */
package com.zalmedor.io.data.model;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@IgnoreExtraProperties
public class OfflineAttendanceV2 {

    private Timestamp app_date_time;
    private String emp_pin;
    private int log_type;
    /**
     * Plain int with no range check here; it stays 0 when the document lacks the key or the no-arg
     * constructor is used without a setter call.
     */
    private int sync;
    private String data;

    /**
     * Left null by the five-argument constructor so that a write gets the server's time; reads
     * fill it from the stored document.
     */
    @ServerTimestamp
    private Date created_at;

    @Exclude
    public boolean expanded = false;

    @Exclude
    public boolean parent = false;

    @Exclude
    public boolean swiped = false;

    public OfflineAttendanceV2() {
        // No-arg constructor used by Firestore when mapping documents
    }

    public Timestamp getApp_date_time() {
        return app_date_time;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getData() {
        return data;
    }

    public String getEmp_pin() {
        return emp_pin;
    }

    public int getLog_type() {
        return log_type;
    }

    public int getSync() { return sync; }

    public void setApp_date_time(Timestamp app_date_time) {
        this.app_date_time = app_date_time;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEmp_pin(String emp_pin) {
        this.emp_pin = emp_pin;
    }

    public void setLog_type(int log_type) {
        this.log_type = log_type;
    }

    public void setSync(int sync) { this. sync = sync; }

    public OfflineAttendanceV2(Timestamp app_date_time, String emp_pin, int log_type, int sync, String data) {
        this.app_date_time = app_date_time;
        this.emp_pin = emp_pin;
        this.log_type = log_type;
        this.sync = sync;
        this.data = data;
    }
}
