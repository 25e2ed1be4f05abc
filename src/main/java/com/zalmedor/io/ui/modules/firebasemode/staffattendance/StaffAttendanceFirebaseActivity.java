/*
 * Declares an empty class that holds no fields or methods.
 */
package com.zalmedor.io.ui.modules.firebasemode.staffattendance;

public class StaffAttendanceFirebaseActivity {}
