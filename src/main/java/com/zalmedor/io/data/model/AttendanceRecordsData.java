package com.zalmedor.io.data.model;

/**
 * One attendance log row of attendance/my_attendance_list and attendance/staff_attendance_list.
 * Its fields and keys are those of AttendanceRecordsDataBak2 (Serializable, so it can travel as an
 * Intent extra).
 */
public class AttendanceRecordsData extends AttendanceRecordsDataBak2 {
}
