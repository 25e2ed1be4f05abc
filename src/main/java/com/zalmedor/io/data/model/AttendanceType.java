package com.zalmedor.io.data.model;

/**
 * Log type picked in FragmentDialogAttendanceType: idx is the log type code and type its display
 * label.
 */
public class AttendanceType {
    public String type;
    public int idx;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
